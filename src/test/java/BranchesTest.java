import static org.junit.Assert.*;

import org.junit.Test;

/*
 * Script branches on level 2 when the hero skips the objectives: Z skips "Well done!" and
 * the exit gate W shows "The path is blocked.", then the script (5) walks the hero back.
 * (Both taken, with both objectives: Player3Test.)
 */
public class BranchesTest {
	static void walk(int key, Harness.Cond c) throws Exception {
		// Holds key until the condition holds, with a limit of 10000. The label gives the hero
		// position at the start.
		Harness.playUntil(key, "hero at " + GameCanvas2.player.posX + "," + GameCanvas2.player.posY, c, 10000);
	}

	@Test
	public void gateBlocksWithoutObjectives() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		Harness.unlockLevels();
		Harness.selectLevel(2);
		Harness.startPlay();
		Player3 hero = GameCanvas2.player;
		// row 4 passes above both objectives (row 6) to the gate
		walk(Harness.UP, () -> hero.posY < 112);
		// The gate script starts in tile column 18, x 432..455.
		walk(Harness.RIGHT, () -> GameCanvas2.scriptState != 0 && hero.posX / 24 == 18);
		// Key 0 presses nothing while the script walks the hero back.
		walk(0, () -> GameCanvas2.scriptState == 0);
		assertTrue(Harness.read.contains("The path is blocked."));
		assertFalse(Harness.read.contains("Well done!"));
		assertEquals(0, GameCanvas2.progressCount);
		// Tile centres: column 17 * 24 + 12 = 420 and row 6 * 24 + 12 = 156.
		assertEquals(420, hero.posX);
		assertEquals(156, hero.posY);
	}
}
