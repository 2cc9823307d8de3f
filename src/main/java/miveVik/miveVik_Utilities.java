package miveVik;

import io.appium.java_client.MobileBy;
import io.appium.java_client.TouchAction;
import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.ios.IOSElement;
import io.appium.java_client.touch.LongPressOptions;
import io.appium.java_client.touch.offset.ElementOption;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Static helpers wrapping Appium iOS actions; most click and type helpers wait up to 30 seconds
 * for the element.
 */
public class miveVik_Utilities {
	

	static Device_Config device = new Device_Config();
	public static void main(String[] args) {
		System.out.println("iphone automation utilities");
	}
	
	/**		To Click an element with provided class name in the ios device.
	 * 
	 * @param driver --> driver instance
	 * @param sClassName --> Class Name
	 */
	public static void  Click_By_ClassName(IOSDriver<IOSElement> driver,String sClassName) {
		// No wait here, unlike the other click helpers: an absent element fails at once with
		// NoSuchElementException.
		driver.findElement(By.className(sClassName)).click();
	}

	/**		To Click an element with provided xpath in the ios device.
	 * 
	 * @param driver --> driver instance
	 * @param sXpath --> Xpath of the element 
	 */
	public static void Click_By_XPath(IOSDriver<IOSElement> driver, String sXpath) {
		// Waits up to 30 seconds for the element to be visible and enabled; throws
		// TimeoutException otherwise.
		WebDriverWait wait = new WebDriverWait(driver, 30);
		WebElement Control = wait.until(ExpectedConditions.elementToBeClickable(By.xpath(sXpath)));
		Control.click();
	}
		
	/** To click an element using id in the ios device.
	 * 
	 * @param driver -->driver instance
	 * @param sID --> id of the element 
	 */
	public static void Click_By_ID(IOSDriver<IOSElement> driver, String sID) {
		WebDriverWait wait = new WebDriverWait(driver, 30);
		WebElement Control = wait.until(ExpectedConditions.elementToBeClickable(By.id(sID)));
		Control.click();
	}

	/** To click an element using text in the ios device.
	 * 
	 * @param driver --> driver instance
	 * @param sText --> Text of the element 
	 */
	public static void Click_By_Text(IOSDriver<IOSElement> driver, String sText) {
		WebDriverWait wait = new WebDriverWait(driver, 30);
		// By.name matches the element's name attribute, which here carries the text.
		WebElement Control = wait.until(ExpectedConditions.elementToBeClickable(By.name(sText)));
		Control.click();
	}

	/**  To type text in an element using Xpath in ios device.
	 * 
	 * @param driver --> driver instance
	 * @param sXpath --> Xpath of the element
	 * @param sText --> Text which is need to enter in textbox.
	 */
	public static void Type_By_xpath(IOSDriver<IOSElement> driver, String sXpath,String sText) {
		WebDriverWait wait = new WebDriverWait(driver, 30);
		WebElement Control = wait.until(ExpectedConditions.elementToBeClickable(By.xpath(sXpath)));
		// Clicks first so the field has focus before the text is sent.
		Control.click();
		Control.sendKeys(sText);
	}

	/** To type text in an element using Id in ios device.
	 * 
	 * @param driver --> driver instance
	 * @param sID --> Id of the element
	 * @param sText --> Text which is need to enter in textbox.
	 */
	public static void Type_By_ID(IOSDriver<IOSElement> driver, String sID,String sText) {
		WebDriverWait wait = new WebDriverWait(driver, 30);
		WebElement Control = wait.until(ExpectedConditions.elementToBeClickable(By.id(sID)));
		Control.click();
		Control.sendKeys(sText);
	}

	/**  To select an element in static drop down menu using visible text in ios device.
	 * 
	 * @param driver --> driver instance
	 * @param sXpath --> Xpath of the drop down.
	 * @param sText --> text from the drop down.
	 */
	public static void Select_Drop_Down_By_Text(IOSDriver<IOSElement> driver,String sXpath,String sText) {
		// Select works only on a select element; any other tag raises UnexpectedTagNameException.
		Select selectDropdownValue = new Select(driver.findElement(By.xpath(sXpath))); 
		 selectDropdownValue.selectByVisibleText(sText); 
	}

	/**  To select an element in static drop down menu using index in ios device.
	 * 
	 * @param driver --> driver instance
	 * @param sXpath --> Xpath of drop down
	 * @throws IOException
	 */
	public static void Select_Drop_Down_By_Index(IOSDriver<IOSElement> driver,String sXpath,int iIndex) throws IOException {
		//1.Identify the dropdown
		Select dropdown = new Select(driver.findElement(By.xpath(sXpath)));
	
		//2.To get the count  of dropdown
		int iDropdownCount = dropdown.getOptions().size();

		//3.verify dropdown is Empty 
		if(iDropdownCount > 0) {

			// Indexes are 0-based, so index i exists only when i+1 <= count; for example, 3
			// options allow 0, 1 and 2.
			if(iIndex+1 <= iDropdownCount) {
				dropdown.selectByIndex(iIndex);
			}
			else {
				throw new IOException("Index "+ iIndex + " is not present in the dropdown");
			}
		}
		else {
			// A dropdown with no options is reported as an IOException instead of being passed to
			// selectByIndex.
			throw new IOException("Dropdown is Empty");
		}
	}

	/** To perform long press on an element using Xpath in ios device.
	 * 
	 * @param driver --> driver instance
	 * @param sXpath --> Xpath of the element
	 */
	@SuppressWarnings({ "unchecked","rawtypes" })
	public static void Long_Press(IOSDriver<IOSElement> driver, String sXpath) {
		IOSElement element = driver.findElement(By.xpath(sXpath));
		TouchAction action = new TouchAction(driver);
		// Release ends the press; nothing reaches the device until perform is called.
		action.longPress(LongPressOptions.longPressOptions().withElement(ElementOption.element(element))).release().perform();
	}

