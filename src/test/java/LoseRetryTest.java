import static org.junit.Assert.*;

import org.junit.Test;

/*
 * Lose and retry. Standing on level 2's hazard tile costs a life per hit; at 0 lives the
 * death animation ends in the game-over panel (scene 102); retry briefs the level again with
 * full lives; quit goes back to the menu.
 */
public class LoseRetryTest {
	static void loseAllLives() throws Exception {
		// Stops at the hazard tile, col 10 (posX / 24).
		Harness.playUntil(Harness.RIGHT, "the hazard tile", () -> GameCanvas2.player.posX / 24 == 10, 15000);
		// No key is held after that; standing there costs the remaining lives.
		Harness.await("lives 0", () -> GameCanvas2.lives == 0, 20000);
		assertTrue(GameCanvas2.dying);
		Harness.await("game-over panel", () -> GameCanvas2.showingMessage, 10000);
	}

	@Test
	public void loseRetryLoseQuit() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		Harness.unlockLevels();
		Harness.selectLevel(2);
		Harness.startPlay();
		loseAllLives();
		// On the game-over panel, SOFT_LEFT retries and SOFT_RIGHT quits.
		Harness.press(Harness.SOFT_LEFT); // retry
		Harness.awaitScreen(27);
		assertEquals(2, GameCanvas2.levelNumber);
		Harness.await("level 2 loaded", () -> GameCanvas2.loadComplete);
		Harness.startPlay();
		assertFalse(GameCanvas2.dying || GameCanvas2.showingMessage);
		// The retry restores full lives (6) and puts the hero back at the start, x 36.
		assertEquals(6, GameCanvas2.lives);
		assertEquals(36, GameCanvas2.player.posX);
		loseAllLives();
		Harness.press(Harness.SOFT_RIGHT); // quit
		Harness.awaitScreen(18);
		assertFalse(GameCanvas2.showingMessage);
	}
}
