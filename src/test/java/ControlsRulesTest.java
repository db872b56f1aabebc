import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/*
 * Rules of Controls the play jobs rest on: script fields (',' separated, "5,x,y,frame,flip,div"),
 * path finding, the wall test and the top edge, on level 1's loaded tiles (new game, briefing loaded). Level 1:
 * 20 x 13, wall border, wall at row 4 cols 7-8, rows 7-11 wall except col 9 (rows 7-10).
 */
public class ControlsRulesTest {
	/**
	 * Loaded once for the whole class: every test reads the same level-1 tiles, so no test may
	 * move the hero or change the map.
	 */
	@BeforeClass
	public static void loadLevel1() throws Exception {
		Harness.launch("Glu-Locale: en");
		Harness.toMenu(false);
		Harness.press(Harness.FIRE);
		Harness.await("level 1 loaded", () -> GameFlow.screenId == 27 && GameCanvas2.loadComplete);
	}

	@Test
	public void scriptFields() {
		synchronized (GameCore.midlet) {
			// Fields by index: 0 "5", 1 "250", 2 " -650" (its leading space is accepted), 3 "7", 4
			// empty, 5 "x", 6 past the end.
			String walk = "5,250, -650,7,,x";
			assertEquals(250, Controls.parseInt(walk, 1));
			assertEquals(-650, Controls.parseInt(walk, 2));
			// The last field read was 2, so this reads field 3.
			assertEquals(7, Controls.parseNextInt(walk)); // the field after the last one read
			assertEquals(0, Controls.parseInt(walk, 4)); // empty
			assertEquals(0, Controls.parseInt(walk, 5)); // not a number
			assertEquals(0, Controls.parseInt(walk, 6)); // missing
			// Field 3 ("7") counts as set; field 9 does not exist, so it reads as unset.
			assertTrue(Controls.parseFlag(walk, 3));
			assertFalse(Controls.parseFlag(walk, 9));
			String animate = "G,4,1,1,pal";
			// The position is kept per line, so a different line starts over at field 1.
			assertEquals(4, Controls.parseNextInt(animate)); // another line: field 1
			assertEquals(1, Controls.parseNextInt(animate));
			assertEquals("pal".hashCode(), Controls.parseIdAt(animate, 4));
			assertEquals(0, Controls.parseIdAt(animate, 5));
			Controls.clearParseCache(); // next frame
			assertEquals(4, Controls.parseNextInt(animate));
		}
	}

	/**
	 * A path is flat (row, col) pairs. Each step moves exactly one tile up, down, left or right.
	 * Every tile but the last must be walkable, so a goal inside a wall or off the map still
	 * passes.
	 */
	static void assertRoute(int[] path, int row, int col, int toRow, int toCol) {
		for (int i = 0; i < path.length; i += 2) {
			assertEquals("step " + i / 2, 1, Math.abs(path[i] - row) + Math.abs(path[i + 1] - col));
			row = path[i];
			col = path[i + 1];
			assertTrue(i + 2 == path.length || GameCanvas2.isWalkable(true, col, row));
		}
		assertEquals(toRow, row);
		assertEquals(toCol, col);
	}

	@Test
	public void pathGoesRoundTheWallOrStraightToAnUnreachableGoal() {
		synchronized (GameCore.midlet) {
			// The shortest route dips to row 5: (5,6) (5,7) (5,8) (5,9) (4,9).
			int[] path = Controls.findPath(4, 6, 4, 9, true);
			assertEquals(10, path.length); // 5 steps: round the wall at cols 7-8
			assertRoute(path, 4, 6, 4, 9);
			// With false the arguments are pixels at 24 per tile: 116 is row 4, 147 is col 6 and
			// 239 is col 9, so the path is the same.
			assertArrayEquals(path, Controls.findPath(4 * 24 + 20, 6 * 24 + 3, 4 * 24, 9 * 24 + 23, false));
			// 12 steps: 8 columns right and 4 rows down.
			path = Controls.findPath(6, 1, 10, 9, true);
			assertEquals(24, path.length); // along row 6 and down the gap at col 9
			assertRoute(path, 6, 1, 10, 9);
			// When the goal can't be reached, the path is the goal alone.
			assertArrayEquals(new int[] {9, 4}, Controls.findPath(6, 4, 9, 4, true)); // walled in
			assertArrayEquals(new int[] {6, 25}, Controls.findPath(6, 4, 6, 25, true)); // off the map
		}
	}

	@Test
	public void wallTilesBlockABox() {
		synchronized (GameCore.midlet) {
			// x 32..39 is col 1. y 160..167 ends at 167, still inside row 6 (144..167).
			assertFalse(Controls.isBlocked(-1, 32, 160, 8, 8)); // row 6
			assertTrue(Controls.isBlocked(-1, 32, 161, 8, 8)); // its last row is row 7
			// The box spans x 156..227 (cols 6-9): the end tiles are free and cols 7-8 are wall,
			// so every tile under the box is tested, not only its corners.
			assertTrue(Controls.isBlocked(-1, 6 * 24 + 12, 4 * 24, 3 * 24, 8)); // corners free, wall between
			// x 216..239 is exactly col 9 and y 168..263 is rows 7-10: the gap.
			assertFalse(Controls.isBlocked(-1, 9 * 24, 7 * 24, 24, 4 * 24)); // the gap at col 9
			// One pixel wider reaches x 240, col 10, which is wall.
			assertTrue(Controls.isBlocked(-1, 9 * 24, 7 * 24, 25, 8));
		}
	}

	@Test
	public void aboveTheMapIsNeitherWalkableNorSolid() {
		synchronized (GameCore.midlet) {
			assertFalse(GameCanvas2.isWalkable(true, 3, -1));
			assertFalse(GameCanvas2.isSolidTile(3 * 24, -30)); // a jump past the top row
		}
	}
}
