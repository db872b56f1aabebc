import static org.junit.Assert.*;

import org.junit.Test;

/* The main menu lists the items for the state, the cursor moves and wraps, select runs the item. */
public class MenuTest {
	@Test
	public void cursorMovesAndSelectRunsTheItem() throws Exception {
		Harness.launch("Glu-Locale: en");
		Harness.toMenu(false);
		// new game, options, help, about, exit: no demo, progress, upsell or game_type 1 items
		assertArrayEquals(new int[] {1, 5, 6, 7, 9}, Dialog.itemIndices);
		assertEquals(0, Dialog.selectedIndex);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		// Two steps down from index 0.
		assertEquals(2, Dialog.selectedIndex);
		Harness.press(Harness.UP);
		Harness.press(Harness.UP);
		Harness.press(Harness.UP);
		// Three steps up from index 2 go to 1, then 0, then wrap to 4, exit.
		assertEquals(4, Dialog.selectedIndex);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(30);
		// The exit confirm asks its question in textSlots[1]; FIRE on its first answer goes back
		// to the menu.
		assertEquals(ResourceLoader.getString(570360613), GameFlow.textSlots[1]);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(18);
		assertFalse(Harness.midletEnded());
	}
}
