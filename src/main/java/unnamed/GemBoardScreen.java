/*
 * Runs one match-3 gem puzzle screen: an 8-column, 7-row board of gems, a per-level countdown,
 * three kinds of item, and the menus and splash screens around them. update() turns key presses
 * into cursor moves, swaps, item use and menu choices. pause() runs the board rules: it looks for
 * lines of three, swaps back a move that made no line, reshuffles a dead board, drops the level's
 * bonus item, spends time and ends the level, and moves gems down one row at a time. draw() paints
 * everything and also moves the animations forward, so the slide offsets, the clearing of marked
 * cells, scoring and bomb blasts only advance as frames are drawn. The grid, matchMarks and swap
 * fields are shared by all three, and loadResources() must have run before draw() because every
 * cell is painted through a sprite that it creates.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Three ints drive the screen. screenState is 1 while playing, 2 in the pause menu, 3 during the
 * level-clear splash, 4 when time runs out and 5 after the last level. subState applies inside
 * state 1: 0 shows the tutorial text, 1 the ready splash and 2 live play. menuState is -1 with no
 * prompt, 0 for the return-to-menu prompt and 1 for the tutorial prompt. All images are static, so
 * every instance shares them and release() clears them for all.
 */
public final class GemBoardScreen extends BaseScreen {
	/**
	 * Offset that centres the display manager's width and height inside the real screen. Every
	 * board, HUD and menu position below is measured from it.
	 */
	private int originX;
	private int originY;
	/**
	 * Each file-name array is paired with an Image array of the same length. loadResources() fills
	 * the slots that are null, and release() empties them again. resetLevel() picks one background
	 * logo per level by index.
	 */
	private static final String bgLogoFiles[] = {
		"gamebglogo_0.png", "gamebglogo_1.png", "gamebglogo_2.png"
	};
	private static Image bgLogoImages[] = new Image[GemBoardScreen.bgLogoFiles.length];
	/**
	 * scheduleImages[0] is the time bar that drawHud clips, [1] is drawn centred above it, and [2]
	 * is a sheet of spinner frames drawn where the bar is cut off.
	 */
	private static final String scheduleFiles[] = {
		"schedule_0.png", "schedule_1.png", "schedule_3.png"
	};
	private static Image scheduleImages[] = new Image[GemBoardScreen.scheduleFiles.length];
	/**
	 * drawHud alternates scoreImages[0] and [1] while the shown score is counting up, and always
	 * draws [2] beside the number.
	 */
	private static final String scoreFiles[] = {
		"score_0.png", "score_1.png", "score_2.png"
	};
	private static Image scoreImages[] = new Image[GemBoardScreen.scoreFiles.length];
	/**
	 * Folder prefixes that are handed, together with a file name, to DebugLog.imageLoader.load in
	 * loadResources().
	 */
	private String gamePath = "/pic/game/";
	private String menuPath = "/pic/menu/";	
	private String otherPath = "/pic/other/";
	private String effectPath = "/pic/effect/";
	private String spritePath = "/pic/spx/";
	private static Image gameBgImage;
	private static Image cursorImage;
	private static Image readyImage;
	private static Image go1Image;
	private static Image go2Image;
	/**
	 * Sheet of gem icons indexed by kind. The HUD uses it for the bonus-gem icon and for the goal
	 * row.
	 */
	private static Image gemsImage;
	private static Image pauseBgImage;
	private static Image pauseWordImage;
	private static Image teacherImage;
	private static Image game3Image;
	/**
	 * Sheet of clear-animation frames, indexed by the frame counter kept in matchMarks[r][c][1].
	 */
	private static Image boomsImage;
	/**
	 * Three digit fonts. [0] draws the score and the level on the ready splash. [1] draws the
	 * level, the goal count and the "10" shown over a clearing gem. [2] draws item counts,
	 * per-kind cleared counts and the bomb countdown.
	 */
	private static final String numberFiles[] = {
		"num_0.png", "num_1.png", "num_3.png"
	};
	private static Image numberImages[] = new Image[GemBoardScreen.numberFiles.length];
	private static Image layerImage;
	private static Image bwImage;
	private static Image menuBgImage;
	private static Image boomImage;
	private static Image boomTipImage;
	private static Image lookTipImage;
	/**
	 * Effect words: boomWord goes with a bomb blast, coolWord with the praise that follows 4
	 * cleared gems, and goodWord with the one that follows 7.
	 */
	private static final String boomWordFiles[] = {
		"boomWord_0.png", "boomWord_1.png", "boomWord_2.png"
	};
	private static Image boomWordImages[] = new Image[GemBoardScreen.boomWordFiles.length];
	private static final String coolWordFiles[] = {
		"coolWord_0.png", "coolWord_1.png"
	};
	private static Image coolWordImages[] = new Image[GemBoardScreen.coolWordFiles.length];
	private static final String goodWordFiles[] = {
		"goodWord_0.png", "goodWord_1.png"
	};
	private static Image goodWordImages[] = new Image[GemBoardScreen.goodWordFiles.length];
	/**
	 * Frames of the halo burst, drawn twice and mirrored around the blast cell.
	 */
	private static final String haloFiles[] = {
		"halo_0.png", "halo_1.png", "halo_2.png"
	};
	private static Image haloImages[] = new Image[GemBoardScreen.haloFiles.length];
	
	/**
	 * antiqueImage holds the bonus-item frames, chosen by kind minus gemKinds. gemImage is the
	 * sheet behind every cell's AnimatedSprite.
	 */
	private static Image antiqueImage;
	private static Image gemImage;
	
	/**
	 * Values listed at the class comment. setScreen and setSubScreen write them and run the setup
	 * each state needs.
	 */
	private int screenState;
	private int subState;
	private int menuState;
	/**
	 * menuIndex is the highlighted pause entry, 0 to 3 with wrap-around. subIndex is -1 while the
	 * list is showing; otherwise it holds the entry that was opened.
	 */
	private int menuIndex;
	private int subIndex;
	// 当前的关卡
	private int level = 0;
	// 最大的关卡
	private int maxLevel = 45;
	
	/**
	 * score is the real total. shownScore climbs toward it one point per draw so the HUD counter
	 * rolls upward.
	 */
	private int score;
	private int shownScore;
	/**
	 * Base seconds per level. The real limit is startTime minus level, so level 0 gets 90 and
	 * level 44 gets 46. addTime also caps timeLeft at that value.
	 */
	private int startTime = 90;//用时
	private int timeLeft = startTime;
	/**
	 * One unit of time is taken whenever at least tickInterval ms have passed since lastTick.
	 */
	private int tickInterval = 1000;
	private long lastTick;
	/**
	 * Both counters count gems cleared since the last swap, because moveCursor zeroes them.
	 * matchCounter reaching matchTarget (4) starts the praise word, and comboCounter reaching
	 * comboTarget (7) starts the excellent word.
	 */
	private int comboCounter;
	private int comboTarget = 7;
	private int matchCounter;
	private int matchTarget = 4;
	/**
	 * matchedCount is rebuilt by drawHud as the number of kinds that have reached the level goal,
	 * and shownMatches copies it.
	 */
	private int shownMatches;
	private int matchedCount;
	/**
	 * bgIndex picks the logo for this level. bonusGem is one normal kind that scores 20 instead of
	 * 10 when cleared this level.
	 */
	private int bgIndex;
	private int bonusGem;
	
