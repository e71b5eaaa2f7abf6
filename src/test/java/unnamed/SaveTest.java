/*
 * Checks, through Game's static helpers, that GameConfig reloads progress and values from its
 * record store, that DisplayManager turns key codes into bits and shows a press for one frame, and
 * that ScrollText pages and wraps text.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The save, and the parts that every screen rests on: keys and the text box. */
public class SaveTest {
	@Test
	public void levelAndAntiquesAreReadBackFromTheStoreInANewRun() throws Exception {
		boot();
		GameConfig.getInstance().setProgress(7);
		GameConfig.getInstance().setValues(new int[] { 1, 0, 1, 0, 0, 0, 0, 0, 1 });
		((RecordStore) get(GameConfig.class, "recordStore")).closeRecordStore();
		set(GameConfig.class, "recordStore", null);
		set(GameConfig.class, "instance", null);
		// Closing the store and nulling both static fields first makes getInstance rebuild from
		// the stored records, not from memory.
		assertEquals(7, GameConfig.getInstance().getProgress());
		assertArrayEquals(new int[] { 1, 0, 1, 0, 0, 0, 0, 0, 1 }, GameConfig.getInstance().getValues());
	}

	@Test
	public void keyCodesBecomeTheirBits() {
		int[] codes = { 48, 51, 57, -1, -2, -3, -4, -5, -6, -7, 32768, 65536, 35 };
		// Code 35 maps to 0, while 32768 and 65536 come back as themselves.
		int[] bits = { 1, 8, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536, 32768, 65536, 0 };
		for (int i = 0; i < codes.length; i++) {
			assertEquals("key code " + codes[i], bits[i], DisplayManager.keyState(codes[i]));
		}
	}

	@Test
	public void aPressIsSeenForOneFrameAndConsumedOnce() throws Exception {
		menu(0);
		manager.keyPressed(YES);
		frame();
		assertTrue(DisplayManager.isKeyDown(32768));
		assertTrue(DisplayManager.wasPressed(32768));
		assertFalse(DisplayManager.wasPressed(32768));
		// With no new press, the next frame no longer reports the key as down.
		frame();
		assertFalse(DisplayManager.isKeyDown(32768));
	}

	@Test
	public void textBoxPagesDownToItsEndAndANewTextStartsAtTheTop() throws Exception {
		boot();
		Graphics g = Image.createImage(240, 320).getGraphics();
		ScrollText box = new ScrollText();
		String text = "1*2*3*4*5*6*7";
		int lineHeight = g.getFont().getHeight() + 2;
		box.drawText(g, text, 0, 0, 200, lineHeight * 3, 2, 0);
		// With three lines visible, each downward scroll moves topLine by three, from 0 to 3 to 6,
		// and returns true only once the end is reached.
		assertFalse(box.scroll(0, 1));
		assertFalse(box.scroll(0, 1));
		assertEquals(6, num(box, "topLine"));
		assertTrue(box.scroll(0, 1));
		box.scroll(0, -1);
		assertEquals(3, num(box, "topLine"));
		// Redrawing the same text keeps topLine, while an empty text resets it to 0.
		box.drawText(g, text, 0, 0, 200, lineHeight * 3, 2, 0);
		assertEquals(3, num(box, "topLine"));
		box.drawText(g, "", 0, 0, 200, lineHeight * 3, 2, 0);
		assertEquals(0, num(box, "topLine"));
	}

	@Test
	public void textBoxWrapsByCharactersToTheWidth() throws Exception {
		boot();
		Graphics g = Image.createImage(240, 320).getGraphics();
		ScrollText box = new ScrollText();
		int w = g.getFont().charWidth('M');
		// A width of two 'M's splits "MMMMM" into three lines, and "MM" after the '*' adds a
		// fourth.
		box.drawText(g, "MMMMM*MM", 0, 0, w * 2, 1000, 0, 0);
		assertEquals(4, num(box, "lineCount"));
	}
}
