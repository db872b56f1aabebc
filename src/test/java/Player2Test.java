import static org.junit.Assert.*;

import org.junit.Test;

/*
 * A Player2 level (9, reached by level select after the menu cheat). The companion walks,
 * the boss shows with its energy bar when the companion comes near, and 5 throws the kind-8
 * object, which flies ahead and takes one energy off the boss.
 */
public class Player2Test {
	@Test
	public void walkThrowAndHitTheBoss() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		Harness.unlockLevels();
		Harness.selectLevel(9);
		Harness.startPlay();
		assertNull(GameCanvas2.player);
		Player2 hero = GameCanvas2.companion;
		Unit boss = GameCanvas2.unitActors[0];
		assertEquals(5, boss.animType);
		int x = hero.posX;
		Harness.playUntil(Harness.RIGHT, "the boss", () -> boss.visible, 10000);
		assertTrue(hero.posX > x);
		assertTrue(Controls.bossFight); // energy bar
		assertEquals(3, GameCanvas2.energy);
		Unit thrown = GameCanvas2.thrownObject;
		boolean flew = false;
		long end = System.currentTimeMillis() + 25000;
		while (GameCanvas2.energy == 3) {
			assertTrue("no hit", System.currentTimeMillis() < end);
			int d = boss.posX - hero.posX;
			if (d > 120 && d < 135 && !thrown.active) {
				Harness.steer(0);
				Harness.press('5');
				Harness.await("the throw", () -> thrown.active, 1000);
				int from = thrown.posX;
				Harness.await("the flight", () -> thrown.posX > from + 24 || !thrown.active, 1000);
				flew = thrown.posX > from + 24 || flew;
			} else Harness.steer(d < 80 ? Harness.LEFT : d > 150 ? Harness.RIGHT : 0);
			Thread.sleep(20);
		}
		Harness.steer(0);
		assertTrue(flew);
		assertEquals(2, GameCanvas2.energy);
		assertTrue(boss.active);
	}
}