	/**
	 * Board size. The arrays are sized from these in the constructor, so changing them later
	 * breaks indexing.
	 */
	private int cols = 8;
	private int rows = 7;
	// 当前关开局所有宝石的颜色数量。
	private int gemKinds = 7;
	/**
	 * Pixel position of the top-left cell, set from originX and originY in the constructor.
	 */
	private int boardX = 0;
	private int boardY = 0;
	// [行][列]: 0 宝石种类(-1 为空), 1 x, 2 y,
	// 3 从下方移入的偏移量, 4 从上方落下的偏移量, 5 从右方移入的偏移量, 6 从左方移入的偏移量
    private int[][][] grid;
    /**
     * The cell pitch cellSize + cellGap = 23 px sets cell positions and is also the starting value
     * of every slide offset. At fallSpeed 8 an offset goes 23, 15, 7, 0, so each one-cell move
     * takes three drawn frames.
     */
    private int cellSize = 20;
    private int cellGap = 3;
    private int fallSpeed = 8;
    // [行][列]: 0 消除状态(1 待消除, 2 播放消除动画), 1 消除动画的帧
    private int[][][] matchMarks;
    /**
     * Per-cell time of the last clear-animation step. Each clear shows markFrames (5) frames of
     * markW by markH, spaced at least markInterval (100) ms apart.
     */
    private long[][] markTimes;
    private int markInterval = 100;
    private int markFrames = 5;
    private int markW = 45;
    private int markH = 45;
    /**
     * Cursor cell. The bomb is also aimed at this cell, and the bomb follows the cursor while
     * armed.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Cursor sprite frames of cursorSize px, stepping every cursorInterval ms through cursorFrames
     * frames.
     */
    private int cursorSize = 30;
    private int cursorFrame = 0;
    private int cursorFrames = 4;
    private int cursorInterval = 250;
    private long cursorLastTick;
    // 是否已选中宝石准备交换
    private boolean swapping;
    /**
     * Cursor frame held while a gem is selected for a swap.
     */
    private int swapFrame = 2;
    // 0 无交换, 1 已交换等待检查, 2 无法消除需要换回
    private int swapPending;
    // 交换的两个位置: 行, 列, 原宝石, 偏移量下标
    private int[][] swapPairs;
    /**
     * Set by isBoardSettled whenever it sees an empty or moving cell, and on entering play.
     * pause() scans for lines only when it is set and the board has settled, and then clears it.
     */
    private boolean needCheck;
    /**
     * Spinner at the end of the time bar: spinFrames frames of spinSize px, one step per
     * spinInterval ms.
     */
    private int spinSize = 40;
    private int spinFrame;
    private int spinFrames = 6;
    private long spinLastTick;
    private int spinInterval = 150;
    /**
     * Frame size used for menuBgImage on the game-over and all-levels-done screens.
     */
    private int exitW = 72;
    private int exitH = 36;
    /**
     * Frame size of one word in pauseWordImage. The pause list uses frames 4 to 7 for normal
     * entries and 0 to 3 for the highlighted one.
     */
    private int fontW = 61;
    private int fontH = 18;
    /**
     * Frame size used for the hint and bomb-area overlays drawn over cells.
     */
    private int numW = 20;
    private int numH = 20;
    // 没有可消除的宝石时重新打乱宝石的检查间隔
    private int shuffleInterval = 15000;
    /**
     * findMoves writes this on every call, so a hint also pushes back the next dead-board check by
     * up to 15 s.
     */
    private long shuffleLastTick;
    /**
     * Cleared-gem count per normal kind for the level. The level ends when every entry reaches
     * level + 3.
     */
    private int[] clearedPerKind;
    /**
     * Ping-pong frame order 0,1,2,3,2,1 shared by the hint and bomb overlays, stepped by animIdx
     * and bombAnimIdx.
     */
    private int[] animFrameTable = {0, 1, 2, 3, 2, 1};
    // 每关各道具的初始数量
    private int startItems = 2;
    // 提示道具的剩余数量
    private int hintsLeft = startItems;
    /**
     * A 1 marks a cell from which one swap would make a line of three. draw shows the marks until
     * hintDuration ms after lastHint and then zeroes them.
     */
    private int[][] hintGrid;
    /**
     * Step index into animFrameTable for hint overlays, moved at most once per animInterval ms in
     * draw.
     */
    private int animIdx;
    private int animInterval = 250;
    private int hintDuration = 3000;
    private long lastAnim;
    private long lastHint;
    // 定时雷的剩余数量
    private int bombsLeft = startItems;
    // 定时雷是否已放置
    private boolean bombActive;
    /**
     * Bomb overlay step index and timers. The blast fires once bombDuration ms have passed since
     * bombStart.
     */
    private int bombAnimIdx;
    private int bombInterval = 250;
    private int bombDuration = 10000;
    private long bombLast;
    private long bombStart;
    /**
     * Time items left this level. Each one adds 20 units through addTime.
     */
    private int hourglassesLeft = startItems;
    /**
     * One sprite per cell, created in loadResources. drawCell uses the sprite of the cell being
     * painted, so draw needs them all in place.
     */
    private AnimatedSprite[][] cellSprites;
    // 宝石随机闪光动画的间隔
    private int tipInterval = 3000;
    private long tipLast;
    private boolean tipReady;
    // 每个宝石的动画状态
    private int cellAnim[][][];
    /**
     * Bonus-item state for levels where level % 5 == 0. bonusStart starts the 10 s delay before
     * the item appears.
     */
    private boolean bonusActive;
    private int bonusDelay = 10000;
    private long bonusStart;
    /**
     * Kind of the dropped bonus item, or -1 before it has been dropped. Setting it once means each
     * level drops at most one item.
     */
    private int bonusTarget;
    private boolean bonusPlaced;
    /**
     * Praise word state: a shown flag, the start time of the current step and a step index.
     */
    private boolean praiseShown;
    private long praiseStart;
    /**
     * Parallel step tables: frame, x offset from screen centre and minimum ms per step. The word
     * slides in from -150 px, holds for four steps and slides out to +150, so a full pass lasts at
     * least 3×20 + 4×100 + 3×20 = 520 ms.
     */
    private int[] praiseFrames = {0, 0, 0, 1, 1, 1, 1, 0, 0, 0};
    private int[] praiseOffsets = {-150, -100, -50, 0, 0, 0, 0, 50, 100, 150};
    private int[] praiseTimes = {20, 20, 20, 100, 100, 100, 100, 20, 20, 20};
    private int praiseIdx;
    private boolean excellentShown;
    private long excellentStart;
    private int[] excellentFrames = {0, 0, 0, 1, 1, 1, 1, 0, 0, 0};
    private int[] excellentOffsets = {-150, -100, -50, 0, 0, 0, 0, 50, 100, 150};
    private int[] excellentTimes = {20, 20, 20, 100, 100, 100, 100, 20, 20, 20};
    private int excellentIdx;
    /**
     * Bomb word: it appears at the blast cell and then rises by 50 px per step.
     */
    private boolean flashShown;
    private long flashStart;
    private int[] flashFrames = {0, 1, 2, 2, 2, 2, 2};
    private int[] flashOffsets = {0, 0, 0, -50, -100, -150, -200};
    private int[] flashTimes = {100, 100, 10, 10, 10, 10, 10};
    private int flashIdx;
    /**
     * Screen position of the blast cell, captured when the bomb goes off.
     */
    private int flashX;
    private int flashY;
    /**
     * Halo burst at the blast cell: three frames of at least 100 ms each.
     */
    private boolean burstShown;
    private long burstStart;
    private int[] burstFrames = {0, 1, 2};
    private int[] burstTimes = {100, 100, 100};
    private int burstIdx;
    private int burstX;
    private int burstY;
    /**
     * A collected bonus item drawn slipping down 0 to 35 px over eight 10 ms steps at the cell it
     * left.
     */
    private boolean puffShown;
    private long puffStart;
    private int puffFrameCount = 8;
    private int[] puffOffsets = {0, 2, 5, 9, 14, 20, 27, 35};
    private int puffInterval = 10;
    private int puffIdx;
    private int puffCellX;
    private int puffCellY;
    private int puffCellKind;
    /**
     * Time the level-clear splash stays before the next level begins.
     */
    private int transitionDelay = 2000;
    private long transitionStart;
    /**
     * Time the ready splash stays before play begins.
     */
    private int tutorialDelay = 2000;
    private long tutorialStart;

    /**
     * New game from the first level. The progress store is reset to 0, and menuState 1 opens the
     * tutorial prompt before anything else.
     */
    public final void start() {
    	this.setScreen(1, true);
    	level = 0;
    	resetLevel();
    	GameConfig.getInstance().setProgress(level);
    	menuState = 1;
    }
    
    /**
     * Continues from the stored progress. advanceLevel adds one, so subtracting one first lands on
     * the stored level: stored 7 gives level 6, then 7.
     */
    public final void resume() {
    	level = GameConfig.getInstance().getProgress() - 1;
    	advanceLevel();
    }
    
    /**
     * Levels run from 0 to maxLevel - 1. Going past 44 shows the all-done screen instead of a new
     * board. Otherwise it shows the ready splash, saves progress and resets the board.
     */
    private void advanceLevel() {
    	// 关卡数 0 1 2 3 ... 44
    	level++;
    	if (level >= maxLevel) {
			setScreen(5, true);
			return;
		}
    	this.setScreen(1, true);
    	this.setSubScreen(1, true);
        GameConfig.getInstance().setProgress(level);
        resetLevel();
	}
    /**
     * With reset set, state 2 reopens the pause list at its first entry with no page open, and
     * state 3 starts the clear-splash timer. States 1, 4 and 5 need no setup.
     */
    private void setScreen(int screen, boolean reset) {
		this.screenState = screen;
		if (reset)
			switch (this.screenState) {
			case 1:
				return;
			case 2:
				this.menuIndex = 0;
				this.subIndex = -1;
				return;
			case 3:
				this.transitionStart = DisplayManager.currentTime;
				return;
			}
	}
	/**
	 * State 1 starts the ready-splash timer. State 2 sets needCheck so that the first settled
	 * board is scanned for lines.
	 */
	private void setSubScreen(int screen, boolean reset) {
		this.subState = screen;
		switch (this.subState) {
		case 0:
			return;
		case 1:
			this.tutorialStart = DisplayManager.currentTime;
			return;
		case 2:
			this.needCheck = true;
			return;
		}
	}

