/*
 * Loops the MIDI resource /pic/logo/sound1.mid. play creates the Player on first use and starts
 * it. stop closes and drops the Player, so the next play builds a new one. playing keeps the
 * requested state even when creating the player fails.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 背景音乐：循环播放 /pic/logo/sound1.mid
 */
public final class SoundPlayer {
	public boolean playing = false; // 是否在播放
	private Player player;

	public final void play() {
		playing = true;
		try {
			if (player == null) {
				player = Manager.createPlayer(getClass().getResourceAsStream("/pic/logo/sound1.mid"), "audio/midi");
				player.setLoopCount(-1);
			}
			player.start();
		} catch (Exception ex) {
			// 没有声音设备时不播放
			DebugLog.log("sound: " + ex);
		}
	}

	public final void stop() {
		playing = false;
		if (player != null) {
			try {
				player.close();
			} catch (Exception ex) {
			}
			player = null;
		}
	}
}
