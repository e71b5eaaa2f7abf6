/*
 * Provides the single full-screen GameCanvas. A loop thread calls frame about every 50 ms. frame
 * passes the keys pressed since the last frame to the current BaseScreen, runs its update, pause
 * and repaint, and then starts or stops the music to match BF_MIDlet.soundEnabled. load shows the
 * LoadingScreen in a given mode and loads the menu or game resources on a second thread. Keys are
 * kept as static bit masks: keyPressed ORs bits in, frame moves them to frameKeys, and isKeyDown
 * and wasPressed read them.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 唯一的全屏画布：帧循环、按键状态和画面切换
 */
public final class DisplayManager extends GameCanvas implements Runnable {
	public static long currentTime; // 当前帧开始的时间
	static BaseScreen current; // 当前显示的画面
	private static int pressedKeys; // 上一帧以后按下的键
	private static int frameKeys; // 本帧可读的键
	/**
	 * Stays true from the start of load until its loading thread ends; it is volatile because that
	 * thread writes it while other threads read it.
	 */
	public volatile boolean ready = false; // 加载进行中
	public int width = 240; // 游戏区宽度
	public int height = 320; // 游戏区高度
	public GemBoardScreen gameScreen; // 游戏画面
	public MainMenuScreen menuScreen; // 主菜单
	private LoadingScreen loadingScreen; // 加载画面
	private Display display;
	Thread thread; // 帧循环线程
	private int frameDelay = 50; // 帧间隔(ms)

	public DisplayManager(Display display) {
		super(false);
		setFullScreenMode(true);
		this.display = display;
	}

	/**
	 * 闪屏结束后显示加载画面(模式1)并启动帧循环
	 */
	public final void start() {
		menuScreen = new MainMenuScreen();
		loadingScreen = new LoadingScreen();
		gameScreen = new GemBoardScreen();
		display.setCurrent(this);
		load(1);
		(thread = new Thread(this)).start();
	}

	/**
	 * 离开主菜单，加载游戏资源(模式2)
	 */
	public final void loadGame() {
		MainMenuScreen.releaseResources();
		load(2);
	}

	/**
	 * 离开游戏，加载主菜单资源(模式3)
	 */
	public final void backToMenu() {
		gameScreen.release();
		load(3);
	}

	/**
	 * Mode 2 loads the game resources and any other mode loads the menu's; the mode is passed to
	 * the LoadingScreen through LoadingScreen.mode.
	 */
	private void load(final int mode) {
		ready = true;
		LoadingScreen.mode = mode;
		loadingScreen.show();
		new Thread() {
			public void run() {
				if (mode == 2) {
					gameScreen.loadResources();
				} else {
					menuScreen.loadResources();
				}
				ready = false;
			}
		}.start();
	}

	public final void run() {
		// The loop ends after the current frame once thread is set to any other value, such as
		// null. Each frame sleeps frameDelay minus its own time, at least 1 ms, so a 20 ms frame
		// is followed by a 30 ms sleep.
		while (thread == Thread.currentThread()) {
			currentTime = System.currentTimeMillis();
			frame();
			long elapsed = System.currentTimeMillis() - currentTime;
			try {
				Thread.sleep(Math.max(1, frameDelay - elapsed));
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	/**
	 * 一帧：当前画面的update()、pause()、repaint()，音乐跟随开关
	 */
	final void frame() {
		// Keys that arrive while this frame runs go to pressedKeys and are read on the next frame.
		frameKeys = pressedKeys;
		pressedKeys = 0;
		BaseScreen screen = current;
		screen.update();
		screen.pause();
		// The input may have released this screen's images and shown another one.
		current.repaint();
		if (BF_MIDlet.soundEnabled != BF_MIDlet.sound.playing) {
			if (BF_MIDlet.soundEnabled) {
				BF_MIDlet.sound.play();
			} else {
				BF_MIDlet.sound.stop();
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		pressedKeys |= keyState(keyCode);
	}

	protected final void hideNotify() {
		if (current != null) {
			current.hide();
		}
	}

	/**
	 * 键值转换为按键位：数字键0-9为1<<n，上1024，下2048，左4096，右8192，确认16384，左软键32768，右软键65536
	 */
	public static int keyState(int keyCode) {
		// KEY_NUM0 to KEY_NUM9 map to bits 0 to 9, so '5' gives 32.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1 << (keyCode - KEY_NUM0);
		}
		switch (keyCode) {
		case -1:
			return 1024;
		case -2:
			return 2048;
		case -3:
			return 4096;
		case -4:
			return 8192;
		case -5:
			return 16384;
		case -6:
		case 32768:
			return 32768;
		case -7:
		case 65536:
			return 65536;
		}
		return 0;
	}

	/**
	 * 上一帧以后是否按下
	 */
	public static boolean isKeyDown(int button) {
		return (frameKeys & button) != 0;
	}

	/**
	 * 上一帧以后是否按下，并消耗这次按键
	 */
	public static boolean wasPressed(int button) {
		boolean down = isKeyDown(button);
		frameKeys &= ~button;
		return down;
	}

	public static void setCurrent(BaseScreen screen) {
		current = screen;
	}

	public static Graphics graphics() {
		return BF_MIDlet.displayManager.getGraphics();
	}

	public static void flush() {
		BF_MIDlet.displayManager.flushGraphics();
	}

	public static int screenWidth() {
		return BF_MIDlet.displayManager.getWidth();
	}

	public static int screenHeight() {
		return BF_MIDlet.displayManager.getHeight();
	}
}
