/*
 * Checks the helpers that need no device: the banner that main prints, caught by swapping
 * System.out, and TakeScreenshot with a null driver, which must save a desktop capture the size of
 * the screen.
 */
package miveVik;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The jobs that need no device. */
public class miveVik_UtilitiesTest {

	@Test
	public void mainPrintsTheBanner() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			miveVik_Utilities.main(new String[0]);
		} finally {
			// Restored in finally, so later tests still print to the console even if main throws.
			System.setOut(out);
		}
		assertEquals("iphone automation utilities", printed.toString().trim());
	}

	@Test
	public void desktopScreenshotIsAPngOfTheWholeScreen() throws Exception {
		// The folder is made first, and the file path is user.dir plus the folder and the file
		// name.
		new File(System.getProperty("user.dir") + "/target/desktop").mkdirs();
		miveVik_Utilities.TakeScreenshot(null, "/target/desktop", "screen.png");
		BufferedImage image = ImageIO.read(new File(System.getProperty("user.dir") + "/target/desktop/screen.png"));
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		assertEquals(screen.width, image.getWidth());
		assertEquals(screen.height, image.getHeight());
	}
}
