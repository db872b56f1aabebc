/*
 * Test launcher, not part of the game: starts the MIDlet behind GameCanvas2's licence check,
 * as GameCanvas2.startApp does after its splash. The check's table gets entries that do not
 * match, so its guarded checks refuse as for any unlicensed copy.
 */
public class Trial extends GameMIDletIce3 {
	public void startApp() {
		if (startCount == 0) {
			Harness.behindGuard();
			initApp();
			onResume();
			startCount++;
		} else syncDisplay();
	}
}
