import java.lang.reflect.Field;

/*
 * Test launcher, not part of the game: starts the MIDlet behind GameCanvas2's licence check,
 * as GameCanvas2.startApp does after its splash. The check's table gets entries that do not
 * match, so its guarded checks refuse as for any unlicensed copy.
 */
public class Trial extends GameMIDletIce3 {
	public void startApp() {
		if (startCount == 0) {
			behindGuard();
			initApp();
			onResume();
			startCount++;
		} else syncDisplay();
	}

	static void behindGuard() {
		try {
			Field f = GameCanvas2.class.getDeclaredField("unlocked");
			f.setAccessible(true);
			f.setInt(null, 1);
			f = GameCanvas2.class.getDeclaredField("stringTable");
			f.setAccessible(true);
			String[] table = (String[]) f.get(null);
			for (int i = 0; i < table.length; i++) table[i] = "";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
