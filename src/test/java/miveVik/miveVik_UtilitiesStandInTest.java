/*
 * Runs the miveVik_Utilities device helpers through a real IOSDriver against AppiumStandIn, which
 * is started once per class on a free loopback port and stopped after all tests. Each test clears
 * the shared GESTURES list first, so the gesture lines it checks are only its own. The screen
 * document is parsed once, so typed values and selected options carry over between tests, and each
 * test sets what it then checks.
 */
package miveVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.ios.IOSElement;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.remote.DesiredCapabilities;

import standin.AppiumStandIn;

/** The device jobs, run through a real IOSDriver against the stand-in in stubs/. */
public class miveVik_UtilitiesStandInTest {

	static IOSDriver<IOSElement> driver;

	@BeforeClass
	public static void startDevice() throws Exception {
		// Port "0" lets the OS pick a free port, and the real port is read back from the server
		// address below.
		AppiumStandIn.main(new String[] {"0", "stubs/screen.xml"});
		driver = new IOSDriver<IOSElement>(new URL("http://127.0.0.1:" + AppiumStandIn.server.getAddress().getPort() + "/wd/hub"), new DesiredCapabilities());
	}

	@AfterClass
	public static void stopDevice() {
		driver.quit();
		AppiumStandIn.server.stop(0);
	}

	@Before
	public void forgetGestures() {
		// GESTURES is static and lasts as long as the JVM, so without this each test would also
		// see the lines of earlier tests.
		AppiumStandIn.GESTURES.clear();
	}

	static String value(String sName) {
		return driver.findElement(By.name(sName)).getAttribute("value");
	}

	static boolean selected(String sOption) {
		// Matches the option whose text equals sOption, and isSelected reports its selected
		// attribute.
		return driver.findElement(By.xpath("//option[.='" + sOption + "']")).isSelected();
	}

	@Test
	public void eachLocatorTapsTheElement() {
		miveVik_Utilities.Click_By_ClassName(driver, "XCUIElementTypeButton");
		miveVik_Utilities.Click_By_XPath(driver, "//XCUIElementTypeButton");
		miveVik_Utilities.Click_By_ID(driver, "Login");
		miveVik_Utilities.Click_By_Text(driver, "Login");
		miveVik_Utilities.Click_By_iOSNSPredicateString(driver, "XCUIElementTypeButton", "Login");
		// All five locators resolve to the one Login button, so the device logs five identical
		// taps.
		assertEquals(Collections.nCopies(5, "tap XCUIElementTypeButton Login"), AppiumStandIn.GESTURES);
		// A text holding an apostrophe must still match, and its tap is the sixth line, at index
		// 5.
		miveVik_Utilities.Click_By_iOSNSPredicateString(driver, "XCUIElementTypeButton", "Don't Allow");
		assertEquals("tap XCUIElementTypeButton Don't Allow", AppiumStandIn.GESTURES.get(5));
	}

	@Test
	public void clickByClassNameFailsAtOnceWhenAbsent() {
		long start = System.currentTimeMillis();
		try {
			miveVik_Utilities.Click_By_ClassName(driver, "XCUIElementTypeSwitch");
			fail();
		} catch (NoSuchElementException expected) {
			// Failing in under five seconds shows that the helper gives up without waiting for the
			// element to appear.
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	@Test
	public void typingFillsTheField() {
		miveVik_Utilities.Type_By_xpath(driver, "//XCUIElementTypeTextField", "first");
		// The first text field is the one named Email, so both helpers write to the same field.
		assertEquals("first", value("Email"));
		miveVik_Utilities.Type_By_ID(driver, "Email", "second");
		assertEquals("second", value("Email"));
	}

	@Test
	public void selectByTextPicksThatOption() {
		miveVik_Utilities.Select_Drop_Down_By_Text(driver, "//select[@name='Size']", "Medium");
		assertTrue(selected("Medium"));
		assertFalse(selected("Large"));
		try {
			miveVik_Utilities.Select_Drop_Down_By_Text(driver, "//select[@name='Size']", "Huge");
			fail();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void selectByIndexPicksThatOption() throws Exception {
		miveVik_Utilities.Select_Drop_Down_By_Index(driver, "//select[@name='Size']", 2);
		// Index 2 is the option with two option siblings before it, which here is Large.
		assertTrue(selected("Large"));
		assertFalse(selected("Medium"));
	}

	@Test
	public void selectByIndexRejectsAMissingIndexAndAnEmptyDropdown() {
		// Each case pairs a dropdown name with the expected IOException message: Size has no
		// option at index 3, and Empty has no options at all.
		for (String[] sCase : new String[][] {{"Size", "Index 3 is not present in the dropdown"}, {"Empty", "Dropdown is Empty"}}) {
			try {
				miveVik_Utilities.Select_Drop_Down_By_Index(driver, "//select[@name='" + sCase[0] + "']", 3);
				fail();
			} catch (IOException expected) {
				assertEquals(sCase[1], expected.getMessage());
			}
		}
	}

	@Test
	public void gesturesReachTheDevice() {
		miveVik_Utilities.Long_Press(driver, "//XCUIElementTypeButton");
		miveVik_Utilities.Swipe_left(driver, "//XCUIElementTypeWebView");
		miveVik_Utilities.Swipe_right(driver, "//XCUIElementTypeWebView");
		miveVik_Utilities.Scroll_Up(driver);
		miveVik_Utilities.Scroll_Down(driver);
		// The swipes name the web view Form, while the scrolls up and down carry no element, so
		// their lines hold only the direction.
		assertEquals(Arrays.asList("long press XCUIElementTypeButton Login", "scroll left XCUIElementTypeWebView Form",
				"scroll right XCUIElementTypeWebView Form", "scroll up", "scroll down"), AppiumStandIn.GESTURES);
	}

	@Test
	public void waitReturnsForVisibleAndTimesOutForHidden() throws Exception {
		miveVik_Utilities.Wait_until_xpath_is_clickable(driver, "//XCUIElementTypeButton", 1L);
		try {
			// The static text is not visible on the screen, so this wait ends in a
			// TimeoutException.
			miveVik_Utilities.Wait_until_xpath_is_clickable(driver, "//XCUIElementTypeStaticText", 1L);
			fail();
		} catch (TimeoutException expected) {
		}
	}

	@Test
	public void dropDownSetsBothWheels() throws Exception {
		// The wheels are found by class name, and their values are read back through the names
		// Month and Day.
		miveVik_Utilities.Drop_Down(driver, "XCUIElementTypePickerWheel", "March", "15");
		assertEquals("March", value("Month"));
		assertEquals("15", value("Day"));
	}

	@Test
	public void deviceScreenshotIsAPngOfTheScreen() throws Exception {
		miveVik_Utilities.TakeScreenshot(driver, "/target/shots", "device.png");
		BufferedImage image = ImageIO.read(new File(System.getProperty("user.dir") + "/target/shots/device.png"));
		assertEquals(390, image.getWidth());
		assertEquals(844, image.getHeight());
	}

	@Test
	public void sleepPausesAtLeastThatLong() throws Exception {
		long start = System.nanoTime();
		miveVik_Utilities.Sleep(300L);
		// 300 ms is 300,000,000 ns.
		assertTrue(System.nanoTime() - start >= 300000000L);
	}
}
