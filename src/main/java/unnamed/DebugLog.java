/*
 * Holds shared helpers: console logging, image loading that turns any failure into a
 * RuntimeException naming the path, one Random behind random(n), and filling the BaseScreen area
 * with black. imageLoader and textBox are single shared instances.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 日志、图片加载、随机数等公用工具
 */
public final class DebugLog {
	public static final DebugLog imageLoader = new DebugLog(); // 图片加载器
	public static final ScrollText textBox = new ScrollText(); // 公用文本框
	private static final Random rand = new Random();

	public static void log(String message) {
		System.out.println(message);
	}

	/**
	 * 加载图片，失败时抛出运行时异常
	 */
	public final Image load(String path, String name) {
		try {
			return Image.createImage(path + name);
		} catch (Exception ex) {
			throw new RuntimeException("image " + path + name + ": " + ex);
		}
	}

	/**
	 * 0到n-1的随机数
	 */
	public static int random(int n) {
		// nextInt(n) returns 0 to n-1 and throws when n is not positive.
		return rand.nextInt(n);
	}

	/**
	 * 清屏
	 */
	public static void drawBackground(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
	}
}
