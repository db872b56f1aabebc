import static org.junit.Assert.*;

import org.junit.Test;

/*
 * Level select. After level 1 is passed (bestLevel 1; here by the in-play cheat) the menu
 * offers "select level"; screen 41 lists levels 1..bestLevel+1 and picking one opens its briefing.
 */
public class LevelSelectTest {
	@Test
	public void listsReachedLevelsAndOpensTheBriefing() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		Harness.press(Harness.FIRE);
		Harness.await("level 1 loaded", () -> GameFlow.screenId == 27 && GameCanvas2.loadComplete);
		Harness.startPlay();
		// The in-play cheat passes level 1 at once and opens level 2's briefing.
		for (int key : new int[] {'1', '3', '7', '9'}) Harness.press(key);
		Harness.await("level 2 loaded", () -> GameFlow.screenId == 27 && GameCanvas2.loadComplete);
		assertEquals(1, GameCanvas2.bestLevel);
		// back to the menu: play, pause, main menu, yes
		Harness.startPlay();
		// Pause (29); UP wraps to the main menu item; the confirm screen (30) needs DOWN to choose
		// yes.
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(29);
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(30);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(18);
		// With bestLevel 1 the menu now includes item 2, select level.
		assertArrayEquals(new int[] {1, 2, 5, 6, 7, 9}, Dialog.itemIndices);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(41);
		// bestLevel 1 lists two levels, 1 and 2, by their briefing titles.
		assertArrayEquals(new Object[] {ResourceLoader.getString(570360545), ResourceLoader.getString(570360543)},
				(Object[]) Harness.get(Dialog.class, "items"));
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(27);
		assertEquals(2, GameCanvas2.levelNumber);
		// The briefing's detail text is the title the list showed.
		assertEquals(ResourceLoader.getString(570360543), Harness.get(GameFlow.class, "detailText"));
		Harness.await("level 2 loaded", () -> GameCanvas2.loadComplete);
		Harness.startPlay();
		assertEquals(31, GameCanvas2.unitActors[0].animType); // level 2's objective
	}
}
