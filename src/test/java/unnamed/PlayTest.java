/*
 * Tests the tutorial, play on the fixed board, items, level changes, antiques and the pause menu.
 * Most tests begin from play(), which sets up level 1 with rows of kind (x / 2 + y) % 7, a seeded
 * Random and zeroed score and counts. They then press keys, run frames on the test clock, and read
 * or set private fields of GemBoardScreen by reflection.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import com.bf.midlet.BF_MIDlet;

import org.junit.Test;

/** The tutorial, play, items, levels, antiques and the pause menu. */
public class PlayTest {
	@Test
	public void tutorialPagesOnAndStartsTheLevelAtItsEnd() throws Exception {
		GemBoardScreen board = newGame();
		press(YES);
		int pages = 0;
		// Each YES turns one tutorial page while subState is 0. More than five pages pass before
		// subState becomes 1, the ready screen.
		while (num(board, "subState") == 0 && pages < 100) {
			press(YES);
			pages++;
		}
		assertTrue(pages > 5);
		assertEquals(1, num(board, "subState"));
	}

	@Test
	public void tutorialSkipGoesToTheReadyScreen() throws Exception {
		GemBoardScreen board = newGame();
		// The first YES accepts the tutorial and the second turns a page. NO then skips the rest,
		// going to the ready screen with the question closed (menuState -1).
		press(YES);
		press(YES);
		assertEquals(0, num(board, "subState"));
		press(NO);
		assertEquals(1, num(board, "subState"));
		assertEquals(-1, num(board, "menuState"));
	}

	@Test
	public void cursorWrapsAtTheEdges() throws Exception {
		GemBoardScreen board = play();
		// From (0, 0), UP and LEFT wrap to row 6 and column 7 of the 7-by-8 board. '8' and '6'
		// then wrap back to 0.
		press(UP);
		press(LEFT);
		assertEquals(6, num(board, "cursorRow"));
		assertEquals(7, num(board, "cursorCol"));
		press('8');
		press('6');
		assertEquals(0, num(board, "cursorRow"));
		assertEquals(0, num(board, "cursorCol"));
	}

	@Test
	public void gemUnderTheCursorIsSelectedAndAFlashPlaysOnceBackToIdle() throws Exception {
		GemBoardScreen board = play();
		int[][][] state = (int[][][]) get(board, "cellAnim");
		AnimatedSprite sprite = ((AnimatedSprite[][]) get(board, "cellSprites"))[3][3];
		// Cell 3,3 is set to state 2. The next frame marks the cursor cell 0,0 as state 1, and the
		// sprite at 3,3 moves to action 4 * 3 + 2. Four frames later that action has played once
		// and the cell returns to state 0 and action 4 * 3.
		state[3][3][0] = 2;
		frame();
		assertEquals(1, state[0][0][0]);
		assertEquals(4 * 3 + 2, num(sprite, "action"));
		frames(4);
		assertEquals(0, state[3][3][0]);
		assertEquals(4 * 3, num(sprite, "action"));
	}

	@Test
	public void swapIntoALineClearsScoresAndRefillsTheBoard() throws Exception {
		GemBoardScreen board = play();
		int[][][] grid = (int[][][]) get(board, "grid");
		set(board, "timeLeft", 50);
		set(board, "lastTick", clock);
		// Row 0 starts 0,0,1,1 and row 1 starts 1,1,2,2, so the swap makes 0,1,1,1 in row 0. The
		// expected results are three kind-1 gems, 30 points, 50 + 3 seconds and a count of 3 for
		// kind 1.
		swapColumnOneDown();
		assertEquals(30, num(board, "score"));
		assertEquals(53, num(board, "timeLeft"));
		assertEquals(3, ((int[]) get(board, "clearedPerKind"))[1]);
		// Up to 200 frames run, until no cell is empty (-1) and fields 3 to 6 of every cell are
		// back to 0.
		for (int i = 0; i < 200 && !settled(grid); i++) {
			frame();
		}
		assertTrue(settled(grid));
	}

	@Test
	public void luckyGemScoresTwentyAndTheTimeIsCapped() throws Exception {
		GemBoardScreen board = play();
		set(board, "bonusGem", 1);
		set(board, "timeLeft", 89);
		set(board, "lastTick", clock);
		swapColumnOneDown();
		// With bonusGem 1, the cleared kind is the lucky one, so three gems score 60. 89 + 3
		// seconds is held at 90.
		assertEquals(60, num(board, "score"));
		assertEquals(90, num(board, "timeLeft"));
	}