	/** Swiping Right
	 * 
	 * @param driver --> driver instance
	 * @param sXpath --> Xpath of the element which is used to swipe right side.
	 */
	public static void Swipe_right(IOSDriver<IOSElement> driver, String sXpath) {
		IOSElement element = driver.findElement(By.xpath(sXpath));
		JavascriptExecutor js = driver;
		HashMap<String, String> scroll = new HashMap<String, String>();
		// The scroll command takes the element's id rather than the element, so the lookup must
		// succeed first; a missing xpath throws before any scroll.
		scroll.put("element", element.getId());
		scroll.put("direction", "right");
		js.executeScript("mobile: scroll", scroll);
	}

	/**  Swiping Left
	 * 
	 * @param driver --> driver instance
	 * @param sXpath --> Xpath of the element which is used to swipe left side.
	 */
	public static void Swipe_left(IOSDriver<IOSElement> driver, String sXpath) {
		//Swipe to left in the screen view.  this is an IOSElement
		System.out.println("Swipe Left" + sXpath);
		IOSElement element = driver.findElement(By.xpath(sXpath));
		JavascriptExecutor js = driver;
		HashMap<String, String> scroll = new HashMap<String, String>();
		scroll.put("element", element.getId());
		scroll.put("direction", "left");
		js.executeScript("mobile: scroll", scroll);
	}

	
	/**  Click By Using iOSNsPredicateString
	 * 
	 * @param driver --> driver instance
	 * @param sType - Type of the element
	 * @param sName - Name of the Ele
	 */
	public static void Click_By_iOSNSPredicateString(IOSDriver<IOSElement> driver, String sType,String sName) {
		driver.findElement(MobileBy.iOSNsPredicateString("type == '" + sType + "' AND name == '"+sName.replace("\\", "\\\\").replace("'", "\\'")+"'")).click();
	}
	
	/**  Thread sleep
	 * 
	 * @param m --> milliseconds
	 * @throws InterruptedException
	 */
	public static void  Sleep(Long m) throws InterruptedException {
		// A null value throws NullPointerException when unboxed.
		Thread.sleep(m);
	}
	
	/**   Wait until Element is visible
	 * 
	 * @param driver --> driver instance
	 * @param sXpath --> Xpath of element
	 * @param lSeconds --> amount of time in seconds, the driver should wait
	 * @throws InterruptedException 
	 */
	public static void Wait_until_xpath_is_clickable(IOSDriver<IOSElement> driver, String sXpath, Long lSeconds) throws InterruptedException {
		// The timeout is in seconds; a null value throws when unboxed.
		WebDriverWait wait = new WebDriverWait(driver, lSeconds);
		wait.until(ExpectedConditions.visibilityOfElementLocated(By.xpath(sXpath)));
	}
	
	/**   Scroll Down
	 * 
	 * @param driver --> driver instance
	 */
	public static void Scroll_Down(IOSDriver<IOSElement> driver) {
		JavascriptExecutor js = driver;
		HashMap<String, String> scrollObject = new HashMap<String, String>();
		scrollObject.put("direction", "down");
		js.executeScript("mobile:scroll", scrollObject);
	}
	
	/**   Scroll Up
	 * 
	 * @param driver --> driver instance
	 */
	
	public static void Scroll_Up(IOSDriver<IOSElement> driver) {
		JavascriptExecutor js = driver;
		HashMap<String, String> scrollObject = new HashMap<String, String>();
		scrollObject.put("direction", "up");
		js.executeScript("mobile:scroll", scrollObject);
	}
	
	/** To select an element in dropdown menu
	 * 
	 * @param driver --> driver instance
	 */
	public static void Drop_Down(IOSDriver<IOSElement> driver,String sClassName,String sText1,String sText2) throws InterruptedException {
		WebElement DatePickerWheel = driver.findElement(By.className(sClassName));
		// The click comes before findElements, so the list is read after the first match has been
		// tapped.
		DatePickerWheel.click();
		List<IOSElement> columns = driver.findElements(By.className(sClassName));
		// At least two elements of this class must be present after the click; get(1) throws
		// IndexOutOfBoundsException when only one is found.
		columns.get(0).sendKeys(sText1);
		// Pauses 2000 ms, so the second element is typed into only after this delay.
		miveVik_Utilities.Sleep(2000L);
		columns.get(1).sendKeys(sText2); 
	}
	
	public static void TakeScreenshot(WebDriver driver,String sFolderPath,String sScreenshotFileName) throws IOException, AWTException {
		
		// With a driver the image comes from the device; with null, the desktop screen is captured
		// through the AWT Robot instead.
		if(driver != null) {
			File screenshotFile = ((TakesScreenshot)driver).getScreenshotAs(OutputType.FILE);
			
			// The path is user.dir + sFolderPath + "/" + file name, so sFolderPath should begin
			// with a separator; "/shots" gives <user.dir>/shots/<name>.
			FileUtils.copyFile(screenshotFile, new File(System.getProperty("user.dir") + sFolderPath + "/"+sScreenshotFileName));	
			
		}
		else {
			// new Robot() throws AWTException when the platform does not allow screen capture, and
			// this method passes it on.
			Robot robotClassObject = new Robot();
			//to get the screen size
			Rectangle screenSize = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
			// Covers the full screen size reported by the default Toolkit.
			BufferedImage screenCapture= robotClassObject.createScreenCapture(screenSize);
			// Always written in PNG format, whatever extension the file name has.
			ImageIO.write(screenCapture, "png", new File(System.getProperty("user.dir") + sFolderPath + "/"+sScreenshotFileName));
		}
	}

}
