import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

///
/// TimerCanvas provides the main number entry and conversion screen.
///
public final class TimerCanvas extends GameCanvas implements Runnable {
	
	///
	/// Possible states for the screen
	///
	private static final int TIMER_STATE_RUNNING = 0;
	/**
	 * EXIT_CONFIRM is entered only from RUNNING through the left soft key, and it leaves to
	 * RUNNING or quits the application.
	 */
	private static final int TIMER_STATE_ANIMATION = 1;
	private static final int TIMER_STATE_EXIT_CONFIRM = 2;

	/// Static variables to store the keypad button states
	private static boolean leftPressed = false;
	private static boolean rightPressed = false;
	private static boolean hashPressed = false;

	/// The last time that a frame was updated
	private static long lastFrameTime;

	///
	/// Track how long the hash key has been held; the values are
	/// reset once it exceeds 500ms.
	///
	private static int pressTimer;
	
	/// The conversion direction (1 or 2)
	private static int direction;

	/// The value that the user typed in
	private static long inputValue;

	/// The conversion result
	private static long convertedValue;
	
	/**
	 * Holds the current screen state.
	 */
	private static int state;

	/**
	 * Y position for the animated bars
	 */
	private static int leftBarY;
	private static int rightBarY;

	///
	/// Default constructor
	///
	public TimerCanvas() {
		super(false);
		
		setFullScreenMode(true);

		// Load the images if not loaded
		if (!ImageLoader.isLoaded()) {
			// Loading runs on its own thread, and paint draws only black until isLoaded is true.
			ImageLoader.loadStage = ImageLoader.LOADING_STAGE_TIMER;
			Thread loaderThread = new Thread(X.imageLoader);
			loaderThread.start();
		}
	}

	///
	/// Main run method that updates the screen state
	///
	public final void run() {

		while (X.gameThread == Thread.currentThread()) {

			/// Update at most once every 40ms
			if (System.currentTimeMillis() - lastFrameTime < 40) {
				// This busy-waits without sleeping, so the thread spins until 40ms have passed
				// since the last frame.
				continue;
			}

			/**
			 * Don't run any updates if this screen isn't currently displayed
			 */
			if (Display.getDisplay(X.instance).getCurrent() != this) {
				// lastFrameTime is not updated while the screen is hidden, so the first frame
				// after it is shown again runs immediately.
				continue;
			}
			
			switch (state) {
				case TIMER_STATE_RUNNING : {
					
					// Advance the hash key hold timer
					if (pressTimer > 0) {
						// pressTimer is 0 when idle and starts at 40 on a hash press. It gains 40
						// per frame, so after about 13 frames (over 500ms) of holding hash, both
						// values are cleared.
						pressTimer += 40;
					}
					if (pressTimer > 500) {
						inputValue = 0;
						convertedValue = 0;
						pressTimer = 0;
					}
					
					repaint();
					break;
				}

				case TIMER_STATE_ANIMATION : {
					
					// Move the bars in the current direction
					if (direction == 1) {
						// The bars move 5 pixels per frame between rows 48 and 93. Starting from
						// 48 and 93, that takes 9 frames to swap them.
						leftBarY -= 5;
						rightBarY += 5;
					} else {
						leftBarY += 5;
						rightBarY -= 5;
					}
					
					// Detect completion of the animation effect
					if (direction == 1 && (leftBarY <= 48 || rightBarY >= 93)) {
						leftBarY = 48;
						rightBarY = 93;
						state = TIMER_STATE_RUNNING;
					}
					// Direction 2 ends with the bars swapped, so the right bar sits at 48 and the
					// left bar at 93.
					if (direction == 2 && (rightBarY <= 48 || leftBarY >= 93)) {
						rightBarY = 48;
						leftBarY = 93;
						state = TIMER_STATE_RUNNING;
					}
					repaint();
					break;
				}
			}

			// Finally update the lastFrameTime
			lastFrameTime = System.currentTimeMillis();
		}
	}

	/**
	 * Reset the timer screen to defaults for re-displaying
	 */
	public static void reset() {
		state = TIMER_STATE_RUNNING;
		direction = 1;
		
		pressTimer = 0;
		inputValue = 0;
		convertedValue = 0;
		leftBarY = 48;
		rightBarY = 93;
	}
	
	///
	/// Start the hold timer when the hash key is pressed
	///
	protected final void keyPressed(int keyCode) {
		if (Math.abs(keyCode) == Math.abs(X.hashKeyCode)) {
			/// Store that we have the hash key pressed
			pressTimer = 40;
		}
    }

