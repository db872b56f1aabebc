import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/*
 * Level modes, levels 4 and 5 in a row (level select after the menu cheat): level 4's intro cut-scene
 * (= F G Q 3 H J > Q 5 L 2: an actor shows, the camera follows it, the hero is walked, the camera
 * is bounded) with its elapsed timer (mode 3) still until the scene ends; the col-9 script hands
 * a gift to unit behaviour (1 F G M); level 5's aim mode (P) scrolls the camera by itself, R ends it.
 */
public class LevelModesTest {
	@Test
	public void cutSceneTimerAndAim() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		Harness.unlockLevels();
		Harness.selectLevel(4);
		Harness.startPlay();
		Player3 hero = GameCanvas2.player;
		// Actors are keyed by the Integer hash of their id, the same value parseIdAt returns.
		final Hashtable ids = (Hashtable) Harness.get(GameCanvas2.class, "actorsById");
		// seen[0]: "pal" was registered at some point; seen[1]: the greatest camera x.
		final int[] seen = new int[2];
		// Waits for the scene to start first; otherwise scriptState == 0 would hold at once.
		Harness.await("the intro", () -> GameCanvas2.scriptState != 0);
		// No key is held: the script walks the hero, and playUntil answers its messages.
		Harness.playUntil(0, "the intro's end", () -> {
			if (ids.containsKey(new Integer("pal".hashCode()))) seen[0] = 1;
			seen[1] = Math.max(seen[1], GameCanvas2.cameraX);
			return GameCanvas2.scriptState == 0;
		}, 20000);
		assertEquals(1, seen[0]);
		assertTrue(seen[1] > 200); // the camera went to the actor
		assertTrue(Harness.read.contains("Follow me!"));
		// The scene's actors are gone once it ends.
		assertTrue(ids.isEmpty());
		assertEquals(60, hero.posX);
		assertTrue(GameCanvas2.worldBoundsActive);
		assertEquals(288, GameCanvas2.camMaxX);
		// Still under 300: the timer stood while the scene ran.
		assertTrue((Integer) Harness.get(GameCanvas2.class, "elapsedTime") < 300);
		int score = GameCanvas2.score;
		// Walking right reaches the col-9 script, whose gift raises the score.
		Harness.playUntil(Harness.RIGHT, "the gift", () -> GameCanvas2.score > score, 10000);
		assertTrue(Harness.read.contains("Watch out for\nthe guards."));
		assertFalse(GameCanvas2.worldBoundsActive);
		// Over 1000 now, so the timer runs again after the scene.
		assertTrue((Integer) Harness.get(GameCanvas2.class, "elapsedTime") > 1000);
		Unit npc = GameCanvas2.unitActors[0];
		long end = System.currentTimeMillis() + 20000;
		while (GameFlow.screenId == 101) {
			assertTrue("level 5 briefing", System.currentTimeMillis() < end);
			int d = npc.posX - hero.posX;
			// Presses 5 only with an active unit 1-21 px ahead, under 10 px apart in y and not in
			// state 6; otherwise walks right until the level ends.
			if (npc.active && npc.state != 6 && d > 0 && d < 22 && Math.abs(npc.posY - hero.posY) < 10) {
				Harness.steer(0);
				Harness.press('5');
			} else Harness.steer(Harness.RIGHT);
			Thread.sleep(20);
		}
		Harness.steer(0);

		Harness.await("level 5 loaded", () -> GameCanvas2.loadComplete && GameCanvas2.levelNumber == 5);
		Harness.startPlay();
		// Aim mode starts by itself, with no key held.
		Harness.playUntil(0, "aim mode", () -> GameCanvas2.aiming, 5000);
		int cameraX = GameCanvas2.cameraX;
		Harness.playUntil(0, "the camera scrolls", () -> GameCanvas2.cameraX > cameraX + 100, 5000);
		// The camera scrolls on its own until R ends aim mode with the hero at tile col 30.
		Harness.playUntil(0, "R", () -> !GameCanvas2.aiming, 15000);
		assertEquals(30, GameCanvas2.player.posX / 24);
		Harness.playUntil(Harness.RIGHT, "level 6 briefing", () -> GameFlow.screenId == 27, 10000);
		assertEquals(6, GameCanvas2.levelNumber);
	}
}
