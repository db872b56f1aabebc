import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/* With music on the menu track plays, stops while the MIDlet is paused, and follows the options switch. */
public class MusicTest {
	@Test
	public void menuMusicFollowsPauseAndOptions() throws Exception {
		Harness.launch("Glu-Locale: en");
		// true answers "yes" to the sound prompt.
		Harness.toMenu(true);
		assertPlaying(184550086);
		GameCore.midlet.pauseApp();
		// Pausing stops the track but leaves it prefetched, ready to start again.
		assertEquals(Player.PREFETCHED, player().getState());
		GameCore.midlet.startApp();
		assertPlaying(184550086);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(23);
		// FIRE on the options screen's first item switches music.
		Harness.press(Harness.FIRE);
		assertFalse(Sound.musicOn);
		assertEquals(Player.PREFETCHED, player().getState());
		Harness.press(Harness.FIRE);
		assertTrue(Sound.musicOn);
		// Switching back on starts track 184549920, not the menu track.
		assertPlaying(184549920);
	}

	static Player player() {
		return (Player) Harness.get(Sound.class, "player");
	}

	static void assertPlaying(int track) {
		assertEquals(track, Harness.get(Sound.class, "playerId"));
		assertEquals(Player.STARTED, player().getState());
	}
}
