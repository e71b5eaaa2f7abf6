package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * UI界面的基本类
 */
public abstract class BaseScreen {
	/**
	 * Read once when the class loads; later screen size changes are not picked up.
	 */
	public static final int screenWidth = DisplayManager.screenWidth(); // 屏幕宽度
	public static final int screenHeight = DisplayManager.screenHeight(); // 屏幕高度

	/**
	 * to display
	 */
	public void show() {
		DisplayManager.setCurrent(this);
		repaint();
	}

	public void hide() {
	}

	public abstract void update();

	public abstract void pause();

	/**
	 * repaint
	 */
	public final void repaint() {
		// Draws into the shared display buffer and flushes right away, so it runs on the caller's
		// thread.
		Graphics g = DisplayManager.graphics();
		draw(g);
		DisplayManager.flush();
	}

	/**
	 * Draws the screen on a graphics handler.
	 * 
	 * @param g
	 *            Graphics
	 */
	public abstract void draw(Graphics g);

	/**
	 * isKeyDown
	 * 
	 * @param button
	 *            int
	 * @return boolean
	 */
	public static boolean isKeyDown(int button) {
		return DisplayManager.isKeyDown(button);
	}

}
