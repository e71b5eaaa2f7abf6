/*
 * Draws outlined text: the string goes down in the first colour one pixel left, right, above and
 * below, and then in the second colour on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 描边文字
 */
public final class TextDrawer {
	/**
	 * 用第二种颜色绘制文字，第一种颜色描边
	 */
	public static void drawText(Graphics g, String text, int x, int y, int r1, int g1, int b1, int r2, int g2, int b2, int anchor) {
		g.setColor(r1, g1, b1);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(r2, g2, b2);
		g.drawString(text, x, y, anchor);
	}
}
