/*
 * Plays frame animations read from a text resource. The constructor parses every run of digits
 * into integers, one int array per line that holds digits. The first line gives the cell width and
 * height, and each later line lists the cell numbers of one action. setFrame picks the action,
 * nextFrame steps through it on the shared DisplayManager.currentTime clock, and paint draws the
 * current cell centred through ImageDrawer.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 逐帧动画精灵。数据文件第一行为格子宽、高，其后每行为一个动作所用的格子序号
 */
public final class AnimatedSprite {
	private Image image;
	private int cellWidth;
	private int cellHeight;
	private int[][] actions; // 每个动作的格子序号
	private int action; // 当前动作
	private int frame; // 当前动作中的帧
	private int interval; // 帧间隔(ms)
	private long lastTime;

	public AnimatedSprite(String file, Image image) {
		this.image = image;
		Vector lines = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream(file);
			StringBuffer data = new StringBuffer();
			int c;
			while ((c = in.read()) != -1) {
				data.append((char) c);
			}
			in.close();
			Vector numbers = new Vector();
			int value = -1;
			// The loop runs one position past the end and reads it as '\n', so a last line without
			// a newline still ends its number and its line. Any non-digit separates numbers:
			// "24,24\n0 1 2" gives {24, 24} and then {0, 1, 2}.
			for (int i = 0; i <= data.length(); i++) {
				char ch = i < data.length() ? data.charAt(i) : '\n';
				if (ch >= '0' && ch <= '9') {
					value = (value < 0 ? 0 : value * 10) + ch - '0';
					continue;
				}
				if (value >= 0) {
					numbers.addElement(new Integer(value));
					value = -1;
				}
				// A line holding no digits adds nothing, so blank lines never become empty
				// actions.
				if (ch == '\n' && numbers.size() > 0) {
					int[] line = new int[numbers.size()];
					for (int j = 0; j < line.length; j++) {
						line[j] = ((Integer) numbers.elementAt(j)).intValue();
					}
					lines.addElement(line);
					numbers.removeAllElements();
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException("sprite " + file + ": " + ex);
		}
		int[] size = (int[]) lines.elementAt(0);
		cellWidth = size[0];
		cellHeight = size[1];
		actions = new int[lines.size() - 1][];
		for (int i = 0; i < actions.length; i++) {
			actions[i] = (int[]) lines.elementAt(i + 1);
		}
	}

	public final void setInterval(int ms) {
		interval = ms;
	}

	/**
	 * 选择动作；动作不变时保留当前帧
	 */
	public final void setFrame(int action) {
		if (this.action != action) {
			this.action = action;
			frame = 0;
		}
	}

	public final int frameCount() {
		return actions[action].length;
	}

	public final int currentFrame() {
		return frame;
	}

	/**
	 * 间隔时间到后播放当前动作的下一帧
	 */
	public final void nextFrame() {
		if (DisplayManager.currentTime - lastTime >= interval) {
			lastTime = DisplayManager.currentTime;
			// After the last cell the frame wraps to 0. lastTime takes the current frame's time
			// rather than lastTime plus interval, so any lateness is not made up.
			frame = (frame + 1) % actions[action].length;
		}
	}

	/**
	 * 以(x, y)为中心绘制当前帧
	 */
	public final void paint(Graphics g, int x, int y) {
		ImageDrawer.drawImage(g, image, x, y, actions[action][frame], cellWidth, cellHeight);
	}
}
