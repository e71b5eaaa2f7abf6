/*
 * Wraps the Graphics drawing calls used by the game. Besides plain and transformed whole-image
 * drawing, it cuts one cell out of a sprite sheet and builds numbers from a strip of ten
 * equal-width digit images. All regions use TRANS_NONE except the transformed call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 图片绘制工具
 */
public final class ImageDrawer {
	public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor);
	}

	/**
	 * @param transform
	 *            Sprite.TRANS_*
	 */
	public static void drawImage(Graphics g, Image img, int x, int y, int anchor, int transform) {
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	/**
	 * 以(x, y)为中心绘制第frame格，格子w×h从左到右、逐行排列
	 */
	public static void drawImage(Graphics g, Image img, int x, int y, int frame, int w, int h) {
		// Cells run left to right and then down by rows: on a 96-wide sheet with w = 32 there are
		// 3 columns, so frame 4 is read from (32, h).
		int cols = img.getWidth() / w;
		g.drawRegion(img, frame % cols * w, frame / cols * h, w, h, Sprite.TRANS_NONE, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	public static void drawNumber(Graphics g, Image img, int n, int x, int y, int gap) {
		drawNumber(g, img, n, x, y, 1, gap);
	}

	/**
	 * 用0-9十个数字的图片绘制n，至少digits位，gap为数字间额外的间距
	 */
	public static void drawNumber(Graphics g, Image img, int n, int x, int y, int digits, int gap) {
		// Zeros are added on the left until the text has digits characters, so n = 7 with digits =
		// 3 draws 007. Each digit is a cell one tenth of the image width.
		StringBuffer number = new StringBuffer(String.valueOf(n));
		while (number.length() < digits) {
			number.insert(0, '0');
		}
		int w = img.getWidth() / 10;
		int h = img.getHeight();
		for (int i = 0; i < number.length(); i++) {
			g.drawRegion(img, (number.charAt(i) - '0') * w, 0, w, h, Sprite.TRANS_NONE, x + i * (w + gap), y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
