import static org.junit.Assert.*;

import org.junit.Test;

/*
 * Finishing the game, and the race: level 10, reached by level select after the menu cheat. The
 * race opponent walks to its targets while the hero collects its two objectives; reaching the
 * exit first runs ] : the ending (105), 5 shows its text (46) and saves store 1, back returns
 * to the menu.
 */
public class FinishGameTest {
	@Test
	public void winTheRaceAndSeeTheEnding() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		Harness.unlockLevels();
		Harness.selectLevel(10);
		Harness.startPlay();
		// The race opponent is unit 0, with animType 3.
		Unit opponent = GameCanvas2.unitActors[0];
		assertEquals(3, opponent.animType);
		int x = opponent.posX;
		// Holding RIGHT alone collects both objectives and reaches the exit before the opponent.
		Harness.playUntil(Harness.RIGHT, "the ending", () -> GameCanvas2.showingTitle, 20000);
		assertEquals(2, GameCanvas2.progressCount); // own race bar
		assertEquals(2, GameCanvas2.targetCount);
		assertTrue(opponent.posX > x);
		// The opponent scored nothing, so the hero won the race.
		assertEquals(0, GameCanvas2.opponentProgress);
		assertEquals(101, GameFlow.screenId);
		Harness.press('5');
		Harness.awaitScreen(46);
		assertEquals(ResourceLoader.getString(570360381), Harness.dialogText());
		// After the ending, the first byte of store 1, record 1 is 9.
		assertEquals(9, Storage.readRecord(1, 1)[0]);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(18);
		assertFalse(GameCanvas2.showingTitle);
	}
}
