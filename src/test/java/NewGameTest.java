import static org.junit.Assert.*;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/*
 * New game. With progress the menu item asks first (43); OK starts over at level 1's
 * briefing (27), whose bar fills while the level loads; 5 shows "Get ready" (100), 5 plays (101).
 */
public class NewGameTest {
	@Test
	public void newGameAsksThenBriefsAndPlaysLevel1() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		// The cheat gives progress (bestLevel 9), so new game asks first.
		Harness.unlockLevels();
		assertEquals(9, GameCanvas2.bestLevel);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(43);
		// SOFT_LEFT is OK on the question.
		Harness.press(Harness.SOFT_LEFT);
		Harness.awaitScreen(27);
		final Set<Integer> bar = new TreeSet<Integer>();
		Harness.await("level 1 loaded", () -> {
			// Records every loadProgress value seen while polling: there must be at least two,
			// starting below 100.
			bar.add(GameCanvas2.loadProgress);
			return GameCanvas2.loadComplete;
		});
		assertTrue("bar " + bar, bar.size() > 1 && bar.iterator().next() < 100);
		assertEquals(1, GameCanvas2.levelNumber);
		// Starting over resets bestLevel and store 1's record.
		assertEquals(0, GameCanvas2.bestLevel);
		assertArrayEquals(new byte[] {0, 0, 0, 6, 0}, Storage.readRecord(1, 1));
		assertEquals(ResourceLoader.getString(570360545), Harness.get(GameFlow.class, "detailText"));
		Harness.press('5');
		Harness.awaitScreen(100);
		// "Get ready" shows as a panel that waits for a key.
		assertTrue(Harness.panelShows());
		Harness.press('5');
		Harness.awaitScreen(101);
		assertNotNull(GameCanvas2.player);
		assertEquals(6, GameCanvas2.lives);
	}
}
