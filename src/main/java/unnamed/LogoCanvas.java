/*
 * Runs the startup sequence on a full-screen canvas: a logo with buttons, a sound on/off prompt,
 * then a timed frame animation, after which it calls BF_MIDlet.displayManager.start(). The
 * constructor prepares a MIDI player and starts the thread running run(). run() shows state 0 for
 * two seconds, switches to state 1, and polls repaints until keyPressed (directly or via
 * pointerPressed) records the sound choice and sets state 2. It then steps frameIndex through
 * sequence. paint() draws whatever state and frameIndex currently hold, so the thread and the
 * input callbacks communicate only through the shared static fields. However the thread ends,
 * images are dropped and the sound choice is passed to BF_MIDlet.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class LogoCanvas extends Canvas implements Runnable {
	private int screenWidth; // 屏幕宽度
	private int screenHeight; // 屏幕高度

	/**
	 * These flags are static, so their values outlive one instance; after an answered, finished
	 * run, firstRun and waitingInput are both false.
	 */
	private static boolean soundOn = false; // 音乐开关
	private static boolean running = true; // 动画运行标志
	private static boolean firstRun = true; // 是否第一次运行
	private static boolean waitingInput = false; // 是否等待键盘输入
	private Image soundAskImage = null; // 音乐开关选项图片

	/**
	 * 绘图状态：<BR>
	 * -1=未初始化;0=显示LOGO;1=显示LOGO并等待用户选择声音选项;2=逐帧动画
	 */
	private static int state = -1;
	private String imagePath = "/pic/logo/"; // 图片路径
	private static boolean active = true; // 为false时跳过LOGO画面
	private Image logoImage = null; // LOGO图片
	private Image highlightLeftImage = null; // h_xin.png
	private Image highlightRightImage = null; // r_xin.png
	private Image buttonImage = null; // 按钮图片
	/**
	 * Touch rectangles as {left, top, width, height}. Index 0 maps to okKey and index 1 to
	 * cancelKey. The test in pointerPressed is strict, so the first area accepts x 1..47 and y
	 * 296..319.
	 */
	private final static int[][] hitAreas = { { 0, 295, 48, 25 },
			{ 192, 295, 48, 25 } };


	private int okKey; // 是键
	private int cancelKey; // 否键

	private volatile Thread thread; // 动画线程变量

	private long lastFrameTime = 0; // 上一个画面绘图的时间
	private static int frameDelay = 40; // 帧间时间间隔
	private Image specialLogoA = null; // logo51.png
	private Image specialLogoB = null; // logo52.png
	private Player midiPlayer; // midi播放对象
	private Image background = null; // 背景
	private Image[] logoImages; // Logo0-Logo5图片
	private static int frameIndex = 0; // sequence的帧索引

	private int[] xPositions = { 35, 88, 140 }; // 三个标识的X坐标
	private int[] xPositionsWide = { 48, 119, 191 }; // 屏宽不小于240时三个标识的X坐标
	private int[] steps = { 16, 14, 5, 1, -3, -2, 2 }; // 标识Y坐标偏移常量
	/**
	 * Evaluates to {18, 15, -2, 0}. In type-5 slots, paint matches the Y value against these to
	 * pick a picture instead of using it as an offset.
	 */
	private int[] directions = { steps[0] + 2, steps[1] + 1, -2, 0 }; // 标识Y坐标定位参数

	// 每帧：三个标识各占(图片类型, Y偏移)两项，-1表示不绘制；第7项为该帧延时(ms)
	private int[][] sequence = {
			{ 2, steps[6], 0, steps[6], 1, steps[6], 500 },
			{ 2, steps[2], 0, steps[2], 1, steps[2], frameDelay },
			{ 2, steps[1], 0, steps[1], 1, steps[1], frameDelay },
			{ 2, steps[0], 0, steps[0], 1, steps[0], frameDelay, 2 },
			{ -1, directions[0], -1, directions[0], -1, directions[0],
					frameDelay },
			{ -1, directions[0], 5, directions[0], -1, directions[0],
					frameDelay },
			{ -1, directions[0], 5, directions[1], -1, directions[0],
					frameDelay },
			{ -1, directions[0], 5, directions[2], -1, directions[0],
					frameDelay },
			{ -1, directions[0], 5, directions[3], -1, directions[0],
					frameDelay },
			{ -1, directions[0], 5, directions[0], -1, directions[0],
					frameDelay },
			{ -1, directions[0], 5, directions[1], 5, directions[0],
					frameDelay, 1 },
			{ -1, directions[0], 5, directions[2], 5, directions[1], frameDelay },
			{ 5, directions[0], 5, directions[3], 5, directions[2], frameDelay },
			{ 5, directions[1], 5, directions[0], 5, directions[3], frameDelay },
			{ 5, directions[2], 5, directions[1], 5, directions[0], frameDelay },
			{ 5, directions[3], 5, directions[2], 5, directions[1], frameDelay },
			{ 5, directions[0], 5, directions[3], 5, directions[2], frameDelay },
			{ 5, directions[1], 5, directions[0], 5, directions[3], frameDelay },
			{ 5, directions[2], 2, steps[0], 5, directions[0], frameDelay },
			{ 5, directions[3], 2, steps[1], 5, directions[1], frameDelay },
			{ 5, directions[0], 2, steps[2], 5, directions[2], frameDelay },
			{ 5, directions[1], 2, steps[3], 5, directions[3], frameDelay },
			{ 5, directions[2], 2, steps[4], 5, directions[0], frameDelay },
			{ 5, directions[3], 2, steps[5], 5, directions[1], frameDelay },
			{ 3, steps[0], 2, steps[6], 5, directions[2], frameDelay },
			{ 3, steps[1], 2, steps[6], 5, directions[3], frameDelay },
			{ 3, steps[2], 2, steps[6], 5, directions[0], frameDelay },
			{ 3, steps[3], 2, steps[6], 5, directions[1], frameDelay },
			{ 3, steps[4], 2, steps[6], 5, directions[2], frameDelay },
			{ 3, steps[5], 2, steps[6], 5, directions[3], frameDelay },
			{ 4, steps[0], 2, steps[6], 3, steps[6], frameDelay },
			{ 4, steps[1], 2, steps[6], 3, steps[6], frameDelay },
			{ 4, steps[2], 2, steps[6], 3, steps[6], frameDelay },
			{ 4, steps[6], 2, steps[6], 3, steps[6], 1000 },
	};

	/**
	 * 构造函数
	 * 
	 * @param screenWidth
	 *            int 屏宽
	 * @param screenHeight
	 *            int 屏高
	 */
	public LogoCanvas(int screenWidth, int screenHeight) {
		super();
		setFullScreenMode(true);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// A missing or unplayable MIDI resource is ignored here, which leaves midiPlayer null.
		try {
			InputStream inputStream = getClass().getResourceAsStream(
					imagePath + "sound1.mid");
			midiPlayer = Manager.createPlayer(inputStream, "audio/midi");
			midiPlayer.realize();
			midiPlayer.setLoopCount(1);
		} catch (Exception ex) {
		}
		(thread = new Thread(this)).start();
		LogoCanvas.setState(0);
	}

	/**
	 * 设置绘图状态
	 * 
	 * @param newState
	 */
	private static void setState(int newState) {
		if (LogoCanvas.state != newState) {
			LogoCanvas.state = newState;
		}
	}

	/**
	 * A touch inside area 0 is handled as okKey and one inside area 1 as cancelKey; a touch
	 * anywhere else is ignored.
	 */
	protected final void pointerPressed(int x, int y) {
		int actionIndex = -1;
		for (int i = 0; i < hitAreas.length; i++) {
			int left = hitAreas[i][0];
			int top = hitAreas[i][1];
			int w = hitAreas[i][2];
			int h = hitAreas[i][3];
			if (x > left && x < left + w && y > top && y < top + h) {
				actionIndex = i;
				break;
			}
		}
		int keyCode;
		switch (actionIndex) {
		case 0:
			keyCode = okKey;
			break;
		case 1:
			keyCode = cancelKey;
			break;
		default:
			return;
		}
		keyPressed(keyCode);
	}

	/**
	 * 键盘监听
	 */
	public final void keyPressed(int keyCode) {
		// 等待用户输入
		if (waitingInput) {
			// Acts only while the prompt waits. A key whose keyState is 32768 turns music on and
			// 65536 turns it off; any other key leaves the prompt up. Clearing waitingInput
			// releases run() from its polling loop.
			if (DisplayManager.keyState(keyCode) == 32768) {
				soundOn = true;
				running = true;
				waitingInput = false;
			}
			if (DisplayManager.keyState(keyCode) == 65536) {
				soundOn = false;
				running = true;
				waitingInput = false;
			}
			if (DisplayManager.keyState(keyCode) == 32768
					|| DisplayManager.keyState(keyCode) == 65536) {
				setState(2); // 切换到帧动画状态
				logoImage = null; // 释放Logo图
				highlightLeftImage = null;
				highlightRightImage = null;
				buttonImage = null; // 释放按钮图
				soundAskImage = null; // 释放声音询问图
			}
		}
	}

	public final void setKeys(int ok, int cancel) {
		okKey = 32768;
		cancelKey = 65536;
	}

	public final void keyReleased(int keyCode) {
	}

	/**
	 * 加载图片
	 * 
	 * @return boolean
	 */
	private boolean loadImages() {
		try {
			// Each image loads only while still null, so paint can call this every frame cheaply.
			// If any load throws, all four are cleared and false is returned, so the next paint
			// retries from the start.
			if (logoImage == null) {
				logoImage = DebugLog.imageLoader
						.load(imagePath, "logo.png");
			}
			if (highlightLeftImage == null) {
				highlightLeftImage = DebugLog.imageLoader.load(imagePath,
						"h_xin.png");
			}
			if (highlightRightImage == null) {
				highlightRightImage = DebugLog.imageLoader.load(imagePath,
						"r_xin.png");
			}
			if (buttonImage == null) {
				buttonImage = DebugLog.imageLoader.load(imagePath, "b.png");
			}
			return true;
		} catch (Exception ex) {
			logoImage = null;
			highlightLeftImage = null;
			highlightRightImage = null;
			buttonImage = null;
			System.out.println("asd" + ex);
		}
		return false;
	}

	private boolean loadSoundImage()
	{
		try
		{
			if (soundAskImage == null)
			{
				soundAskImage = DebugLog.imageLoader.load(imagePath,
						"soundAsk.png");
			}
			return true;
		}
		catch (Exception ex)
        {
			soundAskImage = null;
			return false;
		}
	}

	/**
	 * 绘图
	 * 
	 * @param graphics
	 *            Graphics
	 */
	public final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		switch (state)
		{
		case 0:
		case 1:
			if (loadImages()) // 加载LOGO主图和按钮图成功
			{
				// Anchor 0 is top-left, so the logo's bottom edge sits 5 pixels above the centre;
				// for example, with a 320-high screen and an 80-high logo, y = 160 - 80 - 5 = 75.
				graphics.drawImage(
						logoImage,
						(screenWidth / 2 - logoImage.getWidth() / 2),
						(screenHeight / 2 - logoImage.getHeight() - 5),
						0); // Logo距离屏幕中心向上偏移5像素
				int x = (screenWidth - buttonImage.getWidth()) / 2; // 居中绘制
				int y = screenHeight / 2; // 中线以下
				if (screenHeight > 128 && screenHeight <= 176) // 128-176高度的屏幕按钮Y坐标需要下移一个按钮图片高度
				{
					y += buttonImage.getHeight();
				}
				int anchor = 0;
				graphics.drawImage(buttonImage, x, y, anchor);
			}
			else
			{ // 图载入失败
				// When the images cannot load, the prompt state starts at once, and the block
				// below draws the sound question on the black screen.
				setState(1);
			}
			if (!active) // 跳过LOGO画面，则释放图片资源
			{
				setState(2); // 切换到帧动画状态
				logoImage = null; // 释放Logo图
				highlightLeftImage = null;
				highlightRightImage = null;
				buttonImage = null; // 释放按钮图
				return;
			}
			if (state == 1)
			{
				// If soundAsk.png is missing, plain text is drawn instead: the question above the
				// bottom edge, yes at the bottom-left and no at the bottom-right.
				if (loadSoundImage())
				{
					graphics.drawImage(soundAskImage, 0, screenHeight,
							Graphics.BOTTOM | Graphics.LEFT);
				} else
				{
					graphics.setColor(255, 255, 255);
					graphics.drawString("是否开启音乐", screenWidth / 2,
							screenHeight - 25, Graphics.BOTTOM | Graphics.HCENTER);
					graphics.drawString("是", 1, screenHeight - 1,
							Graphics.BOTTOM | Graphics.LEFT);
					graphics.drawString("否", screenWidth - 1, screenHeight - 1,
							Graphics.BOTTOM | Graphics.RIGHT);
				}
			}
			break;
		case 2: // 帧动画绘图状态
			// A failed load clears running, which ends run()'s frame loop and leads to the cleanup
			// in its finally block.
			boolean success = loadBackgroundImages();
			if (!success) // 不运行帧动画
			{
				running = false;
			} else if (running)
			{
				graphics.setClip(0, 0, graphics.getClipWidth(), graphics
						.getClipHeight());
				graphics.setColor(0xFFFFFF);
				graphics.fillRect(0, 0, graphics.getClipWidth(), graphics
						.getClipHeight()); // 绘图前先清屏
				graphics.drawImage(background, 0, 0, 0);
				int yOffset = 100; // 标识Y坐标基准偏移
				for (int i = 0; i < 3; i++) // 处理三个标识
				{
					// Each row of sequence holds a (type, y) pair for each of the three marks.
					// type indexes logoImages (0-5), and -1 leaves that slot empty for the frame.
					int type = sequence[frameIndex][2 * i];
					if (type != -1) // 不是-1绘制
					{
						// Slot i uses the i-th X position, taken from the wide set when the screen
						// is at least 240 wide. Types 3 and 4 ignore the slot and sit at the first
						// and third positions.
						int xPositionsNew = screenWidth < 240 ? xPositions[i]
								: xPositionsWide[i];
						if (sequence[frameIndex][2 * i] == 3) // 固定在第一个点
						{
							xPositionsNew = screenWidth < 240 ? xPositions[0]
									: xPositionsWide[0];
						} else if (sequence[frameIndex][2 * i] == 4) // 固定在第三个点
						{
							xPositionsNew = screenWidth < 240 ? xPositions[2]
									: xPositionsWide[2];
						}
						// Here the Y value is a selector. directions[0] draws logo51 at y 107,
						// directions[1] draws logo5 centred at 134, directions[2] draws logo52 at
						// 106, and directions[3] (0) draws nothing, which gives the blinking
						// frames.
						if (sequence[frameIndex][2 * i] == 5) // 类型5按Y参数选用图片
						{
							int[] nudgeX = { 0, -1, -1 }; // 各标识的X微调
							if (sequence[frameIndex][2 * i + 1] == directions[0]) {
								graphics.drawImage(specialLogoA, xPositionsNew
										+ nudgeX[i], 107, Graphics.TOP
										| Graphics.HCENTER);
							} else if (sequence[frameIndex][2 * i + 1] == directions[1])
							{
								graphics.drawImage(
										logoImages[sequence[frameIndex][2 * i]],
										xPositionsNew, 134, Graphics.HCENTER
												| Graphics.VCENTER);
							} else if (sequence[frameIndex][2 * i + 1] == directions[2]) {
								graphics.drawImage(specialLogoB, xPositionsNew
										+ nudgeX[i], 106, Graphics.TOP
										| Graphics.HCENTER);
							}
						} else {
							// Other types are centred at Y = value + 100 + 34; for example,
							// steps[6] = 2 gives 136 and steps[0] = 16 gives 150.
							graphics.drawImage(
									logoImages[sequence[frameIndex][2 * i]],
									xPositionsNew,
									sequence[frameIndex][2 * i + 1] + yOffset + 34
									, Graphics.HCENTER | Graphics.VCENTER);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Only clears the field; it is reached from run() itself as the thread finishes.
	 */
	private synchronized void stopThread() {
		if (null != thread) {
			thread = null;
		}
	}

	/**
	 * 动画线程
	 */
	public final void run() {
		try {
			// Because firstRun is static, the two-second logo display happens only once per class
			// load.
			if (firstRun) // 第一次运行
			{
				repaint();
				serviceRepaints(); // 立刻重绘状态0屏幕
				Thread.sleep(2000); // 睡眠2秒
				setState(1); // 设置等待状态
				firstRun = false; // 下次不是第一次
				waitingInput = true; // 设置等待输入
			}
			while (waitingInput) {
				repaint();
				serviceRepaints(); // 立刻重绘
				Thread.sleep(200); // 睡眠200ms
			}
			while (running) {
				// On the first frame only, the player is started if music was chosen, or otherwise
				// closed and dropped.
				if (frameIndex == 0) {
					try {
						if (soundOn) {
							if (midiPlayer != null) {
								midiPlayer.start();
							}
						} else {
							midiPlayer.close();
							midiPlayer = null;
						}
					} catch (Exception e) {
					}

				}
				repaint();
				serviceRepaints(); // 立刻重绘
				// Each frame sleeps its own column-6 delay: 500 ms for the first row, 1000 ms for
				// the last, and 40 ms otherwise. The check below then tops the gap since the
				// previous frame up to frameDelay, and it is skipped on the first pass while
				// lastFrameTime is 0.
				Thread.sleep(sequence[frameIndex][6]); // 睡眠指定ms
				frameIndex++;
				long elapsed;
				if (lastFrameTime != 0
						&& (elapsed = System.currentTimeMillis() - lastFrameTime) < frameDelay) {
					Thread.sleep(frameDelay - elapsed);
				}
				lastFrameTime = System.currentTimeMillis();
				// The loop ends after the last of the 34 rows.
				if (frameIndex >= sequence.length) {
					running = false;
				}
			}
		} 
		catch (Exception ex) {
		}
		finally
		{
			stopThread();
			// Runs even after an interrupt or error, also when loadBackgroundImages never ran.
			releaseResources();
			BF_MIDlet.displayManager.start(); // 显示加载画面并启动帧循环
		}
	}

	/**
	 * 加载帧动画要用到的图片
	 * 
	 * @return boolean
	 */
	private boolean loadBackgroundImages() {
		try {
			if (background == null) {
				background = DebugLog.imageLoader.load(imagePath, "bg.png");
			}
			// Loads logo0 to logo5, so the type values in sequence index this array directly.
			if (logoImages == null) {
				logoImages = new Image[6];
				for (int i = 0; i < 6; i++) {
					logoImages[i] = DebugLog.imageLoader.load(imagePath, "logo"
							+ i + ".png");
				}
			}

			if (specialLogoA == null) {
				specialLogoA = DebugLog.imageLoader.load(imagePath, "logo51.png");
			}
			if (specialLogoB == null) {
				specialLogoB = DebugLog.imageLoader.load(imagePath, "logo52.png");
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 释放资源
	 */
	private void releaseResources() {
		soundAskImage = null;
		imagePath = null;
		logoImage = null;
		highlightLeftImage = null;
		highlightRightImage = null;
		buttonImage = null;
		background = null;

		for (int i = 0; logoImages != null && i < logoImages.length; i++) {
			logoImages[i] = null;
		}
		specialLogoA = null;
		specialLogoB = null;
		midiPlayer = null;

		soundAskImage = null;
		background = null;
		specialLogoA = null;
		specialLogoB = null;
		midiPlayer = null;

		// Copies the sound choice into BF_MIDlet.soundEnabled. If the prompt was never answered,
		// soundOn is still false and sound ends up disabled.
		BF_MIDlet.sound.stop();
		if (soundOn)
		{
			BF_MIDlet.soundEnabled = true;
		} 
		else
		{
			BF_MIDlet.soundEnabled = false;
		}
	}

}
