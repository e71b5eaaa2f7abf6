/*
 * Starts the game and gives other classes static access to it. The first startApp creates the
 * shared DisplayManager canvas and the SoundPlayer, then shows a LogoCanvas the size of that
 * canvas. exit stops the music and ends the MIDlet, and openInfoPage asks the platform to open the
 * MIDlet-Info-URL property. menuLoaded and gameLoaded show the menu or game screen once loading
 * ends. soundEnabled is the switch the frame loop compares with sound.playing on every frame.
 */
package com.bf.midlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DebugLog;
import unnamed.DisplayManager;
import unnamed.LogoCanvas;
import unnamed.SoundPlayer;

/**
 * 游戏入口MIDlet
 */
public final class BF_MIDlet extends MIDlet {
	public static DisplayManager displayManager; // 游戏画布
	public static boolean soundEnabled = false; // 音乐开关
	public static SoundPlayer sound; // 背景音乐
	private static BF_MIDlet instance;
	private boolean started = false;

	protected void startApp() {
		// A second call after a pause changes nothing.
		if (started) {
			return;
		}
		started = true;
		// exit and openInfoPage go through this static instance, so they need startApp to have run
		// first.
		instance = this;
		displayManager = new DisplayManager(Display.getDisplay(this));
		sound = new SoundPlayer();
		LogoCanvas logo = new LogoCanvas(displayManager.getWidth(), displayManager.getHeight());
		logo.setKeys(0, 0);
		Display.getDisplay(this).setCurrent(logo);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		sound.stop();
	}

	/**
	 * 退出游戏
	 */
	public static void exit() {
		sound.stop();
		instance.notifyDestroyed();
	}

	/**
	 * 请求打开更多游戏页面
	 */
	public static void openInfoPage() {
		try {
			instance.platformRequest(instance.getAppProperty("MIDlet-Info-URL"));
		} catch (ConnectionNotFoundException ex) {
			DebugLog.log("openInfoPage: " + ex);
		}
	}

	/**
	 * 模式1(闪屏后)或3(离开游戏后)加载完成：显示主菜单
	 */
	public static void menuLoaded() {
		displayManager.menuScreen.show();
	}

	/**
	 * 模式2加载完成：显示游戏画面
	 */
	public static void gameLoaded() {
		displayManager.gameScreen.show();
	}
}
