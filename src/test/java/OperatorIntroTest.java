import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/* With game_type 1: operator intro, then the exit screen that stays and opens the exit URL. */
public class OperatorIntroTest {
	@Test
	public void introThenExitScreen() throws Exception {
		Harness.launch("game_type: 1", "Glu-Locale: en", "exit: http://localhost/exit");
		List<String> urls = Harness.platformRequests();
		// The intro is a SplashScreen shown in place of the game canvas.
		Harness.await("operator intro", () -> GameCore.display.getCurrent() instanceof SplashScreen);
		assertEquals(Boolean.TRUE, Harness.get(SplashScreen.class, "showingLogo"));
		assertEquals(2, GameFlow.screenId);
		// SOFT_LEFT on the prompt turns music on.
		Harness.answerIntro(Harness.SOFT_LEFT);
		Harness.skipToMenu();
		assertTrue(Sound.musicOn);
		// Item 3 appears with game_type 1; there is no upsell here.
		assertArrayEquals(new int[] {1, 3, 5, 6, 7, 9}, Dialog.itemIndices);
		// UP wraps to exit; the confirm needs DOWN to choose yes.
		Harness.press(Harness.UP);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(30);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.await("exit screen", () -> GameCore.exitRequested);
		// Gives the game time to end by itself: the exit screen must stay and open no URL yet.
		Thread.sleep(300);
		assertFalse(Harness.midletEnded());
		assertTrue(urls.isEmpty());
		// Sent straight to the canvas and never released, since the MIDlet ends on it.
		GameCore.canvas.keyPressed(Harness.SOFT_LEFT);
		Harness.await("MIDlet end", Harness::midletEnded);
		Harness.await("exit URL", () -> urls.contains("http://localhost/exit"));
	}
}
