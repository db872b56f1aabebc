import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/* Starts the game in MicroEmulator in this JVM and drives it as a player does. */
public final class Harness {
	/**
	 * Device key codes as MicroEmulator sends them; digits are pressed as their chars, e.g. '5'.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public interface Cond { boolean ok(); }

	/* Launches the Trial MIDlet with these JAD properties ("key: value" lines). */
	public static void launch(String... props) throws Exception {
		// The properties go into a temporary JAD, deleted when the JVM exits.
		File jad = File.createTempFile("ice3", ".jad");
		jad.deleteOnExit();
		Writer w = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
		w.write("MIDlet-1: Ice3,,Trial\nMIDlet-Name: Ice3\nMIDlet-Vendor: Glu\nMIDlet-Version: 1.0.0\n");
		for (String p : props) w.write(p + "\n");
		w.close();
		// With the system class loader the MIDlet shares this JVM's classes, so the tests read and
		// call the game's own static fields.
		Headless.main(new String[] {"--usesystemclassloader", "Trial", "--propertiesjad", jad.getPath()});
		// press and steer call GameCore.canvas directly, so launch returns only once it exists.
		await("game canvas", () -> GameCore.canvas != null);
	}

	public static void await(String what, Cond c) throws Exception {
		await(what, c, 20000);
	}

	public static void await(String what, Cond c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			// The message names the current screen, which shows where the flow stopped.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " (screen " + GameFlow.screenId + ")");
			Thread.sleep(20);
		}
	}

	public static void awaitScreen(int id) throws Exception {
		await("screen " + id, () -> GameFlow.screenId == id);
	}

	/* One key press and release, held over a few frames. */
	public static void press(int key) throws Exception {
		GameCore.canvas.keyPressed(key);
		Thread.sleep(120);
		GameCore.canvas.keyReleased(key);
		Thread.sleep(120);
	}

	/**
	 * Blocks for ms with the key down; unlike press, it does not wait after the release.
	 */
	public static void hold(int key, long ms) throws Exception {
		GameCore.canvas.keyPressed(key);
		Thread.sleep(ms);
		GameCore.canvas.keyReleased(key);
	}

	public static boolean midletEnded() {
		return !(MIDletBridge.getCurrentMIDlet() instanceof Trial);
	}

	/* Answers "enable sound?", then skips the intro. */
	public static void toMenu(boolean music) throws Exception {
		awaitScreen(30);
		await("/cmcc.png splash", () -> !GameCore.showSplash); // frames are 600 ms apart while it shows
		// The sound prompt starts on "no"; DOWN selects "yes".
		if (music) press(DOWN);
		press(FIRE);
		skipToMenu();
	}

	/* Presses 0 (any key) until the main menu shows. */
	public static void skipToMenu() throws Exception {
		// Each press takes about 240 ms. If screen 18 never comes, awaitScreen fails with the
		// screen reached.
		long end = System.currentTimeMillis() + 20000;
		while (GameFlow.screenId != 18 && System.currentTimeMillis() < end) press('0');
		awaitScreen(18);
	}

	/* Operator intro (game_type 1, 2): answers its sound prompt with a soft key, waits for the game canvas. */
	public static void answerIntro(int softKey) throws Exception {
		// The key goes straight to the SplashScreen, so it waits until the logo is gone and the
		// prompt shows.
		await("sound prompt", () -> GameCore.display.getCurrent() instanceof SplashScreen
				&& Boolean.TRUE.equals(get(SplashScreen.class, "showingSoundPrompt")) && Boolean.FALSE.equals(get(SplashScreen.class, "showingLogo")));
		((SplashScreen) GameCore.display.getCurrent()).keyPressed(softKey);
		await("game canvas", () -> GameCore.display.getCurrent() == GameCore.canvas);
	}

	/* The cheat (Glu-Cheats-Enable) on the main menu: levels 1-10 unlocked. */
	public static void unlockLevels() throws Exception {
		for (int key : new int[] {'1', '3', '7', '9'}) press(key);
	}

	/* From the main menu with levels unlocked: select level, level n, its briefing loaded. */
	public static void selectLevel(int n) throws Exception {
		press(DOWN);
		press(FIRE);
		awaitScreen(41);
		// The list starts on level 1, so level n is n - 1 steps down.
		for (int i = 1; i < n; i++) press(DOWN);
		press(FIRE);
		awaitScreen(27);
		// Waits on levelNumber as well, so the loaded briefing is level n's.
		await("level " + n + " loaded", () -> GameCanvas2.loadComplete && GameCanvas2.levelNumber == n);
	}

	/* From a loaded briefing: 5, "Get ready" (100), 5, play (101). */
	public static void startPlay() throws Exception {
		press('5');
		awaitScreen(100);
		press('5');
		awaitScreen(101);
	}

	public static Unit hero() {
		// Some levels have no Player3 and the hero is the companion (level 6 in MiniGamesTest).
		return GameCanvas2.player != null ? (Unit) GameCanvas2.player : GameCanvas2.companion;
	}

	/* A message panel or banner waits for a key. */
	public static boolean panelShows() {
		boolean[] p = (boolean[]) get(GameCanvas2.class, "panelFlags");
		// panelFlags can be null before a level exists.
		return p != null && (p[0] || p[1]);
	}

	/* The text the dialog shows (menu item 0, message, briefing). */
	public static String dialogText() {
		Object[] items = (Object[]) get(Dialog.class, "items");
		return items == null || items.length == 0 ? null : (String) items[0];
	}

	/* Texts of the panels playUntil answered. */
	public static final List<String> read = new Vector<String>();

	private static int held;

	/* Holds key (0: none) from now on, releasing the one held before. */
	public static void steer(int key) {
		// The same key is not pressed again, so the game sees one continuous hold.
		if (held == key) return;
		if (held != 0) GameCore.canvas.keyReleased(held);
		if (key != 0) GameCore.canvas.keyPressed(key);
		held = key;
	}

	/* Holds key (0: none) until c holds, answering each message with 5 as a player does. */
	public static void playUntil(int key, String what, Cond c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		try {
			while (!c.ok()) {
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " (screen " + GameFlow.screenId + ")");
				// Only panels during play are answered with 5. While dying, the game-over panel is
				// left for the test's soft keys.
				if (panelShows() && GameFlow.screenId == 101 && !GameCanvas2.dying) {
					// The steering key is released before answering, so the hero stands while the
					// panel is read.
					steer(0);
					read.add(dialogText());
					press('5');
				} else steer(key);
				Thread.sleep(20);
			}
		} finally {
			// Releases the key even on a timeout, so the next step starts with no key down.
			steer(0);
		}
	}

	/* A static field of the game, private ones too. */
	public static Object get(Class<?> c, String name) {
		try {
			// getDeclaredField sees only fields declared on c itself, and get(null) reads them as
			// static.
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/* URLs the MIDlet hands to platformRequest from now on (Headless reports each as an info message). */
	public static List<String> platformRequests() {
		final List<String> urls = new Vector<String>();
		Message.addListener((level, title, text, e) -> {
			int i = text == null ? -1 : text.indexOf("URL: ");
			// Everything after "URL: " is taken as the URL.
			if (i >= 0) urls.add(text.substring(i + 5));
		});
		return urls;
	}
}
