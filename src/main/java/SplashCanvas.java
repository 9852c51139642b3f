import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

///
/// Splash screen shown on startup.
///
public final class SplashCanvas extends GameCanvas implements Runnable {
	
	///
	/// Possible states for the splash screen
	///
	private static final int SPLASH_STATE_LOADING = 0;
	/**
	 * The splash screen has two states. The first fire press shows the second image, and the
	 * second fire press opens the timer screen.
	 */
	private static final int SPLASH_STATE_USE_PEN = 1;

	/**
	 * Set when the last pressed key was the fire key (or '5')
	 */
	private static boolean fireHeld = false;
	
	/**
	 * Holds the current screen state.
	 */
	private static int state;
	     
	///
	/// Default constructor
	///
	public SplashCanvas() {
		// super(false) keeps the normal keyPressed and keyReleased callbacks, which this screen
		// relies on.
		super(false);
		
		setFullScreenMode(true);
		
		/**
		 * Load the first splash image from the resources.
		 */
		ImageLoader.loadBackground(ImageLoader.IMAGE_SPLASHS);
		
		// Set the initial state
		state = SPLASH_STATE_LOADING;
	}

	///
	/// Thread loop; the screen only reacts to key presses,
	/// so there is nothing to update here.
	///  
	public final void run() {
		// The loop ends once X.showTimerScreen replaces gameThread.
		while (X.gameThread == Thread.currentThread()) {
			if (Display.getDisplay(X.instance).getCurrent() != this) {
			}
		}
	}

	///
	/// Detect keypresses
	///
	protected final void keyPressed(int keyCode) {
		
		// The soft keys are not used on this screen
		if (Math.abs(keyCode) == Math.abs(X.leftSoftKeyCode)
		|| Math.abs(keyCode) == Math.abs(X.rightSoftKeyCode)) {
		}

		/**
		 * Check whether the fire key or '5' was pressed
		 */
		fireHeld = 
			(getGameAction(keyCode) == FIRE)
			|| (keyCode == '5')
		;
		
		// fireHeld is recomputed on every press, so any other key clears it and the state does not
		// advance.
		switch (state) {
			case SPLASH_STATE_LOADING : {
				if (!fireHeld) {
					break;
				}

				// Load the second splash screen
				ImageLoader.loadBackground(ImageLoader.IMAGE_SPLASHE);

				/// Move to the next state
				state = SPLASH_STATE_USE_PEN;
				repaint();
				break;
			}

			case SPLASH_STATE_USE_PEN : {

				if (!fireHeld) {
					break;
				}

				/// Display the timer screen
				X.showTimerScreen();
				// This repaints the splash canvas after the display has already switched to the
				// timer screen.
				repaint();
				break;
			}
		}
    }

	/**
	 * Draw the splash image centred on a black background
	 */
	public final void paint(Graphics g) {
		
		// Ensure the standard font is used
		g.setFont(X.font);

		/**
		 * Clear the background
		 */
		g.setColor(0x0000);
		// This relies on X.screenWidth and X.screenHeight having been set in the X constructor.
		g.fillRect(0, 0, X.screenWidth, X.screenHeight);

		/**
		 * Draw the image for the current state
		 */
		switch (state) {
			case SPLASH_STATE_LOADING : {
				g.drawImage(ImageLoader.splashImage
						, X.screenWidth / 2, X.screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				break;
			}
			
			case SPLASH_STATE_USE_PEN : {
				g.drawImage(ImageLoader.splashImage
						, X.screenWidth / 2, X.screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
	
				break;
			}
		}
	}
}
