import static org.junit.Assert.*;

import org.junit.Test;

/*
 * The games in levels 6-8 (played in a row from level select after the menu cheat):
 * the catch game (? @ B C A <: runners walk a path, thrown objects catch them, all caught ends
 * it), the collect game (K, under the level-7 timer) and auto-scroll (U) with the W gate that
 * lets the hero out only with both objectives.
 */
public class MiniGamesTest {
	@Test
	public void catchCollectAndScroll() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		Harness.unlockLevels();
		Harness.selectLevel(6);
		Harness.startPlay();
		// Level 6 has no Player3; the hero is the companion.
		Player2 hero = GameCanvas2.companion;
		// The runners exist only once spawnActive is set.
		Harness.playUntil(0, "the runners", () -> GameCanvas2.spawnActive, 5000);
		Unit[] runners = (Unit[]) Harness.get(GameCanvas2.class, "enemies");
		assertEquals(2, runners.length);
		assertEquals(4, ((int[]) Harness.get(GameCanvas2.class, "pathPoints")).length);
		long end = System.currentTimeMillis() + 30000;
		while (GameCanvas2.spawnActive) {
			assertTrue("runners not caught", System.currentTimeMillis() < end);
			for (Unit r : runners)
				if (r.visible && r.frameIndex != 7 && r.posX > hero.posX - 30 && r.posX < hero.posX - 10 && !GameCanvas2.thrownObject.active)
					Harness.press('5');
			Thread.sleep(20);
		}
		assertFalse(GameCanvas2.dying);
		assertEquals(2, Harness.get(GameCanvas2.class, "caughtCount"));
		// Above y 252, the middle of row 10, the hero is off row 11 (which starts at 264).
		Harness.playUntil(Harness.UP, "off row 11", () -> hero.posY < 10 * 24 + 12, 5000);
		Harness.playUntil(Harness.RIGHT, "level 7 briefing", () -> GameFlow.screenId == 27, 10000);

		Harness.await("level 7 loaded", () -> GameCanvas2.loadComplete && GameCanvas2.levelNumber == 7);
		Harness.startPlay();
		Harness.playUntil(Harness.RIGHT, "the collect game", () -> GameCanvas2.collecting, 10000);
		// The timer's value as the collect game starts.
		int timer = (Integer) Harness.get(GameCanvas2.class, "elapsedTime");
		Harness.playUntil(0, "all collected", () -> !GameCanvas2.collecting, 25000);
		assertFalse(GameCanvas2.dying);
		assertEquals(570360417, Harness.get(GameCanvas2.class, "messageId"));
		assertEquals(timer, Harness.get(GameCanvas2.class, "elapsedTime")); // stands during the game
		final int[] after = new int[1];
		Harness.playUntil(Harness.RIGHT, "level 8 briefing", () -> {
			// Records the timer only during play, to show it runs again after the game.
			if (GameFlow.screenId == 101) after[0] = Math.max(after[0], (Integer) Harness.get(GameCanvas2.class, "elapsedTime"));
			return GameFlow.screenId == 27;
		}, 10000);
		assertTrue(after[0] > timer);

		Harness.await("level 8 loaded", () -> GameCanvas2.loadComplete && GameCanvas2.levelNumber == 8);
		Harness.startPlay();
		// secondAiming is set while auto-scroll runs; it starts by itself.
		Harness.playUntil(0, "auto-scroll", () -> GameCanvas2.secondAiming, 5000);
		int cameraX = GameCanvas2.cameraX;
		Harness.playUntil(0, "the camera scrolls", () -> GameCanvas2.cameraX > cameraX + 100, 5000);
		// No key is held: the scroll carries the hero past both objectives.
		Harness.playUntil(0, "both objectives", () -> GameCanvas2.progressCount == 2, 15000);
		// With both objectives the W gate lets the hero out and level 9 follows.
		Harness.playUntil(0, "level 9 briefing", () -> GameFlow.screenId == 27, 10000);
		assertEquals(9, GameCanvas2.levelNumber);
	}
}
