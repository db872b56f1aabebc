import static org.junit.Assert.*;

import org.junit.Test;

/*
 * The JAD's soft-key codes replace the device's, Glu-Softkey-Reverse swaps them
 * (left = back, right = OK), and the number keys drive the menu.
 */
public class KeysTest {
	static final int LEFT_21 = -21, RIGHT_22 = -22; // the phone's codes; GameCanvas maps them to 21, 22

	@Test
	public void jadKeyCodesAndSwap() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Left-Key-Code: 21", "Glu-Right-Key-Code: 22", "Glu-Softkey-Reverse: 1");
		Harness.awaitScreen(30);
		Harness.await("/cmcc.png splash", () -> !GameCore.showSplash);
		// The device soft keys no longer answer, and with the swap the left code is back, so the
		// prompt stays on screen 30.
		Harness.press(Harness.SOFT_LEFT);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.press(LEFT_21);
		assertEquals(30, GameFlow.screenId);
		// The right code is OK: it answers the prompt on its first choice, music off.
		Harness.press(RIGHT_22);
		Harness.skipToMenu();
		assertFalse(Sound.musicOn);
		// '8' moves down, '2' up and '5' selects: down, down, up lands on index 1, options (screen
		// 23).
		Harness.press('8');
		Harness.press('8');
		Harness.press('2');
		Harness.press('5');
		Harness.awaitScreen(23);
		// The left code goes back; the cursor stays on options.
		Harness.press(LEFT_21);
		Harness.awaitScreen(18);
		assertEquals(1, Dialog.selectedIndex);
	}
}