	/**
	 * Resets per-level state. Called by start() and advanceLevel().
	 */
	private void resetLevel() {
		this.menuState = -1;
		bgIndex = DebugLog.random(GemBoardScreen.bgLogoFiles.length);
		bonusGem = DebugLog.random(gemKinds);
		cursorCol = 0;
		cursorRow = 0;
		// 初始化计时器的值。  //每个等级缩短一秒
		this.timeLeft = startTime - level;
		score = 0;
		// 初始化宝石颜色的统计
		for (int i = 0; i < clearedPerKind.length; i++) {
			clearedPerKind[i] = 0;
		}
		// Every cell starts empty, so the refill step in pause() drops a fresh board in from row
		// 0.
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				grid[i][j][0] = -1;
			}
		}
		// Item stocks go back to startItems (2) each level, and no carry-over is kept.
		hintsLeft = startItems;
		bombsLeft = startItems;
		hourglassesLeft = startItems;
		comboCounter = 0;
		matchCounter = 0;
		shownMatches = 0;
		matchedCount = 0;
		// Levels 0, 5, …, 40 have a bonus item, and level / 5 (0 to 8) picks both its kind and the
		// GameConfig slot that records it.
		bonusTarget = -1;
		 if (level % 5 == 0) {
            bonusActive = true;
            bonusPlaced = false;
            bonusStart = DisplayManager.currentTime;
        } else {
            bonusActive = false;
        }
	}
	/**
	 * Sizes every board array from rows, cols and gemKinds and gives each cell its fixed pixel
	 * position. Only kind and slide offsets change after this.
	 */
	public GemBoardScreen() {
		grid = new int[rows][cols][7];
		matchMarks = new int[rows][cols][2];
		markTimes = new long[rows][cols];
		swapPairs = new int[2][4];
		clearedPerKind = new int[gemKinds];
		hintGrid = new int[rows][cols];
		cellSprites = new AnimatedSprite[rows][cols];
		cellAnim = new int[rows][cols][1];
		praiseFrames = new int[]{0, 0, 0, 1, 1, 1, 1, 0, 0, 0};
		praiseOffsets = new int[]{-150, -100, -50, 0, 0, 0, 0, 50, 100, 150};
		praiseTimes = new int[]{20, 20, 20, 100, 100, 100, 100, 20, 20, 20};
		excellentShown = false;
		excellentFrames = new int[]{0, 0, 0, 1, 1, 1, 1, 0, 0, 0};
		excellentOffsets = new int[]{-150, -100, -50, 0, 0, 0, 0, 50, 100, 150};
		excellentTimes = new int[]{20, 20, 20, 100, 100, 100, 100, 20, 20, 20};
		flashShown = false;
		flashFrames = new int[]{0, 1, 2, 2, 2, 2, 2};
		flashOffsets = new int[]{0, 0, 0, -50, -100, -150, -200};
		flashTimes = new int[]{100, 100,10,10,10,10,10 };
		burstShown = false;
		burstFrames = new int[]{0, 1, 2};
		burstTimes = new int[]{100, 100, 100};
		puffShown = false;
		puffFrameCount = 8;
		puffOffsets = new int[]{0, 2, 5, 9, 14, 20, 27, 35};
		puffInterval = 10;
		transitionDelay = 2000;
		tutorialDelay = 2000;

        // Centres the design area. For example, a 240-wide screen with a 176-wide design area
        // gives originX 32.
        originX = (BaseScreen.screenWidth - BF_MIDlet.displayManager.width) / 2;
        originY = (BaseScreen.screenHeight - BF_MIDlet.displayManager.height) / 2;
        boardX = originX + 29;
        boardY = originY + 159;

        // Cell pixel positions: column j sits at boardX + 23·j and row i at boardY + 23·i, so row
        // 1, column 2 is at (boardX + 46, boardY + 23).
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                grid[i][j][0] = -1; // 无宝石
                grid[i][j][1] = boardX + j * (cellSize + cellGap);
                grid[i][j][2] = boardY + i * (cellSize + cellGap);
            }
        }
	}
	
	/**
	 * Handles one key press per call, checked in a fixed order. An open prompt (menuState 0 or 1)
	 * takes every key, and otherwise the screen and sub-state decide. Each branch returns after
	 * its first action, so two keys cannot act in the same call.
	 */
	public final void update() {
		switch (this.menuState) {
		case 0:
			// Return-to-menu prompt: key 32768 leaves to the main menu, and key 65536 closes the
			// prompt and the pause page behind it.
			if (DisplayManager.isKeyDown(32768)) {
				BF_MIDlet.displayManager.backToMenu();
				this.menuState = -1;
				return;
			} else if (DisplayManager.isKeyDown(65536)) {
				this.subIndex = -1;
				this.menuState = -1;
				return;
			}
			break;
		case 1:
			// Tutorial prompt: key 32768 opens the tutorial text and key 65536 skips it to the
			// ready splash.
			if (DisplayManager.isKeyDown(32768)) {
				this.setSubScreen(0, true);//教程画面
				this.menuState = -1;
				return;
			} else if (DisplayManager.isKeyDown(65536)) {
				this.setSubScreen(1, true);
				this.menuState = -1;
				return;
			}
			break;
		default:
			switch (this.screenState) {
			case 1:
				switch (this.subState) {
				case 0:
					// Tutorial text: key 32768 scrolls it, and moves on to the ready splash when
					// textBox.scroll(0, 1) returns true. Key 65536 skips at once.
					if (DisplayManager.isKeyDown(32768)) {
						if (DebugLog.textBox.scroll(0, 1)) {
							this.setSubScreen(1, true);
						}
						return;
					} else if (DisplayManager.isKeyDown(65536)) {
						this.setSubScreen(1, true);
						return;
					}
					break;
				case 1:
					return;
				case 2:
					// Live play. Key 65536 opens the pause menu. Select is tested before the four
					// directions, and the directions before the three item keys.
					if (BaseScreen.isKeyDown(65536)) {
						this.setScreen(2, true);
						return;
					}
					else if (!BaseScreen.isKeyDown(16384) && !BaseScreen.isKeyDown(32)) {
						// Direction pairs go to moveCursor: 1024 or 4 goes up a row, 2048 or 256
						// down, 4096 or 16 left, and 8192 or 64 right.
						if (!BaseScreen.isKeyDown(1024) &&!BaseScreen.isKeyDown(4)) {
							if (!BaseScreen.isKeyDown(2048) && !BaseScreen.isKeyDown(256)) {
								if (!BaseScreen.isKeyDown(4096) && !BaseScreen.isKeyDown(16)) {
									if (!BaseScreen.isKeyDown(8192) && !BaseScreen.isKeyDown(64)) {
										// A hint is spent even when the board has no move.
										// findMoves(false) refills hintGrid, and lastHint starts
										// its 3 s display.
										if (BaseScreen.isKeyDown(2)) {
											if (hintsLeft > 0) {
												hintsLeft--;
												this.findMoves(false);
												lastHint = lastAnim = DisplayManager.currentTime;
											}
											return;
										} else if (BaseScreen.isKeyDown(8)) {
											// A bomb can only be armed on a settled board and when
											// none is already armed. Its 10 s fuse starts now.
											if (bombsLeft > 0 && !bombActive && isBoardSettled()) {
												bombsLeft--;
												bombActive = true;
												bombLast = bombStart = DisplayManager.currentTime;
											}
											return;
										} else if (BaseScreen.isKeyDown(512)) {
											// An hourglass adds 20, but addTime caps the total at
											// this level's limit, so at full time the item is used
											// up for nothing.
											if (hourglassesLeft > 0) {
												hourglassesLeft--;
												addTime(20);
											}
											return;
										}
									} else {
										moveCursor(8192);
										return;
									}
								} else {
									moveCursor(4096);
									return;
								}
							} else {
								moveCursor(2048);
								return;
							}
						} else {
							moveCursor(1024);
							return;
						}
					} else {
						// Select while a bomb is armed sets bombStart to 0. draw then sees the
						// fuse as expired and sets it off on the next frame.
						if (bombActive) {
							bombStart = 0;
							return;
						}
						// Select toggles selection. Selecting needs a settled board, but a
						// selected gem can always be deselected. The swap itself happens on the
						// next direction key.
						if (swapping || isBoardSettled()) {
							swapping = !swapping;
							// 宝石交换 
						}
						return;
					}
					break;
				}
				return;
			case 2:
				// Pause menu. Pages 0 and 3 take no keys here, because choosing them changes
				// screenState or menuState instead.
				switch (this.subIndex) {
				case 0:
					return;
				case 1:
					// Help page: key 65536 goes back to the list, and the up and down pairs scroll
					// the text.
					if (BaseScreen.isKeyDown(65536)) {
						this.subIndex = -1;
						return;
					} else if (!BaseScreen.isKeyDown(1024) && !BaseScreen.isKeyDown(4)) {
						if (!BaseScreen.isKeyDown(2048) && !BaseScreen.isKeyDown(256)) {
							break;
						}
						DebugLog.textBox.scroll(0, 1);
						return;
					} else {
						DebugLog.textBox.scroll(0, -1);
						return;
					}
				case 2:
					// Sound page: key 32768 turns sound on, key 65536 turns it off, and both
					// return to the list.
					if (BaseScreen.isKeyDown(32768)) {
                        BF_MIDlet.soundEnabled = true;
                        this.subIndex = -1;
                        return;
                    } else if (BaseScreen.isKeyDown(65536)) {
                        BF_MIDlet.soundEnabled = false;
                        this.subIndex = -1;
                        return;
                    } else {
                        break;
                    }
				case 3:
					return;
				default:
					// List: up and down move the highlight with wrap-around, and select opens the
					// highlighted entry.
					if (!BaseScreen.isKeyDown(16384) && !BaseScreen.isKeyDown(32)) {
						if (!BaseScreen.isKeyDown(1024) && !BaseScreen.isKeyDown(4)) {
							if (!BaseScreen.isKeyDown(2048) && !BaseScreen.isKeyDown(256)) {
								break;
							}
							moveMenuSelection(1);
							return;
						} else {
							moveMenuSelection(-1);
							return;
						}
					} else {
						// Entry 0 resumes play without resetting, entry 3 raises the
						// return-to-menu prompt, and entries 1 and 2 only open their page through
						// subIndex.
						this.subIndex = this.menuIndex;
						if (this.menuIndex == 0) {
							this.setScreen(1, false);
							return;
						} else if (this.menuIndex == 3) {
							this.menuState = 0;
							return;
						}
						return;
					}
				}
				break;
			case 3:
				return;
			case 4:
				// On the game-over and all-done screens only key 65536 does anything, and it
				// leaves to the main menu.
				if (BaseScreen.isKeyDown(65536)) {
                    BF_MIDlet.displayManager.backToMenu();
                    return;
                }
			break;
			case 5:
				if (BaseScreen.isKeyDown(65536)) {
                    BF_MIDlet.displayManager.backToMenu();
                    return;
                }
				break;
			}
			break;
		}
	}
	
	/**
	 * Wraps the pause selection over four entries: -1 becomes 3 and 4 becomes 0.
	 */
	private void moveMenuSelection(int direction) {
        menuIndex += direction;
        if (menuIndex < 0) {
            menuIndex = 3;
        }
        if (menuIndex > 3) {
            menuIndex = 0;
        }
    }
	
	/**
	 * True only when no cell is empty and none of the four slide offsets is non-zero. On the first
	 * cell that fails it also sets needCheck, which is how a finished fall or swap later starts a
	 * line scan.
	 */
	private boolean isBoardSettled() {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (grid[y][x][0] == -1 || grid[y][x][3] != 0 || grid[y][x][4] != 0 || grid[y][x][5] != 0 || grid[y][x][6] != 0) {
                    needCheck = true;
                    return false;
                }
            }
        }
        return true;
    }
	
	/**
	 * Moves the cursor one cell and wraps at the edges. If a gem was selected and the move stays
	 * on the board, it swaps the two gems' kinds, records both cells in swapPairs so pause() can
	 * undo the swap, and gives each gem a slide offset so it appears to start from its old place.
	 */
	private void moveCursor(int direction) {
        switch (direction) {
            // Going up from (3,2): the cursor becomes (2,2). swapPairs[0] holds (2,2), its old
            // kind and slot 3, and swapPairs[1] holds (3,2), its old kind and slot 4. The gem now
            // at (2,2) is drawn 23 px lower and slides up, and the one at (3,2) is drawn 23 px
            // higher and slides down.
            case 1024:
                cursorRow--;
                if (cursorRow >= 0) {
                    if (swapping) {
                        swapPending = 1;
                        swapPairs[0][0] = cursorRow;
                        swapPairs[0][1] = cursorCol;
                        swapPairs[0][2] = grid[cursorRow][cursorCol][0];
                        swapPairs[0][3] = 3;
                        swapPairs[1][0] = cursorRow + 1;
                        swapPairs[1][1] = cursorCol;
                        swapPairs[1][2] = grid[cursorRow + 1][cursorCol][0];
                        swapPairs[1][3] = 4;

                        int temp = grid[cursorRow][cursorCol][0];
                        grid[cursorRow][cursorCol][0] = grid[cursorRow + 1][cursorCol][0];
                        grid[cursorRow][cursorCol][3] = cellSize + cellGap;
                        grid[cursorRow + 1][cursorCol][0] = temp;
                        grid[cursorRow + 1][cursorCol][4] = cellSize + cellGap;

                        // A swap starts a new chain, so the praise counters start from zero.
                        matchCounter = 0;
                        comboCounter = 0;
                    }
                } else {
                    // Wrapping off the edge never swaps, even with a gem selected.
                    cursorRow = rows - 1;
                }
                break;

            case 2048:
                cursorRow++;
                if (cursorRow < rows) {
                    if (swapping) {
                        swapPending = 1;
                        swapPairs[0][0] = cursorRow;
                        swapPairs[0][1] = cursorCol;
                        swapPairs[0][2] = grid[cursorRow][cursorCol][0];
                        swapPairs[0][3] = 4;
                        swapPairs[1][0] = cursorRow - 1;
                        swapPairs[1][1] = cursorCol;
                        swapPairs[1][2] = grid[cursorRow - 1][cursorCol][0];
                        swapPairs[1][3] = 3;

                        int temp = grid[cursorRow][cursorCol][0];
                        grid[cursorRow][cursorCol][0] = grid[cursorRow - 1][cursorCol][0];
                        grid[cursorRow][cursorCol][4] = cellSize + cellGap;
                        grid[cursorRow - 1][cursorCol][0] = temp;
                        grid[cursorRow - 1][cursorCol][3] = cellSize + cellGap;

                        matchCounter = 0;
                        comboCounter = 0;
                    }
                } else {
                    cursorRow = 0;
                }
                break;

            case 4096:
                cursorCol--;
                if (cursorCol >= 0) {
                    if (swapping) {
                        swapPending = 1;
                        swapPairs[0][0] = cursorRow;
                        swapPairs[0][1] = cursorCol;
                        swapPairs[0][2] = grid[cursorRow][cursorCol][0];
                        swapPairs[0][3] = 5;
                        swapPairs[1][0] = cursorRow;
                        swapPairs[1][1] = cursorCol + 1;
                        swapPairs[1][2] = grid[cursorRow][cursorCol + 1][0];
                        swapPairs[1][3] = 6;

                        int temp = grid[cursorRow][cursorCol][0];
                        grid[cursorRow][cursorCol][0] = grid[cursorRow][cursorCol + 1][0];
                        grid[cursorRow][cursorCol][5] = cellSize + cellGap;
                        grid[cursorRow][cursorCol + 1][0] = temp;
                        grid[cursorRow][cursorCol + 1][6] = cellSize + cellGap;

                        matchCounter = 0;
                        comboCounter = 0;
                    }
                } else {
                    cursorCol = cols - 1;
                }
                break;

            case 8192:
                cursorCol++;
                if (cursorCol < cols) {
                    if (swapping) {
                        swapPending = 1;
                        swapPairs[0][0] = cursorRow;
                        swapPairs[0][1] = cursorCol;
                        swapPairs[0][2] = grid[cursorRow][cursorCol][0];
                        swapPairs[0][3] = 6;
                        swapPairs[1][0] = cursorRow;
                        swapPairs[1][1] = cursorCol - 1;
                        swapPairs[1][2] = grid[cursorRow][cursorCol - 1][0];
                        swapPairs[1][3] = 5;

                        int temp = grid[cursorRow][cursorCol][0];
                        grid[cursorRow][cursorCol][0] = grid[cursorRow][cursorCol - 1][0];
                        grid[cursorRow][cursorCol][6] = cellSize + cellGap;
                        grid[cursorRow][cursorCol - 1][0] = temp;
                        grid[cursorRow][cursorCol - 1][5] = cellSize + cellGap;

                        matchCounter = 0;
                        comboCounter = 0;
                    }
                } else {
                    cursorCol = 0;
                }
                break;

            default:
                break;
        }
        // Any direction key ends the selection, whether or not a swap happened.
        swapping = false;
    }
	
	/**
	 * Board rules for one step, despite the name. The sub-state 2 block runs only during live
	 * play. The refill after the inner switch runs in every sub-state of screen 1, which fills the
	 * board behind the tutorial and the ready splash.
	 */
	public final void pause() {
		switch (this.screenState) {
		case 1:
			switch (this.subState) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				final GemBoardScreen board = this;
                // Lines are only looked for on a settled board. Matching cells get mark 1, and
                // draw() removes them. Cells can be marked by both scans, and overlapping runs
                // such as five in a row mark every cell.
                if (isBoardSettled() && board.needCheck) {
                    board.needCheck = false;
                    for (int y = 0; y < board.rows; y++) {//横向3个同样的宝石放到矩阵里
                        for (int x = 0; x < board.cols - 2; x++) {
                            if (board.grid[y][x][0] == board.grid[y][x + 1][0] && board.grid[y][x + 1][0] == board.grid[y][x + 2][0]) {
                                board.matchMarks[y][x][0] = 1;
                                board.matchMarks[y][x + 1][0] = 1;
                                board.matchMarks[y][x + 2][0] = 1;
                                // Any line found while a swap is pending accepts the swap.
                                if (board.swapPending == 1) {
                                    board.swapPending = 0;
                                }
                            }
                        }
                    }

                    for (int y = 0; y < board.rows - 2; y++) { // 纵向3个同样的宝石放到矩阵里
                        for (int x = 0; x < board.cols; x++) {
                            if (board.grid[y][x][0] == board.grid[y + 1][x][0] && board.grid[y + 1][x][0] == board.grid[y + 2][x][0]) {
                                board.matchMarks[y][x][0] = 1;
                                board.matchMarks[y + 1][x][0] = 1;
                                board.matchMarks[y + 2][x][0] = 1;
                                if (board.swapPending == 1) {
                                    board.swapPending = 0;
                                }
                            }
                        }
                    }

                    // A pending swap that made no line here is marked for undoing below.
                    if (board.swapPending == 1) {
                        board.swapPending = 2;
                    }
                }
                //没有可消除的宝石时重新打乱
                // findMoves(true) returns true when no swap would make a match. It is checked at
                // most once per shuffleInterval (15 s). On a dead board, about one cell in three is
                // recoloured at random, and only normal gems are touched, so bonus items stay as
                // they are.
                if (DisplayManager.currentTime-shuffleLastTick >= shuffleInterval &&findMoves(true)
                    ) {
                	 for (int y = 0; y < rows; y++) {
                         for (int x = 0; x < cols; x++) {
                             if (DebugLog.random(3) != 0) {
                                 continue;
                             }
                             if (grid[y][x][0] >= 0 && grid[y][x][0] < gemKinds) {
                                 grid[y][x][0] = DebugLog.random(gemKinds);
                             }
                         }
                     }
                     needCheck = true;
                }
                 //关卡奖励
    	         if (bonusActive) {
    	             if (!bonusPlaced) {
    	                 for (int x = 0; x < cols; x++) {
    	                     // A bonus item that reaches the bottom row is collected, but not
    	                     // while a swap is pending. Its slot in GameConfig values is set to 1,
    	                     // the slide-away effect starts at its cell, and the cell empties so
    	                     // the refill drops gems into it.
    	                     if (grid[rows - 1][x][0] >= gemKinds && swapPending == 0) {
    	                    	 int[] values = GameConfig.getInstance().getValues();
    	                    	 values[level / 5] = 1;
    	                    	 GameConfig.getInstance().setValues(values);
    	                         int px = grid[rows - 1][x][1];
    	                         int py = grid[rows - 1][x][2];
    	                         int pk = grid[rows - 1][x][0];
    	                         if (!puffShown) {
    	                             puffShown = true;
    	                             puffCellX = px;
    	                             puffCellY = py;
    	                             puffCellKind = pk;
    	                             puffStart = DisplayManager.currentTime;
    	                         }
    	                         grid[rows - 1][x][0] = -1;
    	                         bonusPlaced = true;
    	                     }
    	                 }
    	             }
    	             // Ten seconds into a bonus level the item drops into a random top-row column,
    	             // replacing whatever was there. At level 10 its kind is 7 + 2 = 9, which
    	             // drawCell shows as antique frame 2.
    	             if (bonusTarget == -1 && DisplayManager.currentTime - bonusStart >= bonusDelay) {
    	                 bonusTarget = gemKinds + level / 5;
    	                 grid[0][DebugLog.random(cols)][0] = bonusTarget;
    	             }
    	         }
                 //无法消除时换回两个宝石
    	         // The swap-back restores both old kinds and reuses the offset slots saved in
    	         // moveCursor, so the gems visibly slide back.
    	         if (swapPending == 2) {
    	             swapPending = 0;
    	             grid[swapPairs[0][0]][swapPairs[0][1]][0] = swapPairs[0][2];
    	             grid[swapPairs[0][0]][swapPairs[0][1]][swapPairs[0][3]] = cellSize + cellGap;
    	             grid[swapPairs[1][0]][swapPairs[1][1]][0] = swapPairs[1][2];
    	             grid[swapPairs[1][0]][swapPairs[1][1]][swapPairs[1][3]] = cellSize + cellGap;
    	         }
                 //时间消耗，和判断结束
                // One second of play costs one unit of time. When it reaches 0, addTime switches
                // to the game-over screen.
                if (DisplayManager.currentTime - lastTick >= tickInterval) {
                	 lastTick = DisplayManager.currentTime;
                     addTime(-1);
     	        }
                // The level is won once every kind has been cleared at least level + 3 times. At
                // level 4 that means 7 of each of the 7 kinds.
                boolean roundEnded = true;
                for (int i = 0; i < clearedPerKind.length; i++) {
                    if (clearedPerKind[i] < level + 3) {
                        roundEnded = false;
                        break;
                    }
                }
                if(roundEnded){
               	 setScreen(3, true);
                }
                // Praise is tested first, so when both counters are over their target in one step
                // only the praise starts. Excellent waits for a later step.
                if (!praiseShown && matchCounter >= matchTarget) {
                    if (!praiseShown) {
                        praiseShown = true;
                        praiseStart = DisplayManager.currentTime;
                    }
                    matchCounter = 0;
                } else if (comboCounter >= comboTarget) {
                    if (!excellentShown) {
                        excellentShown = true;
                        excellentStart = DisplayManager.currentTime;
                    }
                    comboCounter = 0;
                }
                 //宝石随机闪光
     	         // This only arms tipReady. draw() uses it for one frame to let some random cells
     	         // flash, then clears it.
     	         if (!tipReady && DisplayManager.currentTime - tipLast >= tipInterval) {
     		     tipLast = DisplayManager.currentTime;
     	         tipReady = true;
     		     }
     			   break;
				}
				// Refill and gravity, going from the top row down. An empty top cell gets a random
				// kind that falls in from 23 px above. A lower empty cell takes the gem above it
				// once that gem has finished its own fall, and the cell above becomes empty. A gem
				// that moves here cannot move again until its offset reaches 0, so each gem drops
				// one row per three drawn frames.
				final GemBoardScreen board = this;//宝石的移动
                for (int y = 0; y < board.rows; y++) {
                    for (int x = 0; x < board.cols; x++) {
                        if (board.grid[y][x][0] == -1 && y == 0) {
                            board.grid[y][x][0] = DebugLog.random(board.gemKinds);
                            board.grid[y][x][4] = board.cellSize + board.cellGap;
                        } else if (board.grid[y][x][0] == -1 && y != 0 && board.grid[y - 1][x][0] != -1 && board.grid[y - 1][x][4] == 0) {
                            board.grid[y][x][0] = board.grid[y - 1][x][0];
                            board.grid[y][x][4] = board.cellSize + board.cellGap;
                            board.grid[y - 1][x][0] = -1;
                        } else if (board.grid[y][x][0] == -1 && y != 0 && board.grid[y - 1][x][0] == -1) {
                            continue;
                        }
                    }
                }
                break;
		}
	}
	
	/**
	 * Adds or removes time and keeps it within 0 to startTime - level. Reaching 0 switches to the
	 * game-over screen. At level 2, 85 + 20 becomes 88.
	 */
	private void addTime(int time) {
		timeLeft += time;
        if (timeLeft <= 0) {
            timeLeft = 0;
            setScreen(4, true);//游戏结束
        }
        if (timeLeft >= startTime - level) {
            timeLeft = startTime - level;
        }
	}
	
	// 返回 true 表示没有可以通过交换消除的宝石
	private boolean findMoves(boolean nohint) {
		// Tries every swap of each cell with each of its up to four neighbours and tests the whole
		// board with hasTriple, then swaps back so the grid ends as it started. Only slot 0 of
		// each cell is changed, so no offsets or animations are touched. When nohint is false, the
		// cells whose swap would make a line are marked in hintGrid.
		boolean noMoves = true;
        shuffleLastTick = DisplayManager.currentTime;
        for (int i = 0; i < rows; i++) {
            // 每一行，找出可以移动的宝石
        	int count = 0;
            for (int j = 0; j < cols; j++) {
                if (!nohint) {
                    hintGrid[i][j] = 0;
                }
                // Each neighbour is tried from both sides, so both cells of a working pair are
                // marked. The rows × cols × 4 swaps each cost a full-board scan.
                if (i - 1 >= 0) {
                    int temp = grid[i - 1][j][0];
                    grid[i - 1][j][0] = grid[i][j][0];
                    grid[i][j][0] = temp;
                    if (hasTriple(grid)) {
                        if (!nohint) {
                            hintGrid[i][j] = 1;
                        }
                        noMoves = false;
                    }
                    temp = grid[i - 1][j][0];
                    grid[i - 1][j][0] = grid[i][j][0];
                    grid[i][j][0] = temp;
                }
                if (j - 1 >= 0) {
                    int temp = grid[i][j - 1][0];
                    grid[i][j - 1][0] = grid[i][j][0];
                    grid[i][j][0] = temp;
                    if (hasTriple(grid)) {
                        if (!nohint) {
                            hintGrid[i][j] = 1;
                        }
                        noMoves = false;
                    }
                    temp = grid[i][j - 1][0];
                    grid[i][j - 1][0] = grid[i][j][0];
                    grid[i][j][0] = temp;
                }
                if (i + 1 < rows) {
                    int temp = grid[i + 1][j][0];
                    grid[i + 1][j][0] = grid[i][j][0];
                    grid[i][j][0] = temp;
                    if (hasTriple(grid)) {
                        if (!nohint) {
                            hintGrid[i][j] = 1;
                        }
                        noMoves = false;
                    }
                    temp = grid[i + 1][j][0];
                    grid[i + 1][j][0] = grid[i][j][0];
                    grid[i][j][0] = temp;
                }
                if (j + 1 < cols) {
                    int temp = grid[i][j + 1][0];
                    grid[i][j + 1][0] = grid[i][j][0];
                    grid[i][j][0] = temp;
                    if (hasTriple(grid)) {
                        if (!nohint) {
                            hintGrid[i][j] = 1;
                        }
                        noMoves = false;
                    }
                    temp = grid[i][j + 1][0];
                    grid[i][j + 1][0] = grid[i][j][0];
                    grid[i][j][0] = temp;
                }
            }
        }
		return noMoves;
	}
	
	/**
	 * Looks for any three equal kinds in a row or column by testing each interior cell against
	 * both neighbours on each axis. It stops at the first hit and compares only slot 0.
	 */
	private static boolean hasTriple(int[][][] board) {
        for (int y = 0; y < board.length; y++) {
            for (int x = 0; x < board[y].length; x++) {
                if (x > 0 && x < board[y].length - 1 && board[y][x][0] == board[y][x - 1][0] && board[y][x][0] == board[y][x + 1][0]) {
                    return true;
                }
                if (y > 0 && y < board.length - 1 && board[y][x][0] == board[y - 1][x][0] && board[y][x][0] == board[y + 1][x][0]) {
                    return true;
                }
            }
        }
        return false;
    }
    
	/**
	 * Paints one frame in layers: background, board cells, hint and clear overlays, bomb area,
	 * cursor, HUD, effect words, then splash screens and prompts on top. It also moves offsets,
	 * animation steps and effect timers forward, applies marked clears and scoring, and sets off
	 * an expired bomb.
	 */
	public final void draw(Graphics g) {
		DebugLog.drawBackground(g);
		ImageDrawer.drawImage(g, GemBoardScreen.bgLogoImages[this.bgIndex], this.originX, this.originY, 20);
		ImageDrawer.drawImage(g, GemBoardScreen.layerImage, this.originX + 40, this.originY + 75, 3);
		ImageDrawer.drawImage(g, GemBoardScreen.gameBgImage, this.originX, this.originY + BF_MIDlet.displayManager.height - GemBoardScreen.gameBgImage.getHeight(), 20);
		
		final Graphics graphics = g;
        final GemBoardScreen board = this;
        // Both overlay animations share animFrameTable but keep their own index and timer.
        if (DisplayManager.currentTime - board.lastAnim >= board.animInterval) {
            board.lastAnim = DisplayManager.currentTime;
            board.animIdx++;
            if (board.animIdx >= board.animFrameTable.length) {
                board.animIdx = 0;
            }
        }
        if (DisplayManager.currentTime - board.bombLast >= board.bombInterval) {
            board.bombLast = DisplayManager.currentTime;
            board.bombAnimIdx++;
            if (board.bombAnimIdx >= board.animFrameTable.length) {
                board.bombAnimIdx = 0;
            }
        }
        for (int y = 0; y < board.rows; y++) {
        	for (int x = 0; x < board.cols; x++) {
        		// At most one offset is applied per cell per frame, in the order fall, from-below,
        		// from-right and from-left. Each applied offset drops by fallSpeed and is clamped
        		// at 0.
        		if (board.grid[y][x][0] != -1 && board.grid[y][x][4] != 0) {
                    drawCell(graphics, board.grid[y][x][1], board.grid[y][x][2] - board.grid[y][x][4], board.grid[y][x][0], board.cellSize, board.cellSize, y, x);
                    board.grid[y][x][4] -= board.fallSpeed;
                    if (board.grid[y][x][4] < 0) {
                    	board.grid[y][x][4] = 0;
                    }
                } else if (board.grid[y][x][3] != 0) {
                	drawCell(graphics, board.grid[y][x][1], board.grid[y][x][2] + board.grid[y][x][3], board.grid[y][x][0], board.cellSize, board.cellSize, y, x);
                    board.grid[y][x][3] -= board.fallSpeed;
                    if (board.grid[y][x][3] < 0) {
                    	board.grid[y][x][3] = 0;
                    }
                } else if (board.grid[y][x][5] != 0) {
                	drawCell(graphics, board.grid[y][x][1] + board.grid[y][x][5], board.grid[y][x][2], board.grid[y][x][0], board.cellSize, board.cellSize, y, x);
                    board.grid[y][x][5] -= board.fallSpeed;
                    if (board.grid[y][x][5] < 0) {
                    	board.grid[y][x][5] = 0;
                    }
                } else if (board.grid[y][x][6] != 0) {
                	drawCell(graphics, board.grid[y][x][1] - board.grid[y][x][6], board.grid[y][x][2], board.grid[y][x][0], board.cellSize, board.cellSize, y, x);
                    board.grid[y][x][6] -= board.fallSpeed;
                    if (board.grid[y][x][6] < 0) {
                    	board.grid[y][x][6] = 0;
                    }
                } else if (board.grid[y][x][0] != -1 && board.grid[y][x][4] == 0) {
                	drawCell(graphics, board.grid[y][x][1], board.grid[y][x][2], board.grid[y][x][0], board.cellSize, board.cellSize, y, x);
                }
                // After hintDuration the hint marks are zeroed cell by cell, so a later
                // findMoves(false) starts clean.
                if (DisplayManager.currentTime - board.lastHint >= board.hintDuration) {
                    board.hintGrid[y][x] = 0;
                } else {
                	if (board.hintGrid[y][x] == 1) {
                        ImageDrawer.drawImage(graphics, GemBoardScreen.lookTipImage, board.grid[y][x][1], board.grid[y][x][2], board.animFrameTable[board.animIdx], board.numW, board.numH);
                    }
                }
                // A mark-1 cell holding a normal gem is scored here: 20 if it is the bonus gem, 10
                // otherwise. Each cleared gem also adds one second, counts toward its kind's goal
                // and the praise counters, empties the cell and starts the clear animation.
                if (board.matchMarks[y][x][0] == 1) {
                    if (board.grid[y][x][0] >= 0 && board.grid[y][x][0] < board.gemKinds) {
                        if (board.grid[y][x][0] == board.bonusGem) {
                            board.score += 20;
                        } else {
                            board.score += 10;
                        }
                        board.matchCounter++;
                        board.comboCounter++;
                        board.addTime(1);
                        board.clearedPerKind[board.grid[y][x][0]]++;
                        board.grid[y][x][0] = -1;
                        board.matchMarks[y][x][0] = 2;
                    }
                }
                // The clear animation steps one frame per markInterval, over five frames, and then
                // resets the mark to 0. The cell stays empty, so the refill fills it.
                if (board.matchMarks[y][x][0] == 2) {
                    ImageDrawer.drawImage(graphics, GemBoardScreen.boomsImage, board.grid[y][x][1], board.grid[y][x][2], board.matchMarks[y][x][1], board.markW, board.markH);
                    ImageDrawer.drawNumber(graphics, GemBoardScreen.numberImages[1], 10, board.grid[y][x][1] - board.cellSize / 2, board.grid[y][x][2] - board.cellSize / 2, 0);
                    if (DisplayManager.currentTime - board.markTimes[y][x] >= board.markInterval) {
                        board.markTimes[y][x] = DisplayManager.currentTime;
                        board.matchMarks[y][x][1]++;
                        if (board.matchMarks[y][x][1] >= board.markFrames) {
                        	board.matchMarks[y][x][1] = 0;
                        	board.matchMarks[y][x][0] = 0;
                        }
                    }
                }
                // While the fuse runs, the 3×3 block around the cursor gets the bomb overlay. The
                // nine tests cover every row and column difference from -1 to +1.
                if (DisplayManager.currentTime - board.bombStart < board.bombDuration) {
                    if (y + 1 == board.cursorRow && x + 1 == board.cursorCol
                            || y - 1 == board.cursorRow && x - 1 == board.cursorCol
                            || y == board.cursorRow && x == board.cursorCol
                            || y + 1 == board.cursorRow && x - 1 == board.cursorCol
                            || y == board.cursorRow && x + 1 == board.cursorCol
                            || y == board.cursorRow && x - 1 == board.cursorCol
                            || y + 1 == board.cursorRow && x == board.cursorCol
                            || y - 1 == board.cursorRow && x == board.cursorCol
                            || y - 1 == board.cursorRow && x + 1 == board.cursorCol) {
                        ImageDrawer.drawImage(graphics, GemBoardScreen.boomTipImage, board.grid[y][x][1], board.grid[y][x][2], board.animFrameTable[board.bombAnimIdx], board.numW, board.numH);
                    }
                } else if (board.bombActive) {
                    board.bombActive = false;
                    board.matchMarks[board.cursorRow][board.cursorCol][0] = 1;
                    int left = board.grid[board.cursorRow][board.cursorCol][1];
                    int top = board.grid[board.cursorRow][board.cursorCol][2];
                    if (!board.flashShown) {
                        board.flashShown = true;
                        board.flashX = left;
                        board.flashY = top;
                        board.flashStart = DisplayManager.currentTime;
                    }
                    int rightX = board.grid[board.cursorRow][board.cursorCol][1];
                    int rightY = board.grid[board.cursorRow][board.cursorCol][2];
                    if (!board.burstShown) {
                        board.burstShown = true;
                        board.burstX = rightX;
                        board.burstY = rightY;
                        board.burstStart = DisplayManager.currentTime;
                    }
                    if (board.cursorRow + 1 < board.rows && board.cursorCol + 1 < board.cols) {
                        board.matchMarks[board.cursorRow + 1][board.cursorCol + 1][0] = 1;
                    }
                    if (board.cursorRow - 1 >= 0 && board.cursorCol - 1 >= 0) {
                    	board.matchMarks[board.cursorRow - 1][board.cursorCol - 1][0] = 1;
                    }
                    if (board.cursorRow + 1 < board.rows && board.cursorCol - 1 >= 0) {
                    	board.matchMarks[board.cursorRow + 1][board.cursorCol - 1][0] = 1;
                    }
                    if (board.cursorRow - 1 >= 0 && board.cursorCol + 1 < board.cols) {
                    	board.matchMarks[board.cursorRow - 1][board.cursorCol + 1][0] = 1;
                    }
                    if (board.cursorCol + 1 < board.cols) {
                    	board.matchMarks[board.cursorRow][board.cursorCol + 1][0] = 1;
                    }
                    if (board.cursorCol - 1 >= 0) {
                    	board.matchMarks[board.cursorRow][board.cursorCol - 1][0] = 1;
                    }
                    if (board.cursorRow + 1 < board.rows) {
                    	board.matchMarks[board.cursorRow + 1][board.cursorCol][0] = 1;
                    }
                    if (board.cursorRow - 1 >= 0) {
                    	board.matchMarks[board.cursorRow - 1][board.cursorCol][0] = 1;
                    }
                }
            }
		}
        // tipReady lasts a single drawn frame, because drawCell reads it during the loop above.
        board.tipReady = false;
        if (bombActive) {
            ImageDrawer.drawImage(graphics, GemBoardScreen.boomImage, boardX + cursorCol * (cellSize + cellGap), boardY + cursorRow * (cellSize + cellGap), 3);
            // Whole seconds left on the fuse: with 3400 ms gone, (10000 − 3400) / 1000 = 6.
            ImageDrawer.drawNumber(graphics, GemBoardScreen.numberImages[2],
                    (int) ((bombDuration - (DisplayManager.currentTime - bombStart)) / 1000L),
                    boardX + cursorCol * (cellSize + cellGap) + 3, boardY + cursorRow * (cellSize + cellGap) + 1, 0);
            swapping = false;
        } else {
        	// While a gem is selected the cursor holds swapFrame. Otherwise it cycles through its
        	// four frames. The new frame shows on the next draw.
        	ImageDrawer.drawImage(graphics, GemBoardScreen.cursorImage, boardX + cursorCol * (cellSize + cellGap), boardY + cursorRow * (cellSize + cellGap), cursorFrame, cursorSize, cursorSize);
            if (swapping) {
            	cursorFrame = swapFrame;
            } else if (DisplayManager.currentTime - cursorLastTick >= cursorInterval) {
            	cursorLastTick = DisplayManager.currentTime;
            	cursorFrame++;
                if (cursorFrame >= cursorFrames) {
                	cursorFrame = 0;
                }
            }
        }
        this.drawHud(graphics);
        
        // Left and mirrored-right halves of the halo sit half an image width on either side of the
        // blast cell.
        if (burstShown) {
            ImageDrawer.drawImage(g, GemBoardScreen.haloImages[burstFrames[burstIdx]], burstX - GemBoardScreen.haloImages[burstFrames[burstIdx]].getWidth() / 2, burstY, 3);
            ImageDrawer.drawImage(g, GemBoardScreen.haloImages[burstFrames[burstIdx]], burstX + GemBoardScreen.haloImages[burstFrames[burstIdx]].getWidth() / 2, burstY, 3, Sprite.TRANS_MIRROR);
            if (DisplayManager.currentTime - burstStart >= burstTimes[burstIdx]) {
            	burstStart = DisplayManager.currentTime;
            	burstIdx++;
                if (burstIdx >= burstFrames.length) {
                	burstIdx = 0;
                	burstShown = false;
                }
            }
        }
       
        // While the bomb word shows, it cancels both praise words every frame, so they cannot play
        // over it.
        if (flashShown) {
        	praiseShown = false;
            excellentShown = false;
            ImageDrawer.drawImage(g, GemBoardScreen.boomWordImages[flashFrames[flashIdx]], flashX, flashY + flashOffsets[flashIdx], 3);
            if (DisplayManager.currentTime - flashStart >= flashTimes[flashIdx]) {
            	flashStart = DisplayManager.currentTime;
            	flashIdx++;
                if (flashIdx >= flashFrames.length) {
                	flashIdx = 0;
                	flashShown = false;
                }
            }
        }
        

        // When both words are up they get different anchors. 33 and 17 are the MIDP HCENTER|BOTTOM
        // and HCENTER|TOP combinations, so the two words are not anchored at the same edge.
        if (praiseShown) {
            int anchor = 3;
            if (excellentShown) {
                anchor = 33;
            }
            ImageDrawer.drawImage(g, GemBoardScreen.coolWordImages[praiseFrames[praiseIdx]],
                    BaseScreen.screenWidth / 2 + praiseOffsets[praiseIdx], BaseScreen.screenHeight / 2, anchor);
            // Each step lasts at least its table time, but at most one step advances per draw, so
            // at a low frame rate the slide takes longer.
            if (DisplayManager.currentTime - praiseStart >= praiseTimes[praiseIdx]) {
            	praiseStart = DisplayManager.currentTime;
            	praiseIdx++;
                if (praiseIdx >= praiseFrames.length) {
                	praiseIdx = 0;
                	praiseShown = false;
                }
            }
        }
       
        if (excellentShown) {
            int anchor = 3;
            if (praiseShown) {
                anchor = 17;
            }
            ImageDrawer.drawImage(g, GemBoardScreen.goodWordImages[excellentFrames[excellentIdx]],
                    BaseScreen.screenWidth / 2 + excellentOffsets[excellentIdx], BaseScreen.screenHeight / 2, anchor);
            if (DisplayManager.currentTime - excellentStart >= excellentTimes[excellentIdx]) {
            	excellentStart = DisplayManager.currentTime;
            	excellentIdx++;
                if (excellentIdx >= excellentFrames.length) {
                	excellentIdx = 0;
                	excellentShown = false;
                }
            }
        }
        // Row and column -1 are safe here only because the puff always holds a bonus kind, which
        // drawCell draws without indexing any per-cell arrays.
        if (puffShown) {
            drawCell(g, 
                puffCellX, puffCellY + puffOffsets[puffIdx], 
                puffCellKind, cellSize, cellSize, -1, -1);
            if (DisplayManager.currentTime - puffStart >= puffInterval) {
            	puffStart = DisplayManager.currentTime;
            	puffIdx++;
                if (puffIdx >= puffFrameCount) {
                	puffIdx = 0;
                	puffShown = false;
                }
            }
        }
        // Splash screens and menus are drawn over the board, which keeps being painted underneath.
        switch (this.screenState) {
        case 1:
            switch (this.subState) {
            //教程真正画面
            case 0: {
                drawBackground(g);
                ImageDrawer.drawImage(g, GemBoardScreen.teacherImage, originX, originY + BF_MIDlet.displayManager.height, 36);
                g.setColor(0, 0, 0);
                g.fillRect(originX + 5, originY + 130 + 100, 190, 62);
                g.setColor(100, 100, 100);
                g.drawRect(originX + 5, originY + 130 + 100, 190, 62);
                g.setColor(255, 255, 255);
                DebugLog.textBox.drawText(g, "嗨!你们好,我是艾琳娜,你们的新朋友!新的旅程就要开始了,在正式踏上旅程之前,让我们先来熟悉一下操作吧!*注意到游戏上方的绿色框条了么?那可是非常重要的,是我们的计时器.在游戏中我们要赶在时间用完之前完成所有的任务.*左上角的等级代表着我们当前所在的关卡.*右上角则是我们游戏中的计分栏,它时刻记录着我们的游戏得分.*注意到我们的任务栏了么?它提示每关需要完成的任务量,每完成一个任务,上面的宝石会变成彩色,呵呵!*接下来进入我们的宝石盘了,我们在宝石盘里找出相同的宝石并让它们三个相连或者跟多,连得越多,我们的得分也就越高哦.*看看我们宝石盘的右边,看到了么?那是帮助栏,为我们提供了三种道具,可别小看它们哦,关键时刻它们可能会帮你大忙哦!放大镜会提示我们目前宝石盘里可相互移动的宝石[1号键],定时雷,恩!这可是件号东西,相信你们也会非常的喜欢,它可以帮助我们一次消除获取更多的宝石,用起来也是十分的爽快,呵呵[3号键],最后一个是时间沙漏,补充时间用的,这可是救命的哦,不到万不得已,我想你们是不会乱用的[9号键].最后提醒大家的是这些道具的数目有限,望大家小心使用哦.*最右下角的是幸运宝石,它们每关都是不同的哦,这种宝石被消除后,我们的时间会提升,从而延长我们的游戏时间,挺不错的,呵呵!*好了,说了这么多,估计你们已经迫不及待了,好的,我们就出发吧!", 
                		originX + 8, originY + 133 + 100, 184, 56, 0, 0);
                TextDrawer.drawText(g, "下一步", 5, BaseScreen.screenHeight - 5, 0, 0, 0, 
                    255, 255, 255, 36);
                
                TextDrawer.drawText(g, "跳过", BaseScreen.screenWidth - 5, 
                    BaseScreen.screenHeight - 5, 0, 0, 0, 255, 255, 255, 40);
                break;
            }
            case 1: {	//开始游戏 准备好了的准备
                drawBackground(g);
                // The ready splash ends itself after tutorialDelay, which starts live play and its
                // first line scan.
                if (DisplayManager.currentTime - tutorialStart>= tutorialDelay) {
                    setSubScreen(2, true);
                }
                ImageDrawer.drawImage(g, GemBoardScreen.readyImage, 
                		BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 3);
                // Shows the level counting from 1, because level counts from 0.
                ImageDrawer.drawNumber(g, GemBoardScreen.numberImages[0], 
                    level + 1, 
                    BaseScreen.screenWidth / 2 - 13, BaseScreen.screenHeight / 2 - 8, 2, 1);
                break;
            }
            }
            break;
        case 2:
            this.paintMenu(g);
            break;
        case 3: {
	        drawBackground(g);
	        // The clear splash starts the next level after transitionDelay. advanceLevel may
	        // instead show the all-done screen.
	        if (DisplayManager.currentTime - transitionStart>= transitionDelay) {
	        	advanceLevel();
	        }
	        ImageDrawer.drawImage(g, GemBoardScreen.go1Image, 
				                    BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 3);
	        break;
        }
        case 4: {
        	drawBackground(g);
            ImageDrawer.drawImage(g, GemBoardScreen.game3Image, 
            						BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 3);
            ImageDrawer.drawImage(g, GemBoardScreen.menuBgImage, 
            						originX + BF_MIDlet.displayManager.width - exitW / 2, 
            						originY + BF_MIDlet.displayManager.height - exitH / 2, 
                					1, exitW, exitH);
            break;
        }
        case 5: {
            	drawBackground(g);
            	ImageDrawer.drawImage(g, GemBoardScreen.go2Image, 
						BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 3);
            	ImageDrawer.drawImage(g, GemBoardScreen.menuBgImage, 
						originX + BF_MIDlet.displayManager.width - exitW / 2, 
						originY + BF_MIDlet.displayManager.height - exitH / 2, 
						1, exitW, exitH);
            	break;
        }
        }
        // Both prompts share the dark backdrop and the two corner labels, and only the question
        // text differs.
        switch (this.menuState) {
        case 0:
        case 1:
        	DebugLog.drawBackground(g);
            TextDrawer.drawText(g, Strings.promptStrings[0], 5, BaseScreen.screenHeight - 5, 0, 0, 0, 255, 255, 255, 36); 
            TextDrawer.drawText(g, Strings.promptStrings[1], BaseScreen.screenWidth - 5, BaseScreen.screenHeight - 5, 0, 0, 0, 255, 255, 255, 40); 
            break;
        }
        switch (this.menuState) {
        case 0:
            TextDrawer.drawText(g, "返回主菜单?", BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2, 0, 0, 0, 255, 255, 255, 33);
            return;
        case 1:
            TextDrawer.drawText(g, "进入新手教程?", BaseScreen.screenWidth / 2,
                BaseScreen.screenHeight / 2, 0, 0, 0, 255, 255, 255, 33);
            break;
        }
	}

	/**
	 * Draws the pause-menu page given by subIndex. Pages 0 and 3 draw nothing here.
	 */
	private void paintMenu(Graphics g) {
		switch (this.subIndex) {
		case 0:
			return;
		case 1:
			DebugLog.drawBackground(g);
	        ImageDrawer.drawImage(g, GemBoardScreen.pauseWordImage, 
	        						BaseScreen.screenWidth / 2, this.originY + 20, 
	        						1, this.fontW, this.fontH);
	        g.setColor(0, 0, 0);
	        g.fillRect(originX + 5, originY + 30, BF_MIDlet.displayManager.width - 10, 
	        						BF_MIDlet.displayManager.height - 70);
	        g.setColor(100, 100, 100);
	        g.drawRect(originX + 5, originY + 30, BF_MIDlet.displayManager.width - 10, 
        							BF_MIDlet.displayManager.height - 70);
	        g.setColor(255, 255, 255);
	        DebugLog.textBox.drawText(g, "控制键:5(选择)2(上)4(左)6(右)8(下);*道具键:1(提示),3(定时雷),9(时间);*规则:选中两个相邻的宝石,它们的位置会互换后如果横排或竖排有3个以上相同的宝石,则可以消去该宝石,并得分.", originX + 10, 
	        						originY + 35, BF_MIDlet.displayManager.width - 20, 
	        						BF_MIDlet.displayManager.height - 80, 2, 0);
	        TextDrawer.drawText(g, Strings.promptStrings[1], BaseScreen.screenWidth - 5, BaseScreen.screenHeight - 5, 0, 0, 0, 255, 255, 255, 40); 
	        return;
		case 2:
			DebugLog.drawBackground(g);
	        ImageDrawer.drawImage(g, GemBoardScreen.pauseWordImage, 
	        						BaseScreen.screenWidth / 2, this.originY + 20, 
	        						2, this.fontW, this.fontH);
	        TextDrawer.drawText(g, Strings.soundStrings[0], 
	        						BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 
	        						0, 0, 0, 255, 255, 255, 33);
	        TextDrawer.drawText(g, 
				   				Strings.soundStrings[1], 5, 
				   						BaseScreen.screenHeight - 5, 0, 0, 0, 255, 255, 255, 36);
	        TextDrawer.drawText(g, Strings.soundStrings[2], 
	        						BaseScreen.screenWidth - 5, BaseScreen.screenHeight - 5, 
	        						0, 0, 0, 255, 255, 255, 40);
	        return;
		case 3:
			return;
		default:
	        GemBoardScreen.drawBackground(g);
	        int i = 0;
	        ImageDrawer.drawImage(g, GemBoardScreen.pauseBgImage, 
	        						BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 
	        						3);
	        // Frames 4 to 7 of pauseWordImage are the entries, 22 px apart. The highlighted entry
	        // is redrawn on top with frame menuIndex, one of 0 to 3.
	        for (i = 4; i < 8; ++i) {
	            ImageDrawer.drawImage(g, GemBoardScreen.pauseWordImage, 
	            					this.originX + 120, this.originY + 50 + i * 22, i, this.fontW, this.fontH);
	            if (this.menuIndex + 4 == i) {
	                ImageDrawer.drawImage(g, GemBoardScreen.pauseWordImage, 
	                				this.originX + 120, this.originY + 50 + i * 22, i - 4, this.fontW, this.fontH);
	            }
	        }
		}
	}
	/**
	 * Dims or frames the screen behind a splash or menu by drawing bwImage centred.
	 */
	private static void drawBackground(Graphics g) {
		ImageDrawer.drawImage(g, GemBoardScreen.bwImage, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 3);
	}
	/**
	 * Draws one cell kind at pixel x, y. Normal kinds go through that cell's sprite, with frame
	 * kind × 3 + state. State 0 is idle and 1 is under the cursor. State 2 is a sparkle that
	 * starts on some idle cells in a frame where tipReady is set, and lasts until the sprite is on
	 * its last frame. Bonus kinds use antiqueImage and ignore row and col.
	 */
	private void drawCell(Graphics g, int x, int y, int kind, int width, int height, int row, int col) {
        if (kind < this.gemKinds) {
            if (this.cellAnim[row][col][0] == 0 || this.cellAnim[row][col][0] == 1) {
                if (cursorCol == col && cursorRow == row) {
                    this.cellAnim[row][col][0] = 1;
                } else {
                    this.cellAnim[row][col][0] = 0;
                }
            }
            // The sparkle is checked after the idle/cursor update, so a cell already sparkling
            // keeps state 2 even under the cursor until its frames finish.
            if (this.cellAnim[row][col][0] == 2 && this.cellSprites[row][col].frameCount() - 1 == this.cellSprites[row][col].currentFrame()) {
                this.cellAnim[row][col][0] = 0;
            }
            if (this.tipReady && this.cellAnim[row][col][0] == 0 && DebugLog.random(3) == 0) {
                this.cellAnim[row][col][0] = 2;
            }
            // Sets the frame, paints it and steps it, in that order. The sprite's own frame then
            // decides when the sparkle ends.
            this.cellSprites[row][col].setFrame(kind * 3 + this.cellAnim[row][col][0]);
            this.cellSprites[row][col].paint(g, x, y);
            this.cellSprites[row][col].nextFrame();
            return;
        }
        ImageDrawer.drawImage(g, GemBoardScreen.antiqueImage, x, y, kind - this.gemKinds, width, height);
    }
	
	/**
	 * Draws item counts, level, bonus gem, goal and per-kind progress, the rolling score and the
	 * time bar.
	 */
	private void drawHud(Graphics g) {
		ImageDrawer.drawNumber(g, GemBoardScreen.numberImages[2], hintsLeft, originX + 215, originY + 188, 0);
		ImageDrawer.drawNumber(g, GemBoardScreen.numberImages[2], bombsLeft, originX + 215, originY + 223, 0);
        ImageDrawer.drawNumber(g, GemBoardScreen.numberImages[2], hourglassesLeft, originX + 215, originY + 258, 0);
        ImageDrawer.drawNumber(g, GemBoardScreen.numberImages[1], level + 1, originX + 48, originY + 68, 2, 0);
        ImageDrawer.drawImage(g, GemBoardScreen.gemsImage, originX + 219, originY + 299, bonusGem, cellSize, cellSize);
        ImageDrawer.drawNumber(g, GemBoardScreen.numberImages[1], level + 3, originX + 25, originY + 120, 2, -2);
        matchedCount = 0;
        // A kind's coloured icon appears once its count reaches level + 3. Its count is drawn
        // below it in every case.
        for (int k = 0; k < clearedPerKind.length; k++) {
            if (clearedPerKind[k] >= level + 3) {
                ImageDrawer.drawImage(g, GemBoardScreen.gemsImage, originX + 68 + k * 24, originY + 111, k, cellSize, cellSize);
                matchedCount++;
            }
            ImageDrawer.drawNumber(g, GemBoardScreen.numberImages[2], clearedPerKind[k], originX + 58 + k * 25, originY + 125, 2, 0);
        }
        if (shownMatches != matchedCount) {
            shownMatches = matchedCount;
        }
        // The score rolls up one point per draw. A drop, such as the reset at a new level, is
        // shown at once.
        if (shownScore > score) {
            shownScore = score;
        } else if (shownScore < score) {
            shownScore++;
            if (shownScore % 2 == 0) {
                ImageDrawer.drawImage(g, GemBoardScreen.scoreImages[0], originX + 180, originY + 65, 3);
            } else {
                ImageDrawer.drawImage(g, GemBoardScreen.scoreImages[1], originX + 180, originY + 65, 3);
            }
        }
        ImageDrawer.drawImage(g, GemBoardScreen.scoreImages[2], originX + 150, originY + 69, 3);
        ImageDrawer.drawNumber(g, GemBoardScreen.numberImages[0], shownScore, originX + 168, originY + 60, 5, -1);
        ImageDrawer.drawImage(g, GemBoardScreen.scheduleImages[1], BaseScreen.screenWidth / 2, originY - 7, 17);
        int barX = originX + (BF_MIDlet.displayManager.width - GemBoardScreen.scheduleImages[0].getWidth()) / 2 - 11;
        int barY = originY + 13;
        int barWidth = GemBoardScreen.scheduleImages[0].getWidth();
        int barHeight = GemBoardScreen.scheduleImages[0].getHeight();
        // Used time as a share of the bar. With a 150 px bar at level 0 and 60 left, 150 × 30 / 90
        // = 50, so the bar shows from 50 px onward.
        int progress = barWidth * (startTime - level - timeLeft) / (startTime - level);
        // The clip hides the used part on the left. It is set back to the full screen straight
        // afterwards so later drawing is not cut.
        g.setClip(barX + progress, barY, barWidth - progress, barHeight);
        ImageDrawer.drawImage(g, GemBoardScreen.scheduleImages[0], barX, barY, 20);
        g.setClip(0, 0, BaseScreen.screenWidth, BaseScreen.screenHeight);
        // The spinner sits on the cut edge of the bar and steps once per spinInterval.
        ImageDrawer.drawImage(g, GemBoardScreen.scheduleImages[2], barX + progress, barY + 7, spinFrame, spinSize, spinSize);
        if (DisplayManager.currentTime - spinLastTick >= spinInterval) {
            spinLastTick = DisplayManager.currentTime;
            spinFrame++;
            if (spinFrame >= spinFrames) {
                spinFrame = 0;
            }
        }
	}
	
	/**
	 * The pause menu opens only from live play, so hiding during a splash or an end screen leaves
	 * that state as it is.
	 */
	public final void openPauseMenu() {
		if(this.screenState == 1) {
			this.setScreen(2, true);
		}
	}
	
	/**
	 * Calls the superclass first, then pauses the game so it is not running while hidden.
	 */
	public final void hide() {
		super.hide();
		this.openPauseMenu();
	}
	
	/**
	 * Play counts as active in every sub-state of screen 1, including the tutorial and the ready
	 * splash.
	 */
	public final boolean isActive() {
		if(this.screenState == 1) {
			return true;
		}
		return false;
	}
	
	//释放游戏图片
	public final void release() {
		// Drops every shared image and every cell sprite so they can be collected. loadResources()
		// must run again before the next draw.
		for (int i = 0; i < GemBoardScreen.bgLogoImages.length; i++) {
			GemBoardScreen.bgLogoImages[i] = null;
		}
		for (int i = 0; i < GemBoardScreen.scheduleImages.length; i++) {
			GemBoardScreen.scheduleImages[i] = null;
		}
		for (int i = 0; i < GemBoardScreen.scoreImages.length; i++) {
			GemBoardScreen.scoreImages[i] = null;
		}
		GemBoardScreen.gameBgImage = (GemBoardScreen.cursorImage = (GemBoardScreen.readyImage = (GemBoardScreen.go1Image = (GemBoardScreen.go2Image = 
			(GemBoardScreen.gemsImage = (GemBoardScreen.pauseBgImage = (GemBoardScreen.pauseWordImage = (GemBoardScreen.teacherImage = 
					(GemBoardScreen.game3Image = (GemBoardScreen.boomsImage = null))))))))));
		for (int i = 0; i < GemBoardScreen.numberImages.length; i++) {
			GemBoardScreen.numberImages[i] = null;
		}
		GemBoardScreen.layerImage = (GemBoardScreen.bwImage = (GemBoardScreen.menuBgImage = (GemBoardScreen.boomImage = 
			(GemBoardScreen.boomTipImage = (GemBoardScreen.lookTipImage = null)))));
		for (int i = 0; i < GemBoardScreen.boomWordImages.length; i++) {
			GemBoardScreen.boomWordImages[i] = null;
		}
		for (int i = 0; i < GemBoardScreen.coolWordImages.length; i++) {
			GemBoardScreen.coolWordImages[i] = null;
		}
		for (int i = 0; i < GemBoardScreen.goodWordImages.length; i++) {
			GemBoardScreen.goodWordImages[i] = null;
		}
		for (int i = 0; i < GemBoardScreen.haloImages.length; i++) {
			GemBoardScreen.haloImages[i] = null;
		}
		GemBoardScreen.antiqueImage = (GemBoardScreen.gemImage = null);
			for (int i = 0; i < this.cellSprites.length; i++) {
				for (int j = 0; j < this.cellSprites[i].length; j++) {
					this.cellSprites[i][j] = null;
				}
			}
		System.gc();
	}
	//加载游戏资源
	public final void loadResources() {
		// Loads only the slots that are empty, so calling it again after a partial load or after
		// release() fills just what is missing.
		final GemBoardScreen board = this;
        for (int i = 0; i < GemBoardScreen.bgLogoImages.length; i++) {
            if (GemBoardScreen.bgLogoImages[i] == null) {
                GemBoardScreen.bgLogoImages[i] = DebugLog.imageLoader.load(board.gamePath, GemBoardScreen.bgLogoFiles[i]);
            }
        }
        for (int i = 0; i < GemBoardScreen.scheduleImages.length; i++) {
            if (GemBoardScreen.scheduleImages[i] == null) {
                GemBoardScreen.scheduleImages[i] = DebugLog.imageLoader.load(board.gamePath, GemBoardScreen.scheduleFiles[i]);
            }
        }
        for (int i = 0; i < GemBoardScreen.scoreImages.length; i++) {
            if (GemBoardScreen.scoreImages[i] == null) {
            	GemBoardScreen.scoreImages[i] = DebugLog.imageLoader.load(board.gamePath, GemBoardScreen.scoreFiles[i]);
            }
        }
        if (GemBoardScreen.gameBgImage == null) {
        	GemBoardScreen.gameBgImage = DebugLog.imageLoader.load(board.gamePath, "gamebg.png");
        }
        if (GemBoardScreen.cursorImage == null) {
        	GemBoardScreen.cursorImage = DebugLog.imageLoader.load(board.gamePath, "cur.png");
        }
        if (GemBoardScreen.readyImage == null) {
        	GemBoardScreen.readyImage = DebugLog.imageLoader.load(board.gamePath, "game_0.png");
        }
        if (GemBoardScreen.go1Image == null) {
        	GemBoardScreen.go1Image = DebugLog.imageLoader.load(board.gamePath, "game_1.png");
        }
        if (GemBoardScreen.go2Image == null) {
        	GemBoardScreen.go2Image = DebugLog.imageLoader.load(board.gamePath, "game_2.png");
        }
        if (GemBoardScreen.gemsImage == null) {
        	GemBoardScreen.gemsImage = DebugLog.imageLoader.load(board.gamePath, "gems.png");
        }
        if (GemBoardScreen.pauseBgImage == null) {
        	GemBoardScreen.pauseBgImage = DebugLog.imageLoader.load(board.gamePath, "pausebg.png");
        }
        if (GemBoardScreen.pauseWordImage == null) {
        	GemBoardScreen.pauseWordImage = DebugLog.imageLoader.load(board.gamePath, "pauseword.png");
        }
        if (GemBoardScreen.teacherImage == null) {
        	GemBoardScreen.teacherImage = DebugLog.imageLoader.load(board.gamePath, "teacher.png");
        }
        if (GemBoardScreen.game3Image == null) {
        	GemBoardScreen.game3Image = DebugLog.imageLoader.load(board.gamePath, "game_3.png");
        }
        if (GemBoardScreen.boomsImage == null) {
        	GemBoardScreen.boomsImage = DebugLog.imageLoader.load(board.gamePath, "booms.png");
        }
        for (int i = 0; i < GemBoardScreen.numberImages.length; i++) {
            if (GemBoardScreen.numberImages[i] == null) {
                GemBoardScreen.numberImages[i] = DebugLog.imageLoader.load(board.otherPath, GemBoardScreen.numberFiles[i]);
            }
        }
        if (GemBoardScreen.layerImage == null) {
        	GemBoardScreen.layerImage = DebugLog.imageLoader.load(board.gamePath, "layer.png");
        }
        if (GemBoardScreen.bwImage == null) {
        	GemBoardScreen.bwImage = DebugLog.imageLoader.load(board.otherPath, "bw.png");
        }
        if (GemBoardScreen.menuBgImage == null) {
        	GemBoardScreen.menuBgImage = DebugLog.imageLoader.load(board.menuPath, "menubg_10.png");
        }
        if (GemBoardScreen.boomImage == null) {
        	GemBoardScreen.boomImage = DebugLog.imageLoader.load(board.gamePath, "boom.png");
        }
        if (GemBoardScreen.boomTipImage == null) {
        	GemBoardScreen.boomTipImage = DebugLog.imageLoader.load(board.gamePath, "boomtip.png");
        }
        if (GemBoardScreen.lookTipImage == null) {
        	GemBoardScreen.lookTipImage = DebugLog.imageLoader.load(board.gamePath, "looktip.png");
        }
        for (int i = 0; i < GemBoardScreen.boomWordImages.length; i++) {
            if (GemBoardScreen.boomWordImages[i] == null) {
            	GemBoardScreen.boomWordImages[i] = DebugLog.imageLoader.load(board.effectPath, GemBoardScreen.boomWordFiles[i]);
            }
        }
        for (int i = 0; i < GemBoardScreen.coolWordImages.length; i++) {
            if (GemBoardScreen.coolWordImages[i] == null) {
            	GemBoardScreen.coolWordImages[i] = DebugLog.imageLoader.load(board.effectPath, GemBoardScreen.coolWordFiles[i]);
            }
        }
        for (int i = 0; i < GemBoardScreen.goodWordImages.length; i++) {
            if (GemBoardScreen.goodWordImages[i] == null) {
            	GemBoardScreen.goodWordImages[i] = DebugLog.imageLoader.load(board.effectPath, GemBoardScreen.goodWordFiles[i]);
            }
        }
        for (int i = 0; i < GemBoardScreen.haloImages.length; i++) {
            if (GemBoardScreen.haloImages[i] == null) {
            	GemBoardScreen.haloImages[i] = DebugLog.imageLoader.load(board.effectPath, GemBoardScreen.haloFiles[i]);
            }
        }
        if (GemBoardScreen.antiqueImage == null) {
        	GemBoardScreen.antiqueImage = DebugLog.imageLoader.load(board.gamePath, "antique_s.png");
        }
        // gemImage has to be loaded before the loop below, because each new cell sprite is built
        // from it.
        if (GemBoardScreen.gemImage == null) {
        	GemBoardScreen.gemImage = DebugLog.imageLoader.load(board.spritePath, "gem.png");
        }
        // One sprite per cell, all from the same definition with a 20 interval, so each cell can
        // hold its own frame and sparkle state.
        for (int y = 0; y < board.cellSprites.length; y++) {
            for (int x = 0; x < board.cellSprites[y].length; x++) {
                if (board.cellSprites[y][x] == null) {
                	board.cellSprites[y][x] = new AnimatedSprite("/spx/gem.sprite", GemBoardScreen.gemImage);
                	board.cellSprites[y][x].setInterval(20);
                }
            }
        }
	}
}
