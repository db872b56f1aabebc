import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/* Exit, confirmed, ends the MIDlet without opening a URL. */
public class ExitTest {
	@Test
	public void confirmedExitEndsTheMidlet() throws Exception {
		Harness.launch("Glu-Locale: en");
		List<String> urls = Harness.platformRequests();
		Harness.toMenu(false);
		// UP from the first item wraps to the last one, exit.
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(30);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.await("MIDlet end", Harness::midletEnded);
		// Without game_type 1 there is no exit screen: exitRequested stays false and no URL opens.
		assertEquals(39, GameFlow.screenId);
		assertFalse(GameCore.exitRequested);
		assertTrue(urls.isEmpty());
	}
}
