/*
 * Shows a loading readout whose shown percent climbs toward a target and then hands control back.
 * While displayManager.ready is true, update() raises targetPercent by DebugLog.random(2) + 9
 * every 500 ms. Once ready is false, it sets the target to 100. Each draw() moves percent toward
 * the target. When ready is false and percent is exactly 100, update() calls menuLoaded or
 * gameLoaded according to the static mode, so the callback waits until the readout has visibly
 * filled.
 */
package unnamed;

import com.bf.midlet.BF_MIDlet;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseScreen {
    /**
     * Static so other code can set it after construction; the constructor resets it to 0, a value
     * for which update() fires no callback.
     */
    public static int mode;
    private int targetPercent = 0;
    private int percent = 0;
    private final int completePercent = 100;
    private long now;
    private long lastStepTime;
    private final int stepIntervalMs = 500;

    public LoadingScreen() {
        mode = 0;
    }

    public final void draw(Graphics graphics) {
        DebugLog.drawBackground(graphics);
        // The step shrinks as the gap closes, so percent never passes the target: from 90 toward
        // 100 it adds 10, and a gap of 7 is covered as 5, then 1, then 1.
        if (percent < targetPercent) {
            if (targetPercent - percent >= 10) {
                percent += 10;
            } else if (targetPercent - percent >= 5) {
                percent += 5;
            } else {
                percent++;
            }
        }
        int fontHeight = graphics.getFont().getHeight();
        TextDrawer.drawText(graphics, new StringBuffer("\u8bf7\u7a0d\u7b49... ").append(percent).append(" % ").toString(), BaseScreen.screenWidth, BaseScreen.screenHeight - fontHeight - 2, 0, 0, 0, 255, 255, 255, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setColor(255, 255, 255);
        graphics.drawLine(0, BaseScreen.screenHeight - fontHeight, BaseScreen.screenWidth, BaseScreen.screenHeight - fontHeight);
        graphics.setColor(0, 255, 0);
        // Mode 1 ends after the divider line; modes 2 and 3 also draw the shared text box in the
        // lower half.
        switch (mode) {
            case 1:
                return;
            case 2:
            case 3:
                DebugLog.textBox.drawText(graphics, "", 5, BaseScreen.screenHeight / 2, BaseScreen.screenWidth - 10, BaseScreen.screenHeight / 2 - 5, 1, 0);
                break;
        }
    }

    public final void show() {
        // Both are cleared so a reused screen starts at 0 and update() cannot see a leftover 100
        // and fire its callback at once.
        targetPercent = 0;
        percent = 0;
        super.show();
    }

    public final void pause() {
    }

    public final void update() {
        if (!BF_MIDlet.displayManager.ready && percent == completePercent) {
            switch (mode) {
                case 1:
                    BF_MIDlet.menuLoaded();
                    break;
                case 2:
                    BF_MIDlet.gameLoaded();
                    break;
                case 3:
                    BF_MIDlet.menuLoaded();
                    break;
            }
        }
        if (!BF_MIDlet.displayManager.ready) {
            targetPercent = completePercent;
        } else if (targetPercent <= completePercent - 10) {
            now = System.currentTimeMillis();
            if (now - lastStepTime >= stepIntervalMs) {
                lastStepTime = now;
                targetPercent += DebugLog.random(2) + 9;
            }
        }
    }
}
