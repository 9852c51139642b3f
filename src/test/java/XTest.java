import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the MIDlet from its start in MicroEmulator's headless mode.
 * The tests share the one started MIDlet and run in name order, quit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XTest {

	private static final int FIRE = -5;
	private static final int LEFT_SOFT_KEY = -6;
	private static final int RIGHT_SOFT_KEY = -7;

	private static DisplayAccess display;

	@BeforeClass
	public static void start() {
		Headless.main(new String[] {"--appclassloader", "system", "X"});
		// Polls until both the instance and its context exist, before the display is looked up.
		waitFor(() -> X.instance != null && MIDletBridge.getMIDletContext(X.instance) != null);
		display = MIDletBridge.getMIDletAccess(X.instance).getDisplayAccess();
		waitFor(() -> display.getCurrent() != null);
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			// Fails the test after 5 s instead of hanging, so any slower condition counts as
			// failed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static void press(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			// Each char widens to its character code, so '1' sends key code 49 and '#' sends 35.
			press(keys.charAt(i));
		}
	}

	private static void press(int keyCode) {
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	/// Paints the current screen and returns the pixel at (x, y)
	private static int pixel(int x, int y) {
		// The coordinates passed in must fall inside this 208 by 208 image.
		Image image = Image.createImage(208, 208);
		display.paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking drops the alpha byte, so callers compare plain 0xRRGGBB colours.
		return rgb[0] & 0xffffff;
	}

	/// Paints the timer screen and returns the converted value's text
	private static String converted() {
		// The paint is what refreshes X.textBuffer; the returned pixel is ignored.
		pixel(0, 0);
		return X.textBuffer.toString();
	}

	private static void waitForConverted(String text) {
		waitFor(() -> converted().equals(text));
	}

	@Test
	public void test1StartShowsSplashesThenTimer() throws Exception {
		assertTrue(display.getCurrent() instanceof SplashCanvas);
		assertEquals(0x3c5a8c, pixel(104, 104));
		press('1');
		// Give the event thread time to handle the key
		Thread.sleep(300);
		assertEquals(0x3c5a8c, pixel(104, 104));
		press('5');
		waitFor(() -> pixel(104, 104) == 0x8c5a3c);
		press(FIRE);
		waitFor(() -> display.getCurrent() instanceof TimerCanvas);
		waitFor(ImageLoader::isLoaded);
		// Pausing and resuming goes back to the timer screen
		MIDletBridge.getMIDletAccess(X.instance).pauseApp();
		MIDletBridge.getMIDletAccess(X.instance).startApp();
		Thread.sleep(300);
		assertTrue(display.getCurrent() instanceof TimerCanvas);
	}

	@Test
	public void test2ConvertsHundredths() {
		// Builds on the state left by the earlier tests, since all of them share one running
		// MIDlet.
		press("100");
		waitForConverted("30.13");
		// 30246.504 hundredths rounds up
		press('4');
		waitForConverted("302.47");
	}

	@Test
	public void test3SwapClearsAndReversesDirection() {
		press(RIGHT_SOFT_KEY);
		// The bars change rows: g5 ends in the top row, g4 in the bottom one
		waitFor(() -> pixel(30, 50) == 0x78785a && pixel(30, 95) == 0x5a5a78);
		waitForConverted("0.00");
		press("3013");
		waitForConverted("1.00");
		// 10001.5 hundredths rounds up
		press("06");
		waitForConverted("100.02");
	}

	@Test
	public void test4HashDeletesOrClears() throws InterruptedException {
		press('#');
		waitForConverted("10.00");
		// The release stops the hold timer
		Thread.sleep(600);
		assertEquals("10.00", converted());
		long start = System.currentTimeMillis();
		// Pressed with no release, so the key stays held until the hold timer clears the value.
		display.keyPressed('#');
		waitForConverted("0.00");
		long held = System.currentTimeMillis() - start;
		// The clear must come from the hold, after 400 ms, and must not take 2 s or more.
		assertTrue("cleared after " + held + " ms", held > 400 && held < 2000);
		display.keyReleased('#');
	}

	@Test
	public void test5LengthLimitOnEitherValue() {
		press(RIGHT_SOFT_KEY);
		// Digits are ignored until the bars are back in their rows
		waitFor(() -> pixel(30, 50) == 0x5a5a78 && pixel(30, 95) == 0x78785a);
		waitForConverted("0.00");
		press("11111111111111111111");
		waitForConverted("33473333333.30");
		press(RIGHT_SOFT_KEY);
		waitFor(() -> pixel(30, 50) == 0x78785a && pixel(30, 95) == 0x5a5a78);
		waitForConverted("0.00");
		press("11111111111111111111");
		waitForConverted("368821320.82");
	}

	@Test
	public void test6QuitAsksThenDestroys() {
		press(LEFT_SOFT_KEY);
		waitFor(() -> pixel(104, 104) == 0x6e6e6e);
		press(RIGHT_SOFT_KEY);
		waitForConverted("368821320.82");
		press(LEFT_SOFT_KEY);
		waitFor(() -> pixel(104, 104) == 0x6e6e6e);
		press(LEFT_SOFT_KEY);
		waitFor(() -> MIDletBridge.getMIDletContext(X.instance) == null);
	}
}
