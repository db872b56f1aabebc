import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Unit rules the play jobs rest on, on loaded levels' units while the game loop runs: a turret
 * hurts only in front, a pickup counts once, a stunned NPC recovers and a second stun beats it,
 * the thrown object catches a runner, the race opponent advances and past half way runs the race
 * script. Levels start as script ; starts the next one; units and the hero are placed by hand.
 */
public class UnitRulesTest {
	@BeforeClass
	public static void launch() throws Exception {
		Harness.launch("Glu-Locale: en");
		Harness.toMenu(false);
	}

	/* Level n up to "Get ready" (100); the hero is placed at x, y (0: stays), then play (101). */
	static void play(int n, int x, int y) throws Exception {
		synchronized (GameCore.midlet) {
			GameCanvas2.resetLevel();
			GameFlow.selectLevel(n);
			GameFlow.setState(27);
		}
		Harness.await("level " + n + " loaded", () -> GameCanvas2.loadComplete && GameCanvas2.levelNumber == n);
		Harness.press('5');
		Harness.awaitScreen(100);
		if (x > 0) place(Harness.hero(), x, y);
		Harness.press('5');
		Harness.awaitScreen(101);
	}

	static void place(Unit u, int x, int y) {
		synchronized (GameCore.midlet) { u.setPosition(x, y); u.lastPosY = y; }
	}

	@Test
	public void turretHurtsOnlyInFront() throws Exception {
		play(2, 400, 156); // behind the turret at col 15, facing left
		Unit turret = GameCanvas2.unitActors[2];
		assertEquals(14, turret.animType);
		Thread.sleep(1500); // it shoots once a second (attackDelay 1000)
		assertEquals(6, GameCanvas2.lives);
		place(GameCanvas2.player, 328, 156); // 44 px in front
		Harness.await("a hit", () -> GameCanvas2.lives == 5, 2500);
	}

	@Test
	public void pickupCountsOnce() throws Exception {
		play(1, 4 * 24 + 12, 156);
		Unit pickup = GameCanvas2.unitActors[0];
		int score = GameCanvas2.score;
		place(GameCanvas2.player, pickup.posX, pickup.posY);
		Harness.await("the pickup", () -> GameCanvas2.score == score + 1, 2000);
		Thread.sleep(300);
		assertEquals(score + 1, GameCanvas2.score);
		assertFalse(pickup.active);
	}

	@Test
	public void stunnedNpcRecoversThenIsBeaten() throws Exception {
		play(4, 348, 156); // off the intro trigger, outside the NPC alert rect, the NPC on screen
		Unit npc = GameCanvas2.unitActors[0];
		assertEquals(2, npc.value);
		for (int left = 1; left >= 0; left--) {
			long t = System.currentTimeMillis();
			synchronized (GameCore.midlet) {
				npc.state = 6;
				npc.timer = 0;
			}
			Harness.await("recovery", () -> npc.state != 6, 5000);
			assertTrue(System.currentTimeMillis() - t >= 2800); // waitTime 3 s
			assertEquals(left, npc.value);
			assertEquals(left > 0, npc.active);
		}
		assertEquals(1, GameCanvas2.progressCount);
	}

	@Test
	public void thrownObjectCatchesARunner() throws Exception {
		play(6, 0, 0);
		Harness.playUntil(0, "the runners", () -> GameCanvas2.spawnActive, 5000);
		Unit[] runners = (Unit[]) Harness.get(GameCanvas2.class, "enemies");
		Harness.await("runner 0", () -> runners[0].visible);
		Player2 hero = GameCanvas2.companion;
		place(runners[0], hero.posX + 10, 156);
		Harness.press('5'); // throws up, 96 px: the burst lands on row 6
		Harness.await("the catch", () -> runners[0].frameIndex == 7, 2000);
		assertEquals(1, Harness.get(GameCanvas2.class, "caughtCount"));
		assertNotEquals(7, runners[1].frameIndex);
	}

	@Test
	public void raceOpponentAdvancesAndWinsPastHalfWay() throws Exception {
		play(10, 0, 0);
		Harness.playUntil(0, "the race", () -> GameCanvas2.scriptState == 0 && GameCanvas2.targetCount == 2, 5000);
		Unit opponent = GameCanvas2.unitActors[0];
		assertEquals(3, opponent.animType);
		place(opponent, GameCanvas2.targetX[0] - 2, GameCanvas2.targetY[0]);
		Harness.await("target 1", () -> GameCanvas2.targetTotal == 1 && GameCanvas2.opponentProgress == 1, 2000);
		Thread.sleep(200);
		assertEquals(0, GameCanvas2.scriptState); // 1 of timeLimit 2: not past half way
		place(opponent, GameCanvas2.targetX[1] - 2, GameCanvas2.targetY[1]);
		Harness.playUntil(0, "lost race", () -> GameCanvas2.dying, 5000);
		assertTrue(Harness.read.contains("Hurry up!"));
	}
}
