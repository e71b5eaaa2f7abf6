/*
 * Runs the main menu: a swaying layered title scene with a seven-entry selector, text pages, a
 * sound choice, a 3x3 grid of collected items and confirm dialogs. subState picks the page, with
 * -1 meaning the selector. screenState lays an overlay on top, with -1 meaning none. pause() reads
 * the keys and changes the two states, update() recentres the play area, and draw() paints the
 * page first and then the overlay. Images live in static fields that loadResources() fills once
 * and releaseResources() clears, so loadResources() must run before draw().
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainMenuScreen extends BaseScreen {
    /**
     * Sprite sheet read as 54x54 frames; frame row * 3 + col shows grid cell (row, col).
     */
    private static Image antiqueBlock;
    private static final String[] antiqueBgNames = {"antiquebg_0.png", "antiquebg_1.png", "antiquebg_2.png"};
    /**
     * Parallel to antiqueBgNames: index 0 backs the grid overlay, and 1 and 2 are scene layers.
     */
    private static Image[] antiqueBgs = new Image[antiqueBgNames.length];
    private static Image lastLogo;
    private static Image menuBg0;
    private static Image menuBg1;
    private static Image menuBg10;
    private static Image menuBg2;
    private static Image menuBg3;
    private static Image menuBg4;
    private static Image menuBg5;
    private static Image menuBg6;
    private static Image menuBg7;
    private static Image menuBg9;
    private static Image soundIcon0;
    private static Image soundIcon1;
    private static Image soundIcon2;
    private final int cellWidth;
    private final int cellHeight;
    /**
     * Frame size within menuBg10, drawn as frame 1 in the bottom-right corner of the play area.
     */
    private final int boxWidth;
    private final int boxHeight;
    /**
     * Top-left of the centred play area, recomputed by update() and used to place text boxes and
     * the corner frame.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Page in view: -1 is the selector; 3 and 5 are scrolling text pages; 4 is the sound choice;
     * 0, 1 and 6 ignore input and skip the scene.
     */
    private int subState;
    /**
     * Overlay: 0 is the confirm shown before a new game over saved progress, 1 is the exit
     * confirm, 2 is the item grid, and 3 is the final logo page.
     */
    private int screenState;
    /**
     * Selected entry, 0 to 6; draw() also uses it as the frame drawn from menuBg6, so the
     * highlight follows the selection.
     */
    private int menuIndex;
    /**
     * Index into swayOffsets; draw() advances it every 200 ms while the scene is shown.
     */
    private int frameIndex;
    /**
     * Frame size within the menuBg6 strip of menu entries.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * One 8-step cycle of pixel offsets, from 0 to 2, back through 0 to -2; draw() adds or
     * subtracts it to make the layers sway.
     */
    private int[] swayOffsets;
    private long now;
    private long lastFrameTime;
    private final int frameDelayMs;
    private String menuPicPath;
    private String otherPicPath;
    private String logoPicPath;

    public MainMenuScreen() {
        menuPicPath = "/pic/menu/";
        otherPicPath = "/pic/other/";
        logoPicPath = "/pic/logo/";
        frameWidth = 78;
        frameHeight = 22;
        cellWidth = 54;
        cellHeight = 54;
        boxWidth = 72;
        boxHeight = 36;
        frameIndex = 0;
        swayOffsets = new int[]{0, 1, 2, 1, 0, -1, -2, -1};
        frameDelayMs = 200;
    }

    /**
     * Each image is loaded only while its field is null, so repeated calls reuse what is already
     * loaded; images stay shared across instances until releaseResources() runs.
     */
    public final void loadResources() {
        if (menuBg0 == null) {
            menuBg0 = DebugLog.imageLoader.load(menuPicPath, "menubg_0.png");
        }
        if (menuBg1 == null) {
            menuBg1 = DebugLog.imageLoader.load(menuPicPath, "menubg_1.png");
        }
        if (menuBg2 == null) {
            menuBg2 = DebugLog.imageLoader.load(menuPicPath, "menubg_2.png");
        }
        if (menuBg3 == null) {
            menuBg3 = DebugLog.imageLoader.load(menuPicPath, "menubg_3.png");
        }
        if (menuBg4 == null) {
            menuBg4 = DebugLog.imageLoader.load(menuPicPath, "menubg_4.png");
        }
        if (menuBg5 == null) {
            menuBg5 = DebugLog.imageLoader.load(menuPicPath, "menubg_5.png");
        }
        if (menuBg6 == null) {
            menuBg6 = DebugLog.imageLoader.load(menuPicPath, "menubg_6.png");
        }
        if (menuBg7 == null) {
            menuBg7 = DebugLog.imageLoader.load(menuPicPath, "menubg_7.png");
        }
        if (soundIcon0 == null) {
            soundIcon0 = DebugLog.imageLoader.load(otherPicPath, "sound_0.png");
        }
        if (menuBg9 == null) {
            menuBg9 = DebugLog.imageLoader.load(menuPicPath, "menubg_9.png");
        }
        if (menuBg10 == null) {
            menuBg10 = DebugLog.imageLoader.load(menuPicPath, "menubg_10.png");
        }
        if (soundIcon1 == null) {
            soundIcon1 = DebugLog.imageLoader.load(otherPicPath, "sound_1.png");
        }
        if (soundIcon2 == null) {
            soundIcon2 = DebugLog.imageLoader.load(otherPicPath, "sound_2.png");
        }
        for (int i = 0; i < antiqueBgs.length; i++) {
            if (antiqueBgs[i] == null) {
                antiqueBgs[i] = DebugLog.imageLoader.load(menuPicPath, antiqueBgNames[i]);
            }
        }
        if (antiqueBlock == null) {
            antiqueBlock = DebugLog.imageLoader.load(menuPicPath, "antique_b.png");
        }
        if (lastLogo == null) {
            lastLogo = DebugLog.imageLoader.load(logoPicPath, "last.png");
        }
        // Saved progress preselects entry 1, the resume entry; otherwise entry 0, because
        // moveSelection() never lands on 1 without progress.
        if (GameConfig.getInstance().getProgress() > 0) {
            menuIndex = 1;
        } else {
            menuIndex = 0;
        }
        subState = -1;
        screenState = -1;
    }

    /**
     * Nulling every static lets the next loadResources() reload them all, and System.gc() asks for
     * the memory to be collected.
     */
    public static void releaseResources() {
        menuBg0 = null;
        menuBg1 = null;
        menuBg2 = null;
        menuBg3 = null;
        menuBg4 = null;
        menuBg5 = null;
        menuBg6 = null;
        menuBg7 = null;
        soundIcon0 = null;
        menuBg9 = null;
        menuBg10 = null;
        soundIcon1 = null;
        soundIcon2 = null;
        for (int i = 0; i < antiqueBgs.length; i++) {
            antiqueBgs[i] = null;
        }
        antiqueBlock = null;
        lastLogo = null;
        System.gc();
    }

    /**
     * Handles key input each tick. screenState is checked first, so an open overlay takes every
     * key and the selector below stays frozen.
     */
    public final void pause() {
        switch (screenState) {
            case 0:
                // Confirming starts a fresh game and resets the saved config; the back key only
                // closes the dialog.
                if (DisplayManager.wasPressed(32768)) {
                    BF_MIDlet.displayManager.loadGame();
                    BF_MIDlet.displayManager.gameScreen.start();
                    GameConfig.getInstance().reset();
                    screenState = -1;
                }
                if (DisplayManager.wasPressed(65536)) {
                    screenState = -1;
                    return;
                }
                break;
            case 1:
                if (DisplayManager.wasPressed(32768)) {
                    screenState = 3;
                }
                if (DisplayManager.wasPressed(65536)) {
                    screenState = -1;
                    return;
                }
                break;
            case 2:
                // In the grid overlay only the back key acts.
                DisplayManager.wasPressed(32768);
                if (DisplayManager.wasPressed(65536)) {
                    screenState = -1;
                    return;
                }
                break;
            case 3:
                if (DisplayManager.wasPressed(32768)) {
                    // Both keys end in exit. The confirm key also opens the info page first.
                    BF_MIDlet.openInfoPage();
                    BF_MIDlet.exit();
                }
                if (DisplayManager.wasPressed(65536)) {
                    BF_MIDlet.exit();
                }
                return;
            default:
                switch (subState) {
                    case 0:
                    case 1:
                        return;
                    case 3:
                        if (BaseScreen.isKeyDown(65536)) {
                            subState = -1;
                        } else if (BaseScreen.isKeyDown(1024) || BaseScreen.isKeyDown(4)) {
                            DebugLog.textBox.scroll(0, -1);
                        } else if (BaseScreen.isKeyDown(2048) || BaseScreen.isKeyDown(256)) {
                            DebugLog.textBox.scroll(0, 1);
                        }
                        return;
                    case 4:
                        if (BaseScreen.isKeyDown(32768)) {
                            BF_MIDlet.soundEnabled = true;
                            subState = -1;
                        } else if (BaseScreen.isKeyDown(65536)) {
                            BF_MIDlet.soundEnabled = false;
                            subState = -1;
                        }
                        return;
                    case 5:
                        if (BaseScreen.isKeyDown(65536)) {
                            subState = -1;
                        } else if (BaseScreen.isKeyDown(1024) || BaseScreen.isKeyDown(4)) {
                            DebugLog.textBox.scroll(0, -1);
                        } else if (BaseScreen.isKeyDown(2048) || BaseScreen.isKeyDown(256)) {
                            DebugLog.textBox.scroll(0, 1);
                        }
                        return;
                    case 6:
                        return;
                    default:
                        // Activating copies menuIndex into subState. Entry 0 starts at once
                        // without progress, and otherwise opens the confirm. Entry 1 resumes,
                        // entry 2 opens the info page and exits, and entry 6 opens the exit
                        // confirm. Entries 3, 4 and 5 keep subState, so later keys reach that
                        // page.
                        if (BaseScreen.isKeyDown(16384) || BaseScreen.isKeyDown(32)) {
                            subState = menuIndex;
                            if (subState == 0) {
                                if (GameConfig.getInstance().getProgress() == 0) {
                                    BF_MIDlet.displayManager.loadGame();
                                    BF_MIDlet.displayManager.gameScreen.start();
                                } else {
                                    screenState = 0;
                                    subState = -1;
                                }
                                return;
                            } else if (subState == 1) {
                                BF_MIDlet.displayManager.loadGame();
                                BF_MIDlet.displayManager.gameScreen.resume();
                                return;
                            } else if (subState == 2) {
                                BF_MIDlet.openInfoPage();
                                BF_MIDlet.exit();
                                return;
                            } else if (subState == 6) {
                                screenState = 1;
                                subState = -1;
                                return;
                            }
                        }
                        // Both key pairs step the selection the same way; key 8 instead opens the
                        // item grid.
                        if (BaseScreen.isKeyDown(1024) || BaseScreen.isKeyDown(4)) {
                            moveSelection(-1);
                        } else if (BaseScreen.isKeyDown(2048) || BaseScreen.isKeyDown(256)) {
                            moveSelection(1);
                        } else if (BaseScreen.isKeyDown(4096) || BaseScreen.isKeyDown(16)) {
                            moveSelection(-1);
                        } else if (BaseScreen.isKeyDown(8192) || BaseScreen.isKeyDown(64)) {
                            moveSelection(1);
                        } else if (BaseScreen.isKeyDown(8)) {
                            screenState = 2;
                            subState = -1;
                            return;
                        }
                        return;
                }
        }
    }

    // Wraps around the 7 entries and skips entry 1 while there is no saved progress.
    private void moveSelection(int step) {
        // Without progress, stepping +1 from 0 reaches 1 and repeats to 2; stepping -1 from 0
        // wraps to 6.
        do {
            menuIndex += step;
            if (menuIndex < 0) {
                menuIndex = 6;
            }
            if (menuIndex > 6) {
                menuIndex = 0;
            }
        } while (GameConfig.getInstance().getProgress() == 0 && menuIndex == 1);
    }

    /**
     * Centres the play area: for example, a width of 240 with a play area 176 wide gives offsetX =
     * (240 - 176) / 2 = 32.
     */
    public final void update() {
        offsetX = (BaseScreen.screenWidth - BF_MIDlet.displayManager.width) / 2;
        offsetY = (BaseScreen.screenHeight - BF_MIDlet.displayManager.height) / 2;
    }

    /**
     * Layers in order: background, page frame for text pages, scene or page content, overlay
     * backdrop, then overlay content.
     */
    public final void draw(Graphics graphics) {
        DebugLog.drawBackground(graphics);
        // Text pages draw four mirrored or rotated copies of menuBg5 around the screen centre as a
        // frame.
        switch (subState) {
            case 3:
            case 5:
                ImageDrawer.drawImage(graphics, menuBg5, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 36);
                ImageDrawer.drawImage(graphics, menuBg5, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 40, Sprite.TRANS_MIRROR);
                ImageDrawer.drawImage(graphics, menuBg5, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 20, Sprite.TRANS_MIRROR_ROT180);
                ImageDrawer.drawImage(graphics, menuBg5, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 24, Sprite.TRANS_ROT180);
                ImageDrawer.drawImage(graphics, menuBg10, offsetX + BF_MIDlet.displayManager.width - boxWidth / 2, offsetY + BF_MIDlet.displayManager.height - boxHeight / 2, 1, boxWidth, boxHeight);
                break;
            default:
                break;
        }
        // Pages 0, 1 and 6 draw no content. The default branch covers the selector, and it alone
        // animates the sway.
        switch (subState) {
            case 0:
            case 1:
            case 6:
                break;
            default:
                ImageDrawer.drawImage(graphics, menuBg0, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 3);
                // The two item layers appear only if some value equals exactly 1, whereas the grid
                // draws every cell whose value is nonzero.
                boolean hasAntique = false;
                int[] values = GameConfig.getInstance().getValues();
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == 1) {
                        hasAntique = true;
                        break;
                    }
                }
                if (hasAntique) {
                    ImageDrawer.drawImage(graphics, antiqueBgs[2], BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2 + 71, 3);
                    ImageDrawer.drawImage(graphics, antiqueBgs[1], BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2 + 50 + swayOffsets[frameIndex], 3);
                }
                // Layers use opposite sway signs, so neighbours move against each other; for
                // example, at frameIndex 2, menuBg1 sits 2 pixels lower and menuBg2 2 pixels
                // higher.
                ImageDrawer.drawImage(graphics, menuBg1, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2 - 110 + swayOffsets[frameIndex], 3);
                ImageDrawer.drawImage(graphics, menuBg2, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2 - 70 - swayOffsets[frameIndex], 3);
                ImageDrawer.drawImage(graphics, menuBg3, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2 + 110, 3);
                ImageDrawer.drawImage(graphics, menuBg4, BaseScreen.screenWidth / 2 + 70 + swayOffsets[frameIndex], BaseScreen.screenHeight / 2 + 110, 3);
                ImageDrawer.drawImage(graphics, menuBg4, BaseScreen.screenWidth / 2 - 70 - swayOffsets[frameIndex], BaseScreen.screenHeight / 2 + 110, 3, Sprite.TRANS_MIRROR);
                ImageDrawer.drawImage(graphics, menuBg6, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2 + 110, menuIndex, frameWidth, frameHeight);
                // The sway clock ticks only in this branch, so pages 3, 4 and 5 hold their title
                // at the last sway offset.
                now = System.currentTimeMillis();
                if (now - lastFrameTime >= frameDelayMs) {
                    lastFrameTime = now;
                    frameIndex++;
                    if (frameIndex >= swayOffsets.length) {
                        frameIndex = 0;
                    }
                }
                break;
            case 3:
                ImageDrawer.drawImage(graphics, menuBg7, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2 - 120 + swayOffsets[frameIndex], 3);
                graphics.setColor(0, 0, 0);
                DebugLog.textBox.drawText(graphics,
                        "\u63a7\u5236\u952e:5(\u9009\u62e9)2(\u4e0a)4(\u5de6)6(\u53f3)8(\u4e0b);*\u9053\u5177\u952e:1(\u63d0\u793a),3(\u5b9a\u65f6\u96f7),9(\u65f6\u95f4);*\u89c4\u5219:\u9009\u4e2d\u4e24\u4e2a\u76f8\u90bb\u7684\u5b9d\u77f3,\u5b83\u4eec\u7684\u4f4d\u7f6e\u4f1a\u4e92\u6362\u540e\u5982\u679c\u6a2a\u6392\u6216\u7ad6\u6392\u67093\u4e2a\u4ee5\u4e0a\u76f8\u540c\u7684\u5b9d\u77f3,\u5219\u53ef\u4ee5\u6d88\u53bb\u8be5\u5b9d\u77f3,\u5e76\u5f97\u5206.",
                        offsetX + 15, offsetY + 55, BF_MIDlet.displayManager.width - 30, BF_MIDlet.displayManager.height - 100, 2, 0);
                break;
            case 4:
                // The sound page centres the icon vertically from its own height and puts the two
                // choice labels in the bottom corners.
                ImageDrawer.drawImage(graphics, soundIcon0, BaseScreen.screenWidth / 2, (BaseScreen.screenHeight - soundIcon0.getHeight()) / 2 + swayOffsets[frameIndex], 3);
                ImageDrawer.drawImage(graphics, soundIcon1, 0, BaseScreen.screenHeight, 36);
                ImageDrawer.drawImage(graphics, soundIcon2, BaseScreen.screenWidth, BaseScreen.screenHeight, 40);
                break;
            case 5:
                ImageDrawer.drawImage(graphics, menuBg9, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2 - 120 + swayOffsets[frameIndex], 3);
                graphics.setColor(0, 0, 0);
                DebugLog.textBox.drawText(graphics, Strings.aboutText, offsetX + 15, offsetY + 55, BF_MIDlet.displayManager.width - 30, BF_MIDlet.displayManager.height - 100, 2, 0);
                break;
        }
        // Both confirms repaint the background over whatever page is below, then draw the two
        // soft-key labels.
        switch (screenState) {
            case 0:
            case 1:
                DebugLog.drawBackground(graphics);
                TextDrawer.drawText(graphics, Strings.buttonLabels[0], 5, BaseScreen.screenHeight - 5, 0, 0, 0, 255, 255, 255, 36);
                TextDrawer.drawText(graphics, Strings.buttonLabels[1], BaseScreen.screenWidth - 5, BaseScreen.screenHeight - 5, 0, 0, 0, 255, 255, 255, 40);
                break;
            case 2:
                ImageDrawer.drawImage(graphics, antiqueBgs[0], BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 3);
                ImageDrawer.drawImage(graphics, menuBg10, offsetX + BF_MIDlet.displayManager.width - boxWidth / 2, offsetY + BF_MIDlet.displayManager.height - boxHeight / 2, 1, boxWidth, boxHeight);
                break;
            default:
                break;
        }
        switch (screenState) {
            case 0:
                TextDrawer.drawText(graphics, "\u5220\u9664\u5b58\u6863?", BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0, 0, 0, 255, 255, 255, 33);
                break;
            case 1:
                TextDrawer.drawText(graphics, "\u9000\u51fa\u6e38\u620f?", BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 0, 0, 0, 255, 255, 255, 33);
                break;
            case 2:
                // Cells sit 56 pixels apart across and 63 down. Row 1, column 2 uses index 5 for
                // both value and frame and lands at centre x + 57 (-55 + 112), centre y - 17.
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        if (GameConfig.getInstance().getValues()[row * 3 + col] != 0) {
                            ImageDrawer.drawImage(graphics, antiqueBlock, -55 + BaseScreen.screenWidth / 2 + col * 56, -80 + BaseScreen.screenHeight / 2 + row * 63, row * 3 + col, cellWidth, cellHeight);
                        }
                    }
                }
                break;
            // Reached only by confirming exit; pause() then exits on either key, and the confirm
            // key opens the info page first.
            case 3:
                DebugLog.drawBackground(graphics);
                ImageDrawer.drawImage(graphics, lastLogo, BaseScreen.screenWidth / 2, BaseScreen.screenHeight / 2, 3);
                TextDrawer.drawText(graphics, Strings.buttonLabels[0], 5, BaseScreen.screenHeight - 5, 0, 0, 0, 255, 255, 255, 36);
                TextDrawer.drawText(graphics, "\u9000\u51fa", BaseScreen.screenWidth - 5, BaseScreen.screenHeight - 5, 0, 0, 0, 255, 255, 255, 40);
                break;
        }
    }
}
