package unnamed;

import com.bf.midlet.BF_MIDlet;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: hosts the MIDlet in MicroEmulator without a window, as its Headless does, once
 * for the whole run, and then drives the game's frames from the test's own thread.
 */
final class Game {
	/**
	 * The same key codes that DisplayManager.keyState maps.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, YES = -6, NO = -7;
	static final List<String> requests = new Vector<String>(); // platformRequest URLs
	static int destroyed; // notifyDestroyed calls
	static BF_MIDlet midlet;
	static MIDletContext midletContext;
	static DisplayManager manager;
	static boolean splashSoundOn; // BF_MIDlet.soundEnabled when the menu first showed
	static long clock; // the frames' DisplayManager.currentTime
	/**
	 * A failed boot is not retried; every later test fails at once.
	 */
	private static boolean bootTried;

	/**
	 * Hosts the game once per run; later calls return at once.
	 */
	static synchronized void boot() throws Exception {
		if (midlet != null) {
			return;
		}
		if (bootTried) {
			throw new AssertionError("the game did not start");
		}
		bootTried = true;
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return Game.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				requests.add(url);
				// Only records the URL, so tests can check which page was asked for.
				return false;
			}
		};
		Common emulator = new Common(context) {
			public void notifyDestroyed(MIDletContext midletContext) {
				// Only counts, so the MIDlet survives an exit and tests can check the exit
				// happened.
				destroyed++;
			}

			public void destroyMIDletContext(MIDletContext midletContext) {
				// the MIDlet stays hosted for the tests that follow
			}
		};
		String jad = new File(Game.class.getResource("/gems.jad").toURI()).getPath();
		// An in-memory record store and a 240×320 screen, the game area's default size.
		emulator.initParams(new Vector<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
				"--resizableDevice", "240", "320", "--propertiesjad", jad, "com.bf.midlet.BF_MIDlet")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		emulator.initMIDlet(true);
		// One 20 s limit covers both the start and the hand-on to the menu.
		long end = System.currentTimeMillis() + 20000;
		while (!(MIDletBridge.getCurrentMIDlet() instanceof BF_MIDlet && BF_MIDlet.displayManager != null)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The splash waits 2 s for the music question; the left touch area answers yes.
		Thread.sleep(2300);
		BF_MIDlet started = (BF_MIDlet) MIDletBridge.getCurrentMIDlet();
		((LogoCanvas) Display.getDisplay(started).getCurrent()).pointerPressed(10, 300);
		while ((DisplayManager.current == null || DisplayManager.current != BF_MIDlet.displayManager.menuScreen)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		manager = BF_MIDlet.displayManager;
		if (DisplayManager.current != manager.menuScreen) {
			throw new AssertionError("the splash did not hand on to the main menu");
		}
		splashSoundOn = BF_MIDlet.soundEnabled;
		// From here frames run only when a test calls frame(), so timing is fixed.
		stopLoop();
		// Kept so menu() can register it again after a test has exited.
		midletContext = MIDletBridge.getMIDletContext(started);
		midlet = started;
	}

	/** Stops the frame loop that start() began; from here the tests run the frames on their own clock. */
	static void stopLoop() throws InterruptedException {
		// Clearing thread ends run(); join waits for the frame in progress.
		Thread loop = manager.thread;
		manager.thread = null;
		loop.join();
		// The clock never goes back, so timers comparing currentTime keep working.
		clock = Math.max(clock, DisplayManager.currentTime);
	}

	/** One frame, 50 ms after the last. */
	static void frame() {
		// 50 ms matches the game's own frame interval.
		clock += 50;
		DisplayManager.currentTime = clock;
		manager.frame();
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** A key press, then the frame that reads it. */
	static void press(int keyCode) {
		// The following frame takes the press from pressedKeys and hands it to the screen.
		manager.keyPressed(keyCode);
		frame();
	}

	/** Waits for the running load, then runs frames until the loading screen hands on. */
	static void loaded() throws InterruptedException {
		// Waits up to 10 s for the loader thread, then up to 50 frames for the loading screen to
		// finish.
		long end = System.currentTimeMillis() + 10000;
		while (manager.ready && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		for (int i = 0; i < 50 && DisplayManager.current instanceof LoadingScreen; i++) {
			frame();
		}
	}

	/** The main menu, freshly loaded, with the given saved progress. */
	static MainMenuScreen menu(int progress) throws Exception {
		// Config is reset before progress is set, so each test starts from the same save.
		boot();
		MIDletBridge.registerMIDletContext(midletContext); // an exit of an earlier test let it go
		GameConfig.getInstance().reset();
		GameConfig.getInstance().setProgress(progress);
		manager.backToMenu();
		loaded();
		return manager.menuScreen;
	}

	/** A new game without a save: it loads and asks for the tutorial. */
	static GemBoardScreen newGame() throws Exception {
		menu(0);
		press(FIRE);
		loaded();
		return manager.gameScreen;
	}

	/** Level 1 in play (no save, tutorial declined, ready screen over), on a fixed board. */
	static GemBoardScreen play() throws Exception {
		// NO declines the tutorial; 45 frames get through the ready screen.
		newGame();
		press(NO);
		frames(45);
		// bonusGem is set to 6 below, a kind the swap in the tests does not clear, so that swap
		// scores without the bonus.
		GemBoardScreen board = manager.gameScreen;
		set(board, "bonusGem", 6);
		board(board);
		return board;
	}

	/**
	 * Sets the board to kind (x / 2 + y) % 7, settled: no line of three, and moves such as
	 * (0, 1) with (1, 1) make one; the matches of the random start are forgotten.
	 */
	static int[][][] board(GemBoardScreen board) throws Exception {
		// Row 0 reads 0 0 1 1 2 2 3 3 and row 1 reads 1 1 2 2 3 3 4 4; moving row 1's 1 in column
		// 1 up gives 1 1 1 in columns 1 to 3. Entries 1 and 2 of each cell are kept, and 3 to 6
		// are zeroed.
		int[][][] grid = (int[][][]) get(board, "grid");
		int[][][] marks = (int[][][]) get(board, "matchMarks");
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < 8; x++) {
				grid[y][x] = new int[] { (x / 2 + y) % 7, grid[y][x][1], grid[y][x][2], 0, 0, 0, 0 };
				marks[y][x][0] = 0;
			}
		}
		set(board, "score", 0);
		((Random) get(DebugLog.class, "rand")).setSeed(1);
		// With the seed reset above, refills repeat from run to run.
		Arrays.fill((int[]) get(board, "clearedPerKind"), 0);
		return grid;
	}

	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target);
	}

	static int num(Object target, String name) throws Exception {
		return ((Integer) get(target, name)).intValue();
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		// A Class as target reads a static field, as for DebugLog's rand.
		Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
