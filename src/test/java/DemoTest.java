import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/*
 * Demo build: info screen; the time limit ends play with the expiry message;
 * back counts a play in store 2, OK opens the buy link.
 */
public class DemoTest {
	@Test
	public void demoLimitsAndBuyLink() throws Exception {
		// Time limit 1 is enough for play to expire while the test waits on screen 33.
		Harness.launch("Glu-Locale: en", "Glu-Demo-Enabled: true", "Glu-Demo-URL: http://localhost/buy",
				"Glu-Demo-Time-Limit: 1", "Glu-Wap-Type: 2");
		List<String> urls = Harness.platformRequests();
		Harness.toMenu(false);
		// The demo build puts item 0 before the usual items {1, 5, 6, 7, 9}.
		assertArrayEquals(new int[] {0, 1, 5, 6, 7, 9}, Dialog.itemIndices);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(31);
		String info = (String) ((Object[]) Harness.get(Dialog.class, "items"))[0];
		// The demo info gives the time limit and leaves out the level count.
		assertTrue(info, info.contains("\nTime limit: 1 ") && !info.contains("Levels"));
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(27);
		Harness.await("level loaded", () -> GameCanvas2.loadComplete);
		Harness.press('5');
		Harness.await("play", () -> GameFlow.screenId >= 100);
		Harness.awaitScreen(33);
		assertEquals(ResourceLoader.getString(570360603), Harness.get(GameFlow.class, "alertText"));
		// back: one more play, counted in store 2
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(18);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(31);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(27);
		synchronized (GameCore.midlet) {
			// Reloads the saved state under the game's lock, so savedDemoState reflects store 2 as
			// it stands now.
			GameCore.loadState();
		}
		assertEquals(0, GameCore.savedDemoState);
		Harness.await("level loaded", () -> GameCanvas2.loadComplete);
		Harness.press('5');
		Harness.awaitScreen(33);
		// OK on the expiry message ends the MIDlet; the buy URL may be reported after the end, so
		// it is awaited.
		Harness.press(Harness.FIRE);
		Harness.await("MIDlet end", Harness::midletEnded);
		Harness.await("buy URL", () -> urls.contains("http://localhost/buy"));
	}
}
