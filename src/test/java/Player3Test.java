import static org.junit.Assert.*;

import org.junit.Test;

/*
 * A Player3 level. Keys move the hero, a wall tile stops it, the exit zone runs the next
 * level and saves progress (store 1); on level 2 the hazard tile takes a life and, with both
 * objectives, the exit gate lets the hero through.
 */
public class Player3Test {
	@Test
	public void moveBlockExitAndGetHurt() throws Exception {
		Harness.launch("Glu-Locale: en");
		Harness.toMenu(false);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(27);
		Harness.await("level 1 loaded", () -> GameCanvas2.loadComplete);
		Harness.startPlay();
		Player3 hero = GameCanvas2.player;
		Harness.playUntil(0, "start messages read", () -> GameCanvas2.scriptState == 0 && !Harness.panelShows(), 10000);
		Harness.hold(Harness.DOWN, 800); // ~65 px of walking; row 7 is wall
		assertEquals(2, hero.facing);
		assertEquals(6, hero.posY / 24);
		Harness.playUntil(Harness.RIGHT, "hero at col 4", () -> hero.posX >= 4 * 24, 5000);
		assertEquals(6, hero.posY / 24);
		Harness.playUntil(Harness.RIGHT, "level 2 briefing", () -> GameFlow.screenId == 27 && GameCanvas2.levelNumber == 2, 15000);
		assertEquals(1, GameCanvas2.bestLevel);
		assertEquals(1, Storage.readRecord(1, 1)[0]);
		Harness.await("level 2 loaded", () -> GameCanvas2.loadComplete);
		Harness.startPlay();
		assertEquals(6, GameCanvas2.lives);
		Harness.playUntil(Harness.RIGHT, "a hit", () -> GameCanvas2.lives < 6, 15000);
		assertEquals(10, GameCanvas2.player.posX / 24); // the hazard tile
		assertEquals(5, GameCanvas2.lives);
		Harness.playUntil(Harness.RIGHT, "level 3 briefing", () -> GameFlow.screenId == 27, 15000);
		assertEquals(3, GameCanvas2.levelNumber);
		assertTrue(Harness.read.contains("Well done!")); // Z with both objectives
	}
}
