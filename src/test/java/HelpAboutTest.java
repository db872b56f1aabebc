import static org.junit.Assert.*;

import java.util.Scanner;

import org.junit.Test;

/* Help text, about text from /migAbout.txt, and the 1-3-7-9 cheat on the about screen. */
public class HelpAboutTest {
	@Test
	public void helpAboutAndCheat() throws Exception {
		Harness.launch("Glu-Locale: en", "Glu-Cheats-Enable: true");
		Harness.toMenu(false);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		// Two steps down in {1, 5, 6, 7, 9} is item 6, help.
		Harness.awaitScreen(25);
		assertEquals(ResourceLoader.getString(570360512), ((Object[]) Harness.get(Dialog.class, "items"))[0]);
		char[][] lines = Dialog.font.wrapText(ResourceLoader.getString(570360512), 60); // a narrow screen: text, starts, lengths, widths
		assertTrue(lines[1].length > 5 + 2); // wrapped at spaces too
		for (int i = 0; i < lines[1].length; i++) {
			int width = 0;
			// A line's width must equal the sum of its characters' widths.
			for (int c = lines[1][i]; c < lines[1][i] + lines[2][i]; c++) width += Dialog.font.charWidth(lines[0][c]);
			assertEquals("line " + i, width, lines[3][i]);
		}
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(18);
		Harness.press(Harness.DOWN);
		Harness.press(Harness.FIRE);
		Harness.awaitScreen(26);
		String file = new Scanner(getClass().getResourceAsStream("/migAbout.txt"), "UTF-8").useDelimiter("\\A").next();
		// Each '#' in the file becomes a line break.
		assertEquals(file.replace('#', '\n'), GameMIDletIce3.aboutText);
		assertEquals(GameMIDletIce3.aboutText, ((Object[]) Harness.get(Dialog.class, "items"))[0]);
		// On the about screen the cheat sets bestLevel to 9 and turns on infinite lives.
		for (int key : new int[] {'1', '3', '7', '9'}) Harness.press(key);
		assertEquals(9, GameCanvas2.bestLevel);
		assertTrue(GameFlow.infiniteLives);
		Harness.press(Harness.SOFT_RIGHT);
		Harness.awaitScreen(18);
		// With progress, item 2 (select level) replaces item 5 at the top of the usual list.
		assertArrayEquals(new int[] {1, 2, 5, 6, 7, 9}, Dialog.itemIndices);
	}
}
