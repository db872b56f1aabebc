import static org.junit.Assert.*;

import org.junit.Test;

/* Progress (store 1) and the music setting (store 0), written as the player goes, are read back at start. */
public class SavedProgressTest {
	@Test
	public void progressSurvivesARestart() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(23);
		Harness.press(Harness.FIRE);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(18);
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(27);
		Harness.await("level loaded", () -> GameCanvas2.loadComplete);
		Harness.press('5');
		Harness.await("play", () -> GameFlow.screenId >= 100);
		for (int key : new int[] {'1', '3', '7', '9'}) Harness.press(key);
		Harness.awaitScreen(27);
		assertEquals(2, GameCanvas2.levelNumber);
		synchronized (GameCore.midlet) {
			// a restart: fresh values, then the start-up screen that loads the stores
			GameCanvas2.bestLevel = 0;
			GameCanvas2.maxLives = 0;
			Sound.musicOn = false;
			GameFlow.screenId = 3;
		}
		Harness.awaitScreen(30);
		assertTrue(Sound.musicOn);
		assertEquals(1, GameCanvas2.bestLevel);
		assertEquals(6, GameCanvas2.maxLives);
		Harness.toMenu(true);
		assertArrayEquals(new int[] {1, 2, 5, 6, 7, 9}, Dialog.itemIndices);
	}
}
