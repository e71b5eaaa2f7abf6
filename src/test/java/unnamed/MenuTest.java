/*
 * Tests the splash, the main menu and the menu's pages through the Game helper. Each test gets the
 * hosted MIDlet from boot or menu, presses keys, runs frames on the test's own clock and reads
 * private fields by reflection. Expected menu indices, states and progress values are taken
 * straight from those fields.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import com.bf.midlet.BF_MIDlet;

import org.junit.Test;

/** The splash, the main menu and its pages. */
public class MenuTest {
	@Test
	public void splashAnswerTurnsTheMusicOnAndHandsOnToTheMenu() throws Exception {
		boot();
		// boot answered the splash's music question with yes, so music was on by the time the menu
		// first showed.
		assertTrue(splashSoundOn);
	}

	@Test
	public void splashThatEndsBeforeItsImagesLoadStillHandsOnTheMusicAndTheMenu() throws Exception {
		menu(0);
		BF_MIDlet.soundEnabled = false;
		new LogoCanvas(240, 320); // a second splash shares the first one's flags and ends at once
		long end = System.currentTimeMillis() + 5000;
		// Within DisplayManager only start() sets thread, so a thread appearing means the second
		// splash has handed on. stopLoop then ends that thread so the test runs the frames again.
		while (manager.thread == null && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		assertNotNull(manager.thread);
		stopLoop();
		assertTrue(BF_MIDlet.soundEnabled);
		loaded();
		assertSame(manager.menuScreen, DisplayManager.current);
	}

	@Test
	public void menuWrapsAndSkipsContinueWithoutASave() throws Exception {
		MainMenuScreen menu = menu(0);
		assertEquals(0, num(menu, "menuIndex"));
		// Without a save, Continue at index 1 is skipped, so DOWN from 0 lands on 2. LEFT and then
		// UP end on the last item, 6, and '6' wraps forward to 0.
		press(DOWN);
		assertEquals(2, num(menu, "menuIndex"));
		press(LEFT);
		press(UP);
		assertEquals(6, num(menu, "menuIndex"));
		press('6');
		assertEquals(0, num(menu, "menuIndex"));
	}

	@Test
	public void cursorStartsOnContinueWithASave() throws Exception {
		MainMenuScreen menu = menu(3);
		assertEquals(1, num(menu, "menuIndex"));
		// With progress 3, Continue at index 1 can be chosen and the cursor opens on it.
		press(UP);
		press('8');
		assertEquals(1, num(menu, "menuIndex"));
	}

	@Test
	public void newGameWithoutASaveLoadsAndAsksForTheTutorial() throws Exception {
		menu(0);
		press(FIRE);
		assertTrue(DisplayManager.current instanceof LoadingScreen);
		assertEquals(2, LoadingScreen.mode);
		loaded();
		assertSame(manager.gameScreen, DisplayManager.current);
		assertEquals(1, num(manager.gameScreen, "menuState"));
	}

	@Test
	public void newGameWithASaveAsksFirstAndBackCancels() throws Exception {
		MainMenuScreen menu = menu(4);
		// UP moves from Continue to New Game. With a save, FIRE first asks (screenState 0). NO
		// leaves the progress of 4 as it was, while YES resets it to 0 before the game loads.
		press(UP);
		press(FIRE);
		assertEquals(0, num(menu, "screenState"));
		press(NO);
		assertEquals(-1, num(menu, "screenState"));
		assertEquals(4, GameConfig.getInstance().getProgress());
		press(FIRE);
		press(YES);
		loaded();
		assertSame(manager.gameScreen, DisplayManager.current);
		assertEquals(0, GameConfig.getInstance().getProgress());
	}

	@Test
	public void continueShowsTheSavedLevelsReadyScreenThenPlay() throws Exception {
		menu(3);
		press(FIRE);
		loaded();
		GemBoardScreen board = manager.gameScreen;
		assertEquals(3, num(board, "level"));
		assertEquals(1, num(board, "subState"));
		frames(45);
		assertEquals(2, num(board, "subState"));
	}

	@Test
	public void moreGamesRequestsTheInfoPageAndExits() throws Exception {
		menu(0);
		int exits = destroyed;
		requests.clear();
		// The item at index 2 is expected to record one platform request for the info URL and one
		// notifyDestroyed call.
		press(DOWN);
		press('5');
		assertEquals("[http://localhost/]", requests.toString());
		assertEquals(exits + 1, destroyed);
	}

	@Test
	public void helpAndAboutPagesShowTheirTextAndBackCloses() throws Exception {
		MainMenuScreen menu = menu(0);
		// Two DOWNs and FIRE open help (subState 3), and the shared text box then holds help text
		// with the expected opening. Two more DOWNs from there open the about page (subState 5),
		// which shows Strings.aboutText itself.
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(3, num(menu, "subState"));
		String help = (String) get(DebugLog.textBox, "text");
		assertTrue(help.startsWith("\u63a7\u5236\u952e"));
		press(NO);
		assertEquals(-1, num(menu, "subState"));
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(5, num(menu, "subState"));
		assertSame(Strings.aboutText, get(DebugLog.textBox, "text"));
		press(NO);
		assertEquals(-1, num(menu, "subState"));
	}

	@Test
	public void soundPageTurnsTheMusicOnAndOff() throws Exception {
		MainMenuScreen menu = menu(0);
		// Three UPs from 0 wrap to the sound item. NO clears soundEnabled and the next frame stops
		// the player, while YES turns both back on and closes the page.
		press(UP);
		press(UP);
		press(UP);
		press(FIRE);
		assertEquals(4, num(menu, "subState"));
		press(NO);
		frame();
		assertFalse(BF_MIDlet.soundEnabled);
		assertFalse(BF_MIDlet.sound.playing);
		press(FIRE);
		press(YES);
		frame();
		assertEquals(-1, num(menu, "subState"));
		assertTrue(BF_MIDlet.soundEnabled);
		assertTrue(BF_MIDlet.sound.playing);
	}

	@Test
	public void exitAsksThenTheLastScreenExitsOrRequestsTheInfoPage() throws Exception {
		MainMenuScreen menu = menu(0);
		int exits = destroyed;
		requests.clear();
		// UP wraps to Exit. NO on the question returns to screenState -1, and YES reaches the last
		// screen (3). On that screen NO only exits, while YES requests the info page and exits, so
		// destroyed rises by one each time.
		press(UP);
		press(FIRE);
		assertEquals(1, num(menu, "screenState"));
		press(NO);
		assertEquals(-1, num(menu, "screenState"));
		press(FIRE);
		press(YES);
		assertEquals(3, num(menu, "screenState"));
		press(NO);
		assertEquals(exits + 1, destroyed);
		assertTrue(requests.isEmpty());
		press(YES);
		assertEquals("[http://localhost/]", requests.toString());
		assertEquals(exits + 2, destroyed);
	}

	@Test
	public void key3ShowsTheAntiqueCollection() throws Exception {
		MainMenuScreen menu = menu(0);
		// Key '3' opens the collection view (screenState 2) over the given saved values, and NO
		// closes it.
		GameConfig.getInstance().setValues(new int[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 });
		press('3');
		assertEquals(2, num(menu, "screenState"));
		press(NO);
		assertEquals(-1, num(menu, "screenState"));
	}

	@Test
	public void loadingScreenStepsToExactlyOneHundredBeforeHandingOn() throws Exception {
		menu(0);
		// A second backToMenu starts a fresh load, and its LoadingScreen is kept so its percent
		// can be checked at exactly 100 once the menu returns.
		manager.backToMenu();
		LoadingScreen loading = (LoadingScreen) DisplayManager.current;
		loaded();
		assertEquals(100, num(loading, "percent"));
		assertSame(manager.menuScreen, DisplayManager.current);
	}
}
