import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

///
/// A simple class that is responsible for loading the images
/// as required by the program.
///
public final class ImageLoader implements Runnable {

	///
	/// Load stages; only LOADING_STAGE_TIMER and LOADING_STAGE_DELETE_TIMER do any work
	///

	/// LOADING_STAGE_NOTHING : nothing is loaded
	public static final int LOADING_STAGE_NOTHING = (0);

	/// LOADING_STAGE_GAME_MENU : nothing is loaded
	public static final int LOADING_STAGE_GAME_MENU = (1);
	
	/// LOADING_STAGE_GAME : nothing is loaded
	public static final int LOADING_STAGE_GAME = (3);
	
	/// LOADING_STAGE_TIMER : loads the images needed for the timer screen
	public static final int LOADING_STAGE_TIMER = (4);
	
	/// LOADING_STAGE_DELETE_TIMER : releases the timer screen images
	public static final int LOADING_STAGE_DELETE_TIMER = (5);

	/// The stage that run() performs
	public static int loadStage;

	/**
	 * Track when the loads are complete
	 */
	private static boolean loaded = false;

	/**
	 * Unused image arrays
	 */
	private static Image[] pendingImages = new Image[0];
	
	/// Image handles
	public static final int IMAGE_ZERO = (0);
	public static final int IMAGE_ONE = (1);
	public static final int IMAGE_TWO = (2);
	public static final int IMAGE_THREE = (3);
	public static final int IMAGE_FOUR = (4);
	public static final int IMAGE_FIVE = (5);
	public static final int IMAGE_SIX = (6);
	public static final int IMAGE_SEVEN = (7);
	public static final int IMAGE_EIGHT = (8);
	public static final int IMAGE_NINE = (9);

	public static final int 
		  IMAGE_FRONT_TOTAL = (10)
	;

	/**
	 * Store the images for the timer screen
	 */
	public static Image[] images = new Image[IMAGE_FRONT_TOTAL];
	
	private static Image[] spareImages = new Image[0];
	
	/// Sprite indices (same as the image they are made from)
	public static final int SPRITE_DIGIT1 = (1);
	public static final int SPRITE_DIGIT9 = (9);

	/// Sprites for the digit images
	private static Sprite[] sprites = new Sprite[IMAGE_FRONT_TOTAL];

	/// Splash screen image identifiers for loadBackground()
	public static final byte IMAGE_SPLASHE = (0);
	public static final byte IMAGE_SPLASHP = (1);
	public static final byte IMAGE_SPLASHS = (2);

	/// Hold the splash screen image separately
	public static Image splashImage;

	/**
	 * The characters available in the digit sprite images, in frame order
	 */
	public static final String NUMBER_FORMAT_CHARS = ".1234567890";

	/**
	 * Number of frames in a digit sprite image and the frame sizes
	 * of the two digit sprite sets.
	 */
	public static final int NUMBER_SPRITE_TOTAL = (10 + 1);
	public static int spriteOneWidth;
	public static int spriteOneHeight;
	public static int spriteNineWidth;
	public static int spriteNineHeight;

	/**
	 * Maximum text length (digits plus '.') below which more digits are accepted.
	 */
	public static final int NUMBER_FORMAT_DIGITS_BEFORE_SWITCH = (14);

	/**
	 * Height of the bar image, used as the row height for the numbers
	 */
	public static int rowHeight;

	///
	/// Default constructor
	///
	public ImageLoader() {
		loaded = false;
	}

	///
	/// Load or release the images depending on loadStage
	///
	public final void run() {
		// Only stages 4 and 5 do any work. Every other value returns without loading anything.
		switch (loadStage) {
			case LOADING_STAGE_NOTHING : {
				return;
			}

			case LOADING_STAGE_GAME_MENU : {
				return;
			}

			case LOADING_STAGE_GAME : {
				return;
			}

			case LOADING_STAGE_TIMER : {
				
				/**
				 * Load all the images for the timer screen.
				 */
				for (int i = 0; i < images.length; i++) {
					// The timer images are loaded from /g0.png to /g9.png in handle order, so each
					// index matches its IMAGE_ constant.
					images[i] = loadImage("/g" + i + ".png");
					Thread.yield();
				}
				
				/// Populate the digit sprites
				sprites[SPRITE_DIGIT1] = createSprite(images[IMAGE_ONE], NUMBER_SPRITE_TOTAL, 1);
				sprites[SPRITE_DIGIT9] = createSprite(images[IMAGE_NINE], NUMBER_SPRITE_TOTAL, 1);

				/**
				 * Frame size of the first digit sprite set.
				 */
				spriteOneWidth = sprites[SPRITE_DIGIT1].getWidth();
				spriteOneHeight = sprites[SPRITE_DIGIT1].getHeight(); 

				/**
				 * Frame size of the second digit sprite set.
				 */
				spriteNineWidth = sprites[SPRITE_DIGIT9].getWidth();
				spriteNineHeight = sprites[SPRITE_DIGIT9].getHeight(); 
				
				/**
				 * The bar image height gives the row height
				 */
				rowHeight = images[IMAGE_FOUR].getHeight();

				// loaded is set last, so paint sees true only after every width, height and
				// rowHeight value has been assigned.
				loaded = true;
				return;
			}

			/**
			 * Release the images
			 */
			case LOADING_STAGE_DELETE_TIMER : {
				unloadImages();
				break;
			}
		}
	}

	///
	/// loadImage() calls Image.createImage(), returns null on failure
	///
    private static Image loadImage(final String fileName) {

		Image resImage = null;

		// The collector is run before and after each decode to free memory on constrained devices.
		// Any load failure is caught and returns null.
		System.gc();
		try {
			resImage = Image.createImage(fileName);
		} catch (Throwable e) {
			System.out.println(e.toString());
		}
        System.gc();

		return resImage;
	}
	
	///
	/// Creates a sprite from an image split into the given number of frames
	///
	private static Sprite createSprite(Image resImage, int width, int height) {

		Sprite thisSprite = null;
		
		try {
			// The width parameter is the frame count, not pixels. The strip is split into equal
			// frames that are each the full image height.
			int w = resImage.getWidth() / width;
			int h = resImage.getHeight();
			thisSprite = new Sprite(resImage, w, h);
		} catch (Exception e) {
			System.out.println("createSprite failed : " + e.toString());
			System.out.println("resImage : " + resImage);
			System.out.println("slicesX : " + width);
			System.out.println("slicesY : " + height);
		}
		
		return thisSprite;
	}
	
	/// Release the old splash image and load the requested one
	public static void loadBackground(final byte bg) {

		// The old splash image is dropped and collected before the new one is decoded, so both are
		// never held at once.
		if (splashImage != null) {
			splashImage = null;
			System.gc();
		}
	
		switch (bg) {
			case ImageLoader.IMAGE_SPLASHE : {
				splashImage = loadImage("/" + "l" + ".png");
				break;
			}

			case ImageLoader.IMAGE_SPLASHP : {
				splashImage = loadImage("/" + "p" + ".png");
				break;
			}

			case ImageLoader.IMAGE_SPLASHS : {
				splashImage = loadImage("/" + "s" + ".png");
				break;
			}

			// Unknown identifiers leave splashImage null, which paint would then pass to
			// drawImage.
			default : {
				break;
			}
		}
	}

	/**
	 * Release all the timer screen images
	 */
	private static void unloadImages() {
		for (int i = 0; i < images.length; i++) {
			images[i] = null;
			System.gc();
			Thread.yield();
		}
		// loaded is cleared only after every slot has been nulled.
		loaded = false;
	}

	public static boolean isLoaded() {
		return loaded;
	}
}
