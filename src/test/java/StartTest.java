import static org.junit.Assert.*;

import org.junit.Test;

/* Start behind the licence check, first-run sequence to the main menu. */
public class StartTest {
	@Test
	public void firstRunReachesTheMainMenu() throws Exception {
		Harness.launch("exit: http://localhost/exit");
		assertEquals(3, GameCore.gameType);
		assertTrue(GameCore.showSplash);
		Harness.await("canvas shown", () -> GameCore.display.getCurrent() == GameCore.canvas);
		Harness.awaitScreen(4);
		assertEquals("http://localhost/exit", GameCore.exitUrl);
		assertEquals(-1, ResourceLoader.localeIndex);
		assertEquals(2, ResourceLoader.labels.length);
		Harness.await("/cmcc.png splash", () -> !GameCore.showSplash);
		assertEquals((byte) 3, Harness.get(GameCore.class, "splashFrames"));
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(30);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(18);
		assertTrue(Sound.musicOn);
	}
}