	///
	/// Handle key releases: soft keys, hash and digits
	///
	protected final void keyReleased(int keyCode) {
		
		/**
		 * Set the pressed status of the left and right soft keys and the hash key.
		 */
		leftPressed = (Math.abs(keyCode) == Math.abs(X.leftSoftKeyCode));
		rightPressed = (Math.abs(keyCode) == Math.abs(X.rightSoftKeyCode));
		hashPressed = (Math.abs(keyCode) == Math.abs(X.hashKeyCode));

		switch (state) {
			case TIMER_STATE_RUNNING : {

				/**
				 * LEFT_SOFTKEY asks for confirmation before quitting.
				 */
				if (leftPressed) {
					state = TIMER_STATE_EXIT_CONFIRM;
					repaint();
				}
				
				/**
				 * RIGHT_SOFTKEY clears the values and switches the conversion direction.
				 */
				if (rightPressed) {
					inputValue = 0;
					convertedValue = 0;
					
					/// Toggle the direction
					if (direction == 1) {
						direction = 2;
					} else {
						direction = 1;
					}
					
					// The run thread performs the animation
					state = TIMER_STATE_ANIMATION;
				}

				if (hashPressed) {
					// Remove the last digit
					inputValue /= 10;
				}

				break;
			}
			
			/**
			 * Animation in progress, ignore all keys
			 */
			case TIMER_STATE_ANIMATION : {
				break;
			}
			
			/**
			 * Exit confirmation: left quits, right returns
			 */
			case TIMER_STATE_EXIT_CONFIRM : {
				if (leftPressed) {
					X.quitApp();
				}
				if (rightPressed) {
					// Return to main screen and cancel the exit
					state = TIMER_STATE_RUNNING;
					repaint();
				}
				break;
			}
		}

		/**
		 * Don't accept more digits if the values would become too long
		 */
		X.textBuffer.setLength(0);
		X.textBuffer.append(inputValue);
		X.textBuffer.append(".");
		int digitOneLength = X.textBuffer.length();
		X.textBuffer.setLength(0);
		X.textBuffer.append(convertedValue);
		X.textBuffer.append(".");
		int digitTwoLength = X.textBuffer.length();

		// A hash release also passes this check, but the hash key code matches no digit case, so
		// only the recalculation runs. Digits are taken only while the screen is running.
		if (state == TIMER_STATE_RUNNING && ((digitOneLength < ImageLoader.NUMBER_FORMAT_DIGITS_BEFORE_SWITCH && digitTwoLength < ImageLoader.NUMBER_FORMAT_DIGITS_BEFORE_SWITCH) || hashPressed)) { 

			switch (keyCode) {
				case '1' : {
					inputValue = (inputValue * 10) + 1;
					break;
				}

				case '2' : {
					inputValue = (inputValue * 10) + 2;
					break;
				}

				case '3' : {
					inputValue = (inputValue * 10) + 3;
					break;
				}

				case '4' : {
					inputValue = (inputValue * 10) + 4;
					break;
				}

				case '5' : {
					inputValue = (inputValue * 10) + 5;
					break;
				}
				
				case '6' : {
					inputValue = (inputValue * 10) + 6;
					break;
				}

				case '7' : {
					inputValue = (inputValue * 10) + 7;
					break;
				}

				case '8' : {
					inputValue = (inputValue * 10) + 8;
					break;
				}

				case '9' : {
					inputValue = (inputValue * 10) + 9;
					break;
				}

				case '0' : {
					inputValue = (inputValue * 10);
					break;
				}
			}

			// Update to the converted value as well, rounded to the nearest unit
			if (direction == 1) {
				// Values are in hundredths. Multiplying by 30126/1000 means a factor of 30.126,
				// rounded half up using the next decimal. For example, 100 gives 3012.6, which
				// rounds to 3013.
				convertedValue = ((inputValue * 30126L) / 1000);
				if (((inputValue * 30126L) / 100) % 10 >= 5) {
					// Next integer up
					convertedValue += 1;
				}
			} else {
				// This is the inverse factor, 1000/30126. For example, 3013 gives 100.01, which
				// becomes 100 and is not rounded up.
				convertedValue = ((inputValue * 1000) / 30126L);
				if (((inputValue * 10000) / 30126L) % 10 >= 5) {
					// Next integer up
					convertedValue += 1;
				}
			}
		}
		
		// Stop the hold timer
		if (hashPressed) {
			// Releasing hash stops the hold timer. A short press therefore only removes a digit,
			// and only a long hold clears the values.
			pressTimer = 0;
		}
	}

