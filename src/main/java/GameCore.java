/*
 * Holds the game's global state as statics. It reads JAD properties into settings and feature
 * flags, loads and saves a fixed 512-byte settings record, and sizes the canvas. It also runs the
 * update-and-repaint loop. resumeGame starts a thread on the canvas and records it as gameThread.
 * gameLoop lets one thread in at a time and returns once gameThread no longer matches it, which
 * happens after pauseGame(true), a paint failure or the exit screen. Updates and paints both lock
 * the midlet, so they never overlap.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore {

	// 为 1 时退出界面只设置 exitRequested，不结束 MIDlet。
	public static int gameType;

	public static boolean introRunning = false;

	private static SplashScreen introScreen;

	public static boolean exitRequested = false;

	public static String moreUrl;

	public static String exitUrl;

	public static boolean showSplash = false;

	private static Image splashImage;

	/**
	 * Counts splash paints: renderFrame holds the splash for three 600 ms paints before clearing
	 * it.
	 */
	private static byte splashFrames = 0;

	// 细分特性开关：[0]=升级、[2]=演示模式。
	public static final boolean[] featureFlags = new boolean[3];

	public static GameCanvas canvas;

	public static GameMIDletIce3 midlet;

	/**
	 * Milliseconds between loop iterations above which gameLoop pauses without stopping the
	 * thread; 0 disables the check.
	 */
	private static int idleThreshold = 0;

	public static Thread[] threads = new Thread[4];

	/**
	 * Set by gameLoop before each repaint and cleared after a successful paint, so paints the loop
	 * did not request draw nothing.
	 */
	private static boolean needsRepaint = true;

	/**
	 * True until resumeGame starts the loop thread; while true, gameLoop only sleeps 50 ms per
	 * iteration.
	 */
	private static boolean stopped = true;

	/**
	 * Set by pauseGame and cleared at the top of each loop iteration; it makes renderFrame clear
	 * to black instead of copying the back buffer.
	 */
	private static boolean justPaused = false;

	public static Display display;

	public static int canvasHeight;

	public static int canvasWidth;

	public static int halfHeight; // canvasHeight >>> 1;

	public static int halfWidth; // canvasWidth >>> 1;

	private static boolean useDoubleBuffer;

	private static Image backBuffer = null;
	// 退出时若非空，则先打开此链接再结束 MIDlet。

	public static String nextGameUrl = null;

	/**
	 * Time the previous frame began after the 10 ms busy-wait; resumeGame resets it so paused time
	 * is left out of the first delta.
	 */
	private static long lastFrameTime;

	/**
	 * Last accepted frame delta, reused whenever a new delta exceeds one second.
	 */
	private static long frameDelta;

	private static long totalTime;

	public static int backgroundLoads = 0;

	/**
	 * Thread that should own the loop; clearing or replacing it makes the running loop return at
	 * its next check.
	 */
	private static Thread gameThread;

	/**
	 * Thread currently inside gameLoop, claimed under the canvas monitor.
	 */
	private static Thread loopThread;

	public static String demoUrl;

	public static String demoText;

	public static String demoUpgradeText;

	public static String demoInfoText;

	private static String demoPlayText;

	private static String demoTimeText;

	public static int demoCounter;

	// savedDemoState 为存档中的演示计数，demoState 为当前值。
	public static int savedDemoState;

	public static int demoState;

	public static int demoTimeLimit;

	public static int spareCounter;

	public static int demoGameLimit;

	public static boolean unusedFlagD;

	public static boolean unusedFlagE;

	public static boolean demoRunning;

	public static String defaultPlayerName;

	public static String wapType;

	public static String upsellUrl;

	public static boolean cheatsEnabled;

	public static boolean ignoreNotify = true;

	private static int canvasVariance;

	public static boolean firstFrame = true;

	public static int sideMargin;

	public static int thirdHeight;

	private static long now = 0;

	private static long prevFrameTime = 0;

	private static long elapsedFrame = 0;

	/**
	 * midlet must be set first; the variance is read before resizeCanvas because resizeCanvas adds
	 * it to the height.
	 */
	public static GameCanvas createCanvas() {
		canvas = new GameCanvas();
		display = Display.getDisplay(midlet);

		// Glu-Canvas-Variance 为 JAD 属性，并调整缓冲/窗口尺寸。
		canvasVariance = Integer.parseInt(midlet
				.getPropertyOr("Glu-Canvas-Variance", "0"));
		resizeCanvas(canvas.getWidth(), canvas.getHeight());

		return canvas;
	}

	public static void requestGc() {
		System.gc();
	}

	/**
	 * Each value falls back to a built-in default when the JAD property is absent, and
	 * Integer.parseInt throws NumberFormatException on non-numeric text. Must run before
	 * loadState, which reads featureFlags[2] and demoCounter.
	 */
	public static void loadConfig(boolean firstRun) {
		// MIDlet 清单风格的配置入口。

		{
			moreUrl = midlet
					.getPropertyOr(
							"more",
							"http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
		}

		{
			exitUrl = midlet
					.getPropertyOr(
							"exit",
							"http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
		}

		// 读取套件版本，结果未使用。
		{
			midlet.getPropertyOr("MIDlet-Version", "0.0.0");
		}

		// Soft-key codes default to -6, -7 and -8.
		SoftKeys.leftKey = Integer.parseInt(midlet.getPropertyOr(
				"Glu-Left-Key-Code", String.valueOf(-6)));
		SoftKeys.rightKey = Integer.parseInt(midlet.getPropertyOr(
				"Glu-Right-Key-Code", String.valueOf(-7)));
		SoftKeys.clearKey = Integer.parseInt(midlet.getPropertyOr(
				"Glu-Back-Key-Code", String.valueOf(-8)));
		SoftKeys.setSwapped(StringUtil.isTrue(midlet.getPropertyOr(
				"Glu-Softkey-Reverse", null)));

		// flags[2]=演示模式开关；flags[0]=升级开关。
		featureFlags[2] = StringUtil.isTrue(midlet.getPropertyOr(
				"Glu-Demo-Enabled", null));
		if (featureFlags[2]) {
			// 演示 URL 缺失或为空时关闭演示模式。
			ResourceLoader.getString(570360200);
			demoUrl = midlet.getPropertyOr("Glu-Demo-URL", null);
			if (demoUrl == null) {
				featureFlags[2] = false;
			} else if ("".equals(demoUrl.trim())) {
				featureFlags[2] = false;
			}
			// Each demo string starts from a localized resource and is replaced by the JAD
			// property when that property is present.
			demoText = ResourceLoader.getString(570360197);
			demoText = midlet.getPropertyOr("Glu-Demo-Text", demoText);
			GameFlow.textSlots[3] = ResourceLoader
					.getString(570360536);
			GameFlow.textSlots[3] = midlet.getPropertyOr("Glu-Demo-Menu",
					GameFlow.textSlots[3]);
			demoCounter = 0;

			demoTimeLimit = Integer.parseInt(midlet.getPropertyOr(
					"Glu-Demo-Time-Limit", "0"));
			demoGameLimit = Integer.parseInt(midlet.getPropertyOr(
					"Glu-Demo-Game-Limit", "0"));
			// With no game or time limit set, the demo allows one game; demoCounter was just set
			// to 0, so that term holds here.
			if (demoGameLimit <= 0 && demoTimeLimit == 0 && demoCounter == 0) {
				demoGameLimit = 1;
			}
			String defaultInfo = ResourceLoader
					.getString(570360331);
			String infoText;
			// '~' splits the text into a base, a game-limit part and a time-limit part. For
			// "A~B~C", separator is 2 and lastSeparator is 3, giving "A", plus "B" when there is a
			// game limit and "C" when there is a time limit.
			int separator = (infoText = midlet.getPropertyOr("Glu-Demo-Info-Text",
					defaultInfo)).indexOf('~') + 1;
			int lastSeparator = infoText.indexOf('~', separator);
			demoInfoText = infoText.substring(0, separator - 1);
			if (demoGameLimit != 0) {
				demoInfoText = demoInfoText
						+ infoText.substring(separator, lastSeparator);
			}
			if (demoTimeLimit != 0) {
				demoInfoText = demoInfoText
						+ infoText.substring(lastSeparator + 1);
			}
			demoPlayText = ResourceLoader
					.getString(570360596);
			demoPlayText = midlet.getPropertyOr("Glu-Demo-Play-Exp", demoPlayText);
			demoTimeText = ResourceLoader
					.getString(570360603);
			demoTimeText = midlet.getPropertyOr("Glu-Demo-Time-Exp-Prompt",
					demoTimeText);
			demoUpgradeText = ResourceLoader
					.getString(570360477);
			demoUpgradeText = midlet.getPropertyOr(
					"Glu-Demo-Upgrade-Prompt", demoUpgradeText);
		}
		ignoreNotify = StringUtil.isTrue(midlet.getPropertyOr(
				"Glu-Ignore-Notify", null));
		wapType = midlet.getPropertyOr("Glu-Wap-Type", "0");
		// flags[0]=升级开关。
		featureFlags[0] = StringUtil.isTrue(midlet.getPropertyOr(
				"Glu-Upsell-Enabled", null));
		if (featureFlags[0]) {
			upsellUrl = midlet
					.getPropertyOr("Glu-Upsell-URL", null);
		}
		// Checked outside the enable test: an enabled upsell with a null or blank URL is switched
		// back off.
		if (upsellUrl == null) {
			featureFlags[0] = false;
		} else if ("".equals(upsellUrl.trim())) {
			featureFlags[0] = false;
		}
		StringUtil.isTrue(midlet.getPropertyOr("Glu-No-Vibration", null));
		// 双缓冲开关，默认关闭。
		useDoubleBuffer = StringUtil.isTrue(midlet.getPropertyOr(
				"Glu-Use-Double-Buffer", null));
		// 作弊码是否允许。
		cheatsEnabled = StringUtil.isTrue(midlet.getPropertyOr(
				"Glu-Cheats-Enable", null));
		ResourceLoader.testLocalisation = StringUtil.isTrue(midlet.getPropertyOr(
				"Glu-Test-Localisation", null));
		idleThreshold = Integer.parseInt(midlet.getPropertyOr("Glu-Idle-Threshold", "0"));

		ResourceLoader.setLocale(midlet.getPropertyOr("Glu-Locale", null));
	}

	/**
	 * The record layout matches saveState: a music boolean, then the high-score data. On
	 * IOException the store is deleted and defaults apply, so defaultPlayerName must already be
	 * set.
	 */
	public static void loadState() {
		// 记录优先从以前保存的记录存储加载；失败则走默认玩家名 + 高分重置。
		int stored = 0;
		if (Storage.exists(0)) {
			try {
				DataInputStream s;
				Sound.musicOn = (s = new DataInputStream(
						new ByteArrayInputStream(Storage
								.readRecord(0, 1)))).readBoolean();
				HighScores.load(s);
				stored = 1;
			} catch (IOException ex) {
				Storage.deleteStore(0);
			}
		}
		if (stored == 0) {
			Sound.musicOn = false;
			HighScores.playerName = defaultPlayerName;
			HighScores.reset();
		}

		if (featureFlags[2]) {
			if (Storage.exists(2)) {
				// Only the first byte of record 1 in store 2 is used, read as a signed byte.
				savedDemoState = Storage.readRecord(2, 1)[0];
			} else {
				savedDemoState = demoCounter;
			}
			demoState = savedDemoState;
		}
	}

	/**
	 * High scores are left out in demo mode. The record is zero-padded to 512 bytes, and an
	 * IOException is swallowed without writing.
	 */
	public static void saveState() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
			DataOutputStream out;
			(out = new DataOutputStream(buffer)).writeBoolean(Sound.musicOn);
			if (!featureFlags[2]) {
				HighScores.save(out);
			}
			{
				// For example, 60 bytes written leaves 452 zero bytes to append; if the data
				// already exceeds 512 bytes, nothing is added.
				int remaining = 512 - buffer.size();
				while (remaining-- > 0) {
					buffer.write(0);
				}
			}
			buffer.close();
			Storage.writeRecord(0, 1, buffer.toByteArray());
			return;
		} catch (IOException ex) {
			return;
		}
	}

	/**
	 * The growth test compares against the old canvas size, so it must run before the fields are
	 * updated. A smaller size keeps the larger buffer.
	 */
	public static void resizeCanvas(int width, int height) {
		height += canvasVariance;
		// 仅在启用双缓冲且缓冲区不存在或尺寸变大时重新分配。
		if (useDoubleBuffer
				&& (backBuffer == null || height > canvasHeight || width > canvasWidth)) {
			// Dropping the old reference first lets that image be collected before the new one is
			// allocated.
			backBuffer = null;
			backBuffer = Image.createImage(width, height);
		}
		canvasWidth = width;
		halfWidth = width >>> 1;
		canvasHeight = height;
		halfHeight = height >>> 1;

		// For example, width 176 and height 208 with variance -12 give height 196, halfWidth 88,
		// halfHeight 98, sideMargin 5 and thirdHeight 65.
		sideMargin = canvasWidth >> 5;
		thirdHeight = canvasHeight / 3;
	}

	/**
	 * Runs frames until gameThread stops matching the thread that entered. Each frame busy-waits
	 * to at least 10 ms, updates, repaints synchronously and then sleeps.
	 */
	public static void gameLoop() {
		Thread thisThread;
		long remaining;

		if (introRunning) {
			if (introScreen != null) {
				return;
			}
			introScreen = new SplashScreen(midlet, GameMIDletIce3.gameCanvas, canvas
					.getWidth(), canvas.getHeight());
		}
		if (introScreen != null) {
			introScreen = null;
		}
		// 同一时刻只运行一个循环；已有循环时，本线程若不是当前游戏线程则直接返回，否则等待。
		thisThread = Thread.currentThread();
		synchronized (canvas) {
			while (loopThread != null) {
				if (gameThread != thisThread) {
					return;
				}
				Util.sleep(50L);
			}
			loopThread = thisThread;
		}

		while (true) {
			justPaused = false;
			now = System.currentTimeMillis();
			// On the first iteration the elapsed time is zero.
			if (prevFrameTime == 0) {
				prevFrameTime = now;
			}
			elapsedFrame = now - prevFrameTime;
			prevFrameTime = now;

			// 忙等至距上一帧至少 10 毫秒。
			long currentTime;
			long elapsedSinceLastFrame;
			while ((elapsedSinceLastFrame = (currentTime = System
					.currentTimeMillis())
					- lastFrameTime) < 10L) {
				;
			}
			lastFrameTime = currentTime;

			// Uses the gap between iterations rather than the busy-waited delta. Screen 27 is
			// exempt, and pauseGame(false) keeps the loop running.
			if (idleThreshold > 0 && elapsedFrame > idleThreshold
					&& GameFlow.screenId != 27) {
				pauseGame(false);
			}

			// A stall longer than one second reuses the previous delta; for example, a 3000 ms gap
			// after 33 ms frames advances the game by 33 ms.
			if (elapsedSinceLastFrame > 1000L) {
				elapsedSinceLastFrame = frameDelta;
			}
			frameDelta = elapsedSinceLastFrame;
			if (stopped) {
				Util.sleep(50L);
			} else {
				// Keys pressed since the last frame become heldKeys and the pending set is emptied
				// before the update reads them.
				synchronized (midlet) {
					SoftKeys.heldKeys = SoftKeys.pressedKeys;
					SoftKeys.pressedKeys = 0;
					GameFlow.update((int) elapsedSinceLastFrame);
				}
				// Screen 39 ends the game. Clearing gameThread makes this loop return below.
				// nextGameUrl is opened before the MIDlet is destroyed, and gameType 1 only sets
				// exitRequested.
				if (GameFlow.screenId == 39) {
					gameThread = null;
					if (nextGameUrl != null) {
						GameCanvas.launchUrl(midlet, nextGameUrl);
						midlet.notifyDestroyed();
					} else {
						Sound.pauseTrack();
						if (gameType == 1) {
							exitRequested = true;
						} else {
							midlet.notifyDestroyed();
						}
					}
				}
			}

			if (!stopped) {
				needsRepaint = true;
				// serviceRepaints blocks until the pending paint has run, so each update is
				// painted before the sleep.
				canvas.repaint();
				canvas.serviceRepaints();
			}

			// Sleeps 100 ms while background loads are pending; otherwise the max yields 50 ms,
			// because the delta is positive.
			remaining = 100L;
			if (backgroundLoads == 0)
				remaining = Math.max(0L - elapsedSinceLastFrame, 50L);

			totalTime += elapsedSinceLastFrame;
			if (remaining > 0L) {
				Util.sleep(remaining);
			}
			// Releasing loopThread before returning lets a newly started thread claim the loop.
			if (gameThread != loopThread) {
				loopThread = null;
				return;
			}
		}
	}

	/**
	 * Paints either the splash or one frame requested by gameLoop, drawing into the back buffer
	 * when double buffering is on and copying it to the screen afterwards.
	 */
	public static void renderFrame(Graphics g) {
		Graphics graphics;

		if (showSplash) {
			if (splashImage == null) {
				try {
					splashImage = Image.createImage("/cmcc.png");
				} catch (Exception e) {
				}
			}

			ClipStack.fillScreen(g, 0xFFFFFF);
			g.drawImage(splashImage, halfWidth, halfHeight,
					Graphics.HCENTER | Graphics.VCENTER);

			// Calls with splashFrames 0 to 2 each sleep 600 ms inside paint; the fourth call ends
			// the splash and releases the image.
			if (splashFrames < 3) {
				try {
					Thread.sleep(600L);
				} catch (Exception ex) {
				}
				splashFrames++;
				return;
			}

			showSplash = false;
			splashImage = null;
			return;
		}

		// Skips paints that gameLoop did not request.
		if (!needsRepaint) {
			return;
		}
		try {
			if (!useDoubleBuffer || backBuffer == null) {
				graphics = g;
			} else {
				graphics = backBuffer.getGraphics();
			}
			// After start-up or a pause, the whole screen is cleared to black once.
			if (firstFrame) {
				ClipStack.resetClip(graphics);
				ClipStack.fillScreen(graphics, 0);
				firstFrame = false;
			}
			// The midlet monitor keeps this from overlapping GameFlow.update in gameLoop.
			synchronized (midlet) {
				GameFlow.paint(graphics);
				if (!exitRequested) {
					SoftKeys.paintSoftKeys(graphics);
				}
			}
			// 暂停后清屏，否则把后台缓冲绘到屏幕上。
			if (justPaused) {
				ClipStack.resetClip(graphics);
				ClipStack.fillScreen(graphics, 0);
			} else if (useDoubleBuffer && backBuffer != null) {
				g.drawImage(backBuffer, 0, 0, 0);
			}
			needsRepaint = false;
			return;
		} catch (Exception t) {

		}
		// Reached only after an exception: clearing gameThread stops the loop at its next check.
		gameThread = null;
	}

	/**
	 * With stopThread true the loop thread ends and resources are paused. With false the loop
	 * keeps running and only pause flags, soft keys and sound are reset.
	 */
	protected static void pauseGame(boolean stopThread) {
		GameCanvas2.redrawNeeded = true;
		if (!stopped) {
			if (stopThread) {
				gameThread = null;
				stopped = true;
				ResourceLoader.resourcesPaused = true;
			}
			GameCanvas2.pauseRequested = true;
			SoftKeys.clearActive(-1);
			firstFrame = true;
			Dialog.paintEnabled = true;
			Sound.pauseTrack();
		}
		// Set even when the loop is already stopped, so the next paint clears to black.
		justPaused = true;
	}

	/**
	 * Starts a new loop thread only when stopped; otherwise it only sets the redraw flags.
	 * lastFrameTime is reset to now so the paused interval does not count as frame time.
	 */
	protected static void resumeGame() {
		Dialog.paintEnabled = true;

		GameCanvas2.redrawNeeded = true;
		if (stopped) {
			stopped = false;
			ResourceLoader.resourcesPaused = false;
			lastFrameTime = System.currentTimeMillis();
			frameDelta = 1000L;
			(gameThread = new Thread(canvas)).start();
			// On screens 18 and 14 a track starts again on resume.
			if ((GameFlow.screenId == 18)
					|| (GameFlow.screenId == 14)) {
				Sound.playTrack(
						184550086, false);
			}
		}
	}

	/**
	 * Runs the midlet as a Runnable on a new thread kept in threads[0].
	 */
	public static void startWorkerThread() {
		(threads[0] = new Thread(midlet)).start();
	}
}
