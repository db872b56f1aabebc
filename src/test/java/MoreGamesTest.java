import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/* The upsell item shows the JAD's upsell URL; "more games" (game_type 1) opens the JAD's more URL. */
public class MoreGamesTest {
	@Test
	public void upsellAndMoreGames() throws Exception {
		// game_type 1 adds menu item 3 and the upsell adds item 4.
		Harness.launch("game_type: 1", "Glu-Locale: en", "more: http://localhost/more", "Glu-Upsell-Enabled: true",
				"Glu-Upsell-URL: http://localhost/upsell", "Glu-Wap-Type: 2");
		List<String> urls = Harness.platformRequests();
		// SOFT_RIGHT answers the intro's sound prompt.
		Harness.answerIntro(Harness.SOFT_RIGHT);
		Harness.skipToMenu();
		assertArrayEquals(new int[] {1, 3, 4, 5, 6, 7, 9}, Dialog.itemIndices);
		Harness.press(Harness.DOWN);
		// Index 2 of {1, 3, 4, 5, ...} is item 4, the upsell screen (36).
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(36);
		String text = (String) ((Object[]) Harness.get(Dialog.class, "items"))[0];
		assertTrue(text, text.endsWith("\nhttp://localhost/upsell"));
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(18);
		// The cursor is still on index 2, so UP selects item 3, more games.
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		Harness.await("MIDlet end", Harness::midletEnded);
		Harness.await("more URL", () -> urls.contains("http://localhost/more"));
		// Only the more URL: the upsell screen showed its URL without opening it.
		assertEquals(1, urls.size());
	}
}
