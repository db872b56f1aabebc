import static org.junit.Assert.*;

import org.junit.Test;

/* The music switch is saved in store 0 and read back at start; reset data erases progress. */
public class OptionsTest {
	@Test
	public void musicIsKeptAndResetErasesProgress() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		for (int key : new int[] {'1', '3', '7', '9'}) Harness.press(key);
		assertEquals(9, GameCanvas2.bestLevel);
		assertEquals(2, Dialog.itemIndices[1]);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(23);
		Harness.press(Harness.FIRE);
		assertTrue(Sound.musicOn);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(18);
		synchronized (GameCore.midlet) {
			// a restart: the flag starts off, GameCore's load reads store 0
			Sound.musicOn = false;
			GameCore.loadState();
		}
		assertTrue(Sound.musicOn);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(23);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(30);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(45);
		assertFalse(Storage.exists(0));
		Harness.press('0');
		Harness.awaitScreen(23);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(18);
		assertEquals(0, GameCanvas2.bestLevel);
		assertArrayEquals(new int[] {1, 5, 6, 7, 9}, Dialog.itemIndices);
	}
}
