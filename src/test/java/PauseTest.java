import static org.junit.Assert.*;

import org.junit.Test;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/*
 * Pause. The pause soft key opens menu 29 and play stands still; resume goes on where it
 * was; restart level, confirmed, briefs the level again from its start; the phone pausing the
 * MIDlet (pauseApp, then startApp) shows menu 29 too; main menu, confirmed, returns to 18.
 */
public class PauseTest {
	@Test
	public void pauseResumeRestartAndQuit() throws Exception {
		Harness.launch("Glu-Locale: en");
		Harness.toMenu(false);
		Harness.press(Harness.FIRE);
		Harness.await("level 1 loaded", () -> GameFlow.screenId == 27 && GameCanvas2.loadComplete);
		Harness.startPlay();
		Harness.playUntil(Harness.RIGHT, "hero at col 3", () -> GameCanvas2.player.posX >= 3 * 24, 10000);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(29);
		int x = GameCanvas2.player.posX;
		Harness.hold(Harness.RIGHT, 400);
		assertEquals(x, GameCanvas2.player.posX);
		Harness.press(Harness.FIRE); // resume
		Harness.awaitScreen(101);
		assertEquals(x, GameCanvas2.player.posX);
		Harness.playUntil(Harness.RIGHT, "walking on", () -> GameCanvas2.player.posX > x + 24, 5000);

		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(29);
		Harness.press(Harness.DOWN); // restart level
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(30);
		Harness.press(Harness.DOWN); // yes
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(27);
		assertEquals(1, GameCanvas2.levelNumber);
		Harness.await("level 1 loaded", () -> GameCanvas2.loadComplete);
		Harness.startPlay();
		assertEquals(36, GameCanvas2.player.posX);

		MIDletAccess phone = MIDletBridge.getMIDletAccess();
		phone.pauseApp();
		Thread.sleep(300);
		phone.startApp();
		Harness.awaitScreen(29);
		Harness.press(Harness.UP); // main menu
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(30);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(18);
	}
}