	@Test
	public void swapWithNoLineSwapsBack() throws Exception {
		GemBoardScreen board = play();
		int[][][] grid = (int[][][]) get(board, "grid");
		// Swapping (0, 0) with the cell below makes row 0 read 1,0,1,1 and row 1 read 0,1,2,2,
		// with no line. The gems show swapped at first and are back within 10 frames, with no
		// score.
		press(FIRE);
		press(DOWN);
		assertEquals(1, grid[0][0][0]);
		frames(10);
		assertEquals(0, grid[0][0][0]);
		assertEquals(1, grid[1][0][0]);
		assertEquals(0, num(board, "score"));
	}

	@Test
	public void aLineOfFourRaisesTheCoolBanner() throws Exception {
		GemBoardScreen board = play();
		int[][][] grid = (int[][][]) get(board, "grid");
		// With kind 1 over kind 0 in column 0, the swap makes row 0 read 1,1,1,1. Four gems give
		// 40 points and the praise banner.
		grid[0][0][0] = 1;
		grid[1][0][0] = 0;
		swapColumnOneDown();
		assertEquals(40, num(board, "score"));
		assertEquals(Boolean.TRUE, get(board, "praiseShown"));
	}

	@Test
	public void deadBoardIsReshuffled() throws Exception {
		GemBoardScreen board = play();
		int[][][] grid = (int[][][]) get(board, "grid");
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < 8; x++) {
				// (x + 2y) % 7 makes row neighbours differ by 1 and column neighbours by 2, so no
				// line of three exists. The test expects this board to be treated as dead and
				// changed on the next frame once shuffleLastTick is 0.
				grid[y][x][0] = (x + 2 * y) % 7;
			}
		}
		set(board, "shuffleLastTick", 0L);
		frame();
		int changed = 0;
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < 8; x++) {
				changed += grid[y][x][0] != (x + 2 * y) % 7 ? 1 : 0;
			}
		}
		assertTrue(changed > 0);
	}

	@Test
	public void hintMarksTheMovableGemsTwiceALevel() throws Exception {
		GemBoardScreen board = play();
		int[][] hints = (int[][]) get(board, "hintGrid");
		// On the fixed board the first hint marks 0,1 but not 0,0. After three presses hintsLeft
		// is 0.
		press('1');
		assertEquals(1, hints[0][1]);
		assertEquals(0, hints[0][0]);
		press('1');
		press('1');
		assertEquals(0, num(board, "hintsLeft"));
	}

	@Test
	public void bombClearsTheThreeByThreeAroundTheCursor() throws Exception {
		GemBoardScreen board = play();
		// DOWN and RIGHT put the cursor at (1, 1), so FIRE sets off a full 3×3 of nine cells and
		// leaves bombsLeft at 1.
		press(DOWN);
		press(RIGHT);
		press('3');
		assertEquals(Boolean.TRUE, get(board, "bombActive"));
		press(FIRE);
		assertEquals(9, marked(board));
		assertEquals(1, num(board, "bombsLeft"));
	}

	@Test
	public void bombAtTheCornerGoesOffAfterTenSecondsClippedToTheBoard() throws Exception {
		GemBoardScreen board = play();
		// A bomb armed at (0, 0) marks nothing for two frames. Once ten seconds of clock have
		// passed, it goes off clipped to the board, giving 2×2 = 4 cells.
		press('3');
		frames(2);
		assertEquals(0, marked(board));
		clock += 10000;
		frame();
		assertEquals(4, marked(board));
	}

	@Test
	public void hourglassAddsTwentySecondsTwiceALevel() throws Exception {
		GemBoardScreen board = play();
		set(board, "timeLeft", 40);
		set(board, "lastTick", clock);
		press('9');
		assertEquals(60, num(board, "timeLeft"));
		press('9');
		press('9');
		assertEquals(80, num(board, "timeLeft"));
	}

	@Test
	public void clearingEveryKindMovesToTheNextLevelAndSavesIt() throws Exception {
		GemBoardScreen board = play();
		int[] cleared = (int[]) get(board, "clearedPerKind");
		// Setting every kind's count to 3 meets the goal of level 0 (screenState 3). After 41
		// frames level 1 waits on its ready screen and saved progress is 1.
		java.util.Arrays.fill(cleared, 3);
		frame();
		assertEquals(3, num(board, "screenState"));
		frames(41);
		assertEquals(1, num(board, "level"));
		assertEquals(1, num(board, "subState"));
		assertEquals(1, GameConfig.getInstance().getProgress());
	}

	@Test
	public void afterTheLastLevelTheFinalScreenShows() throws Exception {
		GemBoardScreen board = play();
		set(board, "level", 44);
		// Level 44 is the last when levels are counted from 0. Counts of 47 finish it, and the
		// final screen (screenState 5) follows.
		java.util.Arrays.fill((int[]) get(board, "clearedPerKind"), 47);
		frames(42);
		assertEquals(5, num(board, "screenState"));
	}

	@Test
	public void timeOutIsGameOverAndBackReturnsToTheMenu() throws Exception {
		GemBoardScreen board = play();
		set(board, "timeLeft", 1);
		set(board, "lastTick", clock - 1000);
		// timeLeft 1 with lastTick a second back runs out on this frame, giving game over
		// (screenState 4). NO then loads the menu.
		frame();
		assertEquals(4, num(board, "screenState"));
		press(NO);
		loaded();
		assertSame(manager.menuScreen, DisplayManager.current);
	}

	@Test
	public void antiqueDropsInOnAFifthLevelAndIsCollectedAtTheBottom() throws Exception {
		menu(5);
		press(FIRE);
		loaded();
		frames(45);
		GemBoardScreen board = manager.gameScreen;
		int[][][] grid = board(board);
		// Progress 5 starts on a fifth level. After ten seconds of clock an antique, kind 8,
		// appears in row 0. Moving it to row 6 by hand collects it into saved value 1 and sets
		// bonusPlaced.
		clock += 10000;
		frame();
		int column = -1;
		for (int x = 0; x < 8; x++) {
			column = grid[0][x][0] == 8 ? x : column;
		}
		assertTrue(column >= 0);
		grid[0][column][0] = 0;
		grid[6][column][0] = 8;
		frame();
		assertEquals(1, GameConfig.getInstance().getValues()[1]);
		assertEquals(Boolean.TRUE, get(board, "bonusPlaced"));
	}

	@Test
	public void pauseMenuContinuesShowsHelpSetsSoundAndGoesBackToTheMenu() throws Exception {
		GemBoardScreen board = play();
		// NO opens the pause menu (screenState 2), and FIRE on its first item resumes play (1).
		// hideNotify pauses again. The next items are help (subIndex 1), then sound, where NO
		// stops the music on the following frame, and then back to the menu, which YES confirms
		// through the loading screen.
		press(NO);
		assertEquals(2, num(board, "screenState"));
		press(FIRE);
		assertEquals(1, num(board, "screenState"));
		manager.hideNotify();
		assertEquals(2, num(board, "screenState"));
		press(DOWN);
		press(FIRE);
		assertEquals(1, num(board, "subIndex"));
		press(NO);
		press(DOWN);
		press(FIRE);
		press(NO);
		frame();
		assertFalse(BF_MIDlet.soundEnabled);
		assertFalse(BF_MIDlet.sound.playing);
		press(DOWN);
		press(FIRE);
		press(YES);
		assertTrue(DisplayManager.current instanceof LoadingScreen);
		loaded();
		assertSame(manager.menuScreen, DisplayManager.current);
	}

	private static boolean settled(int[][][] grid) {
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < 8; x++) {
				// A cell counts as settled only if it holds a kind rather than -1 and fields 3 to
				// 6 add up to 0.
				if (grid[y][x][0] == -1 || grid[y][x][3] + grid[y][x][4] + grid[y][x][5] + grid[y][x][6] != 0) {
					return false;
				}
			}
		}
		return true;
	}

	/** Swaps (0, 1) with (1, 1), which makes a line in row 0 of the fixed board. */
	private static void swapColumnOneDown() {
		press(RIGHT);
		press(FIRE);
		press(DOWN);
		// Six frames run after the two-key swap before callers read the score or the board.
		frames(6);
	}

	/** The cells marked for clearing or being cleared. */
	private static int marked(GemBoardScreen board) throws Exception {
		int[][][] marks = (int[][][]) get(board, "matchMarks");
		int count = 0;
		for (int y = 0; y < 7; y++) {
			for (int x = 0; x < 8; x++) {
				// A cell counts as marked when the first field of its matchMarks entry is
				// non-zero.
				count += marks[y][x][0] != 0 ? 1 : 0;
			}
		}
		return count;
	}
}
