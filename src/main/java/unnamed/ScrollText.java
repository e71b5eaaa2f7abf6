/*
 * Lays out and pages wrapped text. Every drawText call lays the text out again character by
 * character, breaking at '*' or before a character that would pass width w. It draws only the page
 * that starts at topLine and records the page size and total line count. scroll uses those two
 * values to move by whole pages.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 按字符自动换行的滚动文本框，'*'另起一行
 */
public final class ScrollText {
	private String text; // 上次绘制的文本
	private int topLine; // 第一行显示的行号
	private int pageLines; // 一页能显示的行数
	private int lineCount; // 总行数

	/**
	 * @param lineGap
	 *            行间距
	 * @param charGap
	 *            字间距
	 */
	public final void drawText(Graphics g, String text, int x, int y, int w, int h, int lineGap, int charGap) {
		// 换了文本则从头显示
		if (!text.equals(this.text)) {
			this.text = text;
			topLine = 0;
		}
		Font font = g.getFont();
		int lineHeight = font.getHeight() + lineGap;
		pageLines = Math.max(1, h / lineHeight);
		int line = 0;
		int cx = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int cw = font.charWidth(c);
			// The cx > 0 test keeps a line from starting empty, so a character wider than w is
			// still drawn alone on its line.
			if (c == '*' || (cx > 0 && cx + cw > w)) {
				line++;
				cx = 0;
				if (c == '*') {
					continue;
				}
			}
			if (line >= topLine && line < topLine + pageLines) {
				g.drawChar(c, x + cx, y + (line - topLine) * lineHeight, Graphics.TOP | Graphics.LEFT);
			}
			cx += cw + charGap;
		}
		lineCount = line + 1;
	}

	/**
	 * 向下(dy > 0)或向上翻页
	 * 
	 * @return 已显示到末尾时仍要向下翻页，返回true
	 */
	public final boolean scroll(int dx, int dy) {
		if (dy > 0 && topLine + pageLines >= lineCount) {
			return true;
		}
		// dy counts pages and the result is clamped at 0: from topLine 3 with pageLines 5, dy = -1
		// gives 0.
		topLine = Math.max(0, topLine + dy * pageLines);
		return false;
	}
}
