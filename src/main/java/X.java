import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * X is the root class of the application.
 * It keeps track of the Display and the Canvas classes.
 */
public class X extends MIDlet {
	
    /// Reference to the canvas of the SplashScreen
    private static SplashCanvas splashCanvas = null;
    /// Reference to the canvas of the TimerScreen
    private static TimerCanvas timerCanvas = null;

    /// Reference to the instance for the MIDlet
    public static X instance = null;

    /// Reference to the ImageLoader instance
    public static ImageLoader imageLoader = null;

    /// Reference to the thread of the currently shown canvas
    public static Thread gameThread = null;

    /// Reference to the Font to use
    public static Font font = null;

	/**
	 * Screen size, parsed from a fixed size string in the constructor.
	 */
	public static int screenWidth = -1;
	public static int screenHeight = -1;

	/**
	 * Key codes for the soft keys and the hash key.
	 * Compare and check the absolute values only.
	 */
    public static int leftSoftKeyCode = -6;
    public static int rightSoftKeyCode = -7;
    public static int hashKeyCode = '#';

    ///
    /// Random number generator (not used)
    ///
    private static Random fillRandomizer = new Random();

    ///
    /// Variable to hold the text buffer for formatting number Strings
    ///
	public static StringBuffer textBuffer = new StringBuffer();

    /**
     * Default constructor
     */
    public X() {
        // The constructor runs before startApp, so instance, imageLoader and font are set before
        // either canvas reads them.
        System.out.println("X.constructor - in");

        // Set a reference to the MIDlet instance
		instance = this;
        
		// Allocate the image loader
		imageLoader = new ImageLoader();
		
		// Allocate the font
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		/**
		 * Parse the screen size from a fixed "widthxheight" string
		 */
		String size = "208x208";
		try {
			// With "208x208" the width is the text before the 'x' and the height is the text after
			// it, so both are 208.
			screenWidth = Integer.parseInt(size.substring(0, size.indexOf("x")));
			screenHeight = Integer.parseInt(size.substring(size.indexOf("x") + 1));
		} catch (NumberFormatException nfe) {
		}
        
        /// Soft-key / hash mappings
        leftSoftKeyCode = -6;
        rightSoftKeyCode = -7;
        hashKeyCode = '#';

        System.out.println("X.constructor - out");
    }

    /**
     * Start the MIDlet and show the splash-screen
     */
    public void startApp() {
        // The splash canvas and its thread are created only once. If startApp runs again, it just
        // shows the existing canvas, or the timer screen once that has been shown.
        if (splashCanvas == null) {
            splashCanvas = new SplashCanvas();
            // gameThread is the single shared loop owner. Each canvas loop runs only while it is
            // the thread stored here, so replacing gameThread ends the previous canvas loop.
            gameThread = new Thread(splashCanvas);
            // The Display is made here, before the splash loop asks for it too.
            Display.getDisplay(instance);
            gameThread.start();
        }

        /// Show the splash screen, or return to the timer screen
        Display.getDisplay(instance).setCurrent(timerCanvas != null ? timerCanvas : splashCanvas);
    }
    
    /**
     * Not used
     */
    public void pauseApp() {}
    
    /**
     * Not used
     *
     * @param unConditional
     */
    public void destroyApp(boolean unConditional) {}

    /**
     * Quit the application
     */
    static void quitApp() {
        System.out.println("quitApp() - in");
        // notifyDestroyed does not call destroyApp, so destroyApp is called explicitly first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        System.out.println("quitApp() - out");
    }

    ///
    /// Show the timer screen
    ///
    public static void showTimerScreen() {
        if (timerCanvas == null) {
            timerCanvas = new TimerCanvas();
            // Assigning a new gameThread here makes the splash loop exit, because its while
            // condition fails on the next pass.
            gameThread = new Thread(timerCanvas);
            gameThread.start();
        }

        // reset runs on every show, including the first, so the state, direction, values and bar
        // positions always start from their defaults.
        TimerCanvas.reset();
        Display.getDisplay(instance).setCurrent(timerCanvas);
    }

    ///
    /// Draw the specified number string using the digit sprite images.
    /// Characters that have no sprite are drawn as a 3 pixel gap.
    ///
    static final void drawNumber(String value, int x, int y, boolean bSmallFont, Graphics g) {
        // Save existing clip
        int cx = g.getClipX();
        // The clip is saved so it can be restored after drawing each character through its own
        // narrower clip.
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        Image image;
        int width, height;
        if (bSmallFont) {
            image = ImageLoader.images[ImageLoader.IMAGE_ONE];
            // The digit image is a horizontal strip of NUMBER_SPRITE_TOTAL (11) equal frames. For
            // example, a 110 pixel wide strip gives 10 pixel frames.
            width = ImageLoader.images[ImageLoader.IMAGE_ONE].getWidth() / ImageLoader.NUMBER_SPRITE_TOTAL;
            height = ImageLoader.images[ImageLoader.IMAGE_ONE].getHeight();
        } else {
            image = ImageLoader.images[ImageLoader.IMAGE_NINE];
            width = ImageLoader.images[ImageLoader.IMAGE_NINE].getWidth() / ImageLoader.NUMBER_SPRITE_TOTAL;
            height = ImageLoader.images[ImageLoader.IMAGE_NINE].getHeight();
        }

        // Draw all the characters in order, but using the clipped version of the
        // one main image as the different sprites
        for (int i = 0; i < value.length(); i++) {
            int charIndex;
            // The frame index is the character's position in NUMBER_FORMAT_CHARS. '.' is frame 0
            // and '0' is frame 10.
            if ((charIndex = ImageLoader.NUMBER_FORMAT_CHARS.indexOf(value.charAt(i))) < 0) {
				// The character was not found in the standard characters,
				// so just skip over the required number of pixels for alignment
				x += 3;
			} else {
	
				// Set the clip on the graphics object so that it prints only the required
				// character sprite.
				g.setClip(x, y, width, height);

				/**
				 * Draw the image that represents 'charIndex' at the required position;
				 * the clip rectangle set above ensures that only the required frame
				 * is actually displayed.
				 */
				g.drawImage(image, x - (charIndex * width), y, Graphics.LEFT | Graphics.TOP);
	
				// Advance the X position by the character width plus one pixel
				x += width + 1;
			}
       }

       // Restore the clip
       g.setClip(cx, cy, cw, ch);
    }
}