	///
	/// Draw the screen for the current state
	///
	public final void paint(Graphics g) {
		
		/**
		 * Clear the background
		 */
		g.setColor(0x0000);
		g.fillRect(0, 0, X.screenWidth, X.screenHeight);

		// Nothing more to draw until the images are loaded
		if (!ImageLoader.isLoaded()) {
			return;
		}

		/**
		 * Draw the image for the current state
		 */
		switch (state) {
			// RUNNING falls through into ANIMATION, so both states share the background and bar
			// drawing. Only RUNNING continues on to draw the numbers.
			case TIMER_STATE_RUNNING : {}
			case TIMER_STATE_ANIMATION : {
				
				// Main background
				g.drawImage(ImageLoader.images[ImageLoader.IMAGE_ZERO], 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(ImageLoader.images[ImageLoader.IMAGE_FOUR], 21, leftBarY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(ImageLoader.images[ImageLoader.IMAGE_FIVE], 21, rightBarY, Graphics.LEFT | Graphics.TOP);
				g.drawImage(ImageLoader.images[ImageLoader.IMAGE_THREE], 0, X.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				g.drawImage(ImageLoader.images[ImageLoader.IMAGE_TWO], X.screenWidth, X.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);

				// Now draw the 2 text elements
				if (state != TIMER_STATE_RUNNING) {
					break;
				}

				/**
				 * Draw the input value with two decimals, right aligned in its row
				 */
				int y;
				X.textBuffer.setLength(0);
				X.textBuffer.append(inputValue / 100);
				X.textBuffer.append(".");
				// The hundredths are padded to two digits. For example, 1205 is shown as "12.05",
				// not "12.5".
				if ((inputValue % 100) < 10) {
					X.textBuffer.append(0);
				}
				X.textBuffer.append(inputValue % 100);
				// Texts shorter than 12 characters use the IMAGE_ONE sprites. Longer texts switch
				// to IMAGE_NINE.
				boolean bSmallFont = (X.textBuffer.length() < 12);
				int spriteWidth = (bSmallFont ? ImageLoader.spriteOneWidth : ImageLoader.spriteNineWidth) + 1;
				int spriteHeight = (bSmallFont ? ImageLoader.spriteOneHeight : ImageLoader.spriteNineHeight);
				// The number is right aligned, ending 21 pixels plus one large frame width from
				// the right edge. Each character takes one frame width plus a 1 pixel gap.
				int x = X.screenWidth - 21 - (spriteWidth * X.textBuffer.length()) - ImageLoader.spriteNineWidth;
				// The digits are centred vertically in the bar row, whose top is leftBarY's
				// resting position of 48.
				y = 48 + ((ImageLoader.rowHeight - spriteHeight) / 2);
				X.drawNumber(X.textBuffer.toString(), x, y, bSmallFont, g);

				// Same for the converted value
				X.textBuffer.setLength(0);
				X.textBuffer.append(convertedValue / 100);
				X.textBuffer.append(".");
				if ((convertedValue % 100) < 10) {
					X.textBuffer.append(0);
				}
				X.textBuffer.append(convertedValue % 100);
				bSmallFont = (X.textBuffer.length() < 12);
				spriteWidth = (bSmallFont ? ImageLoader.spriteOneWidth : ImageLoader.spriteNineWidth) + 1;
				spriteHeight = (bSmallFont ? ImageLoader.spriteOneHeight : ImageLoader.spriteNineHeight);
				x = X.screenWidth - 21 - ((spriteWidth * X.textBuffer.length()) + ImageLoader.spriteNineWidth);
				y = 93 + ((ImageLoader.rowHeight - spriteHeight) / 2);
				X.drawNumber(X.textBuffer.toString(), x, y, bSmallFont, g);

				break;
			}
			
			/**
			 * Confirmation screen for exiting from the MIDlet
			 */
			case TIMER_STATE_EXIT_CONFIRM : {

				// Main background
				g.drawImage(ImageLoader.images[ImageLoader.IMAGE_ZERO], 0, 0, Graphics.LEFT | Graphics.TOP);
				g.drawImage(ImageLoader.images[ImageLoader.IMAGE_SIX], X.screenWidth / 2, X.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(ImageLoader.images[ImageLoader.IMAGE_SEVEN], 0, X.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				g.drawImage(ImageLoader.images[ImageLoader.IMAGE_EIGHT], X.screenWidth, X.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);

				break;
			}
		}
	}
}
