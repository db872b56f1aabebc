import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Controls {
	public static int timerMode;
	public static int timeLimit;
	public static boolean cursorActive;
	public static boolean bossFight;
	public static boolean screenShake;
	public static int shakeTicks;
	public static int shakeOffset;
	public static int scrollTargetX;
	public static int scrollTargetY;
	public static int targetX;
	public static int targetY;
	public static int moveDivisor = 1;
	public static int[] pathX;
	public static int[] pathY;
	public static int[] pathSpeed;
	public static int pathCount;
	public static int comboStep;
	public static int lastBonusScore;
	public static int firePresses;
	public static boolean cheatMode;
	public static Random random = new Random(System.currentTimeMillis());
	public static long[] keyTimers = { 10000L, 10000L, 10000L, 10000L };

	private static final int FIRE_KEYS = 16 | 0x8000 | 0x1000000;
	// game-action bits of up, right, down, left (direction 0..3)
	private static final int[] DIRECTION_KEYS = { 256, 32, 128, 64 };
	// clearDirection code of direction 0..3: 3 up, 2 right, 4 down, 1 left
	private static final int[] DIRECTION_CODES = { 3, 2, 4, 1 };
	private static final int DOUBLE_TAP_MS = 300;

	private static int ignoredDirections;
	private static int tapDirection = -1;
	private static boolean doubleTapped;

	private static String lastLine;
	private static int lastIndex;

	private static int[] shadeBuffer;
	private static int shadeColour;

	/**
	 * Returns the trimmed field i (counting from 0) of a comma-separated line, or null when the
	 * line has fewer fields. For example, "a, 7 ,b" with i = 1 gives "7". It also records the line
	 * and index for parseNextInt.
	 */
	private static String token(String line, int i) {
		lastLine = line;
		lastIndex = i;
		int start = 0;
		for (; i > 0; i--) {
			if ((start = line.indexOf(',', start) + 1) == 0)
				return null;
		}
		int end = line.indexOf(',', start);
		if (end < 0)
			end = line.length();
		return line.substring(start, end).trim();
	}

	public static int parseInt(String line, int i) {
		String field = token(line, i);
		// A missing, empty or non-numeric field reads as 0, so optional trailing fields may be
		// left out.
		if (field == null || field.length() == 0)
			return 0;
		try {
			return Integer.parseInt(field);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean parseFlag(String line, int i) {
		return parseInt(line, i) != 0;
	}

	public static int parseIdAt(String line, int i) {
		String field = token(line, i);
		// The id is the hash of the trimmed field text, or 0 when the field is missing.
		return field == null ? 0 : field.hashCode();
	}

	public static int parseNextInt(String line) {
		// Only the same String instance (==, not equals) continues after the last field read; any
		// other line starts at field 1. clearParseCache forgets the line.
		return parseInt(line, line == lastLine ? lastIndex + 1 : 1);
	}

	public static int parseActor(String line) {
		return parseNextInt(line);
	}

	/**
	 * Breadth-first search over 24 px tiles, with rows before columns. Returns row,col pairs from
	 * the first step after the start up to the goal. Out-of-map ends, equal ends and an
	 * unreachable goal all give the single pair {toRow, toCol}.
	 */
	public static int[] findPath(int fromRow, int fromCol, int toRow, int toCol, boolean tileCoords) {
		if (!tileCoords) {
			fromRow /= 24;
			fromCol /= 24;
			toRow /= 24;
			toCol /= 24;
		}
		int width = GameCanvas2.mapWidth;
		int height = GameCanvas2.mapHeight;
		if (fromRow < 0 || fromRow >= height || fromCol < 0 || fromCol >= width
				|| toRow < 0 || toRow >= height || toCol < 0 || toCol >= width
				|| fromRow == toRow && fromCol == toCol)
			return new int[] { toRow, toCol };
		int start = fromRow * width + fromCol;
		int goal = toRow * width + toCol;
		int[] previous = new int[width * height];
		for (int n = 0; n < previous.length; n++)
			previous[n] = -1;
		int[] queue = new int[width * height];
		int head = 0;
		int tail = 0;
		// The start points to itself, which marks it visited and ends the walk back below.
		previous[start] = start;
		queue[tail++] = start;
		while (head < tail && previous[goal] < 0) {
			int cell = queue[head++];
			int row = cell / width;
			int col = cell % width;
			for (int d = 0; d < 4; d++) {
				int nextRow = row;
				int nextCol = col;
				if (d == 0)
					nextRow--;
				else if (d == 1)
					nextCol++;
				else if (d == 2)
					nextRow++;
				else
					nextCol--;
				if (nextRow < 0 || nextRow >= height || nextCol < 0 || nextCol >= width)
					continue;
				int next = nextRow * width + nextCol;
				if (previous[next] >= 0)
					continue;
				// The goal is exempt from the walkability test, so a target on a blocked tile can
				// still be reached.
				if (next != goal && !GameCanvas2.isWalkable(true, nextCol, nextRow))
					continue;
				previous[next] = cell;
				queue[tail++] = next;
			}
		}
		if (previous[goal] < 0)
			return new int[] { toRow, toCol };
		int steps = 0;
		for (int cell = goal; cell != start; cell = previous[cell])
			steps++;
		// The path is filled from the end, so path[0], path[1] is the first step. For example,
		// (0,0) to (0,2) gives {0,1, 0,2}.
		int[] path = new int[steps << 1];
		int n = path.length;
		for (int cell = goal; cell != start; cell = previous[cell]) {
			path[--n] = cell % width;
			path[--n] = cell / width;
		}
		return path;
	}

	public static Unit createCarried() {
		Unit item = new Unit(13);
		// ">>> 1" makes the random int non-negative, so the index is 0..spawnTileCount-1;
		// spawnTileCount must not be 0. The item is placed at the tile centre.
		int[] cell = GameCanvas2.spawnTiles[(random.nextInt() >>> 1) % GameCanvas2.spawnTileCount];
		item.setPosition(cell[1] * 24 + 12, cell[0] * 24 + 12);
		item.setFrameWithFlags(0, true, 0);
		item.render(3);
		return item;
	}

	/**
	 * Stable insertion sort of order[0..last], inclusive, by ascending posY.
	 */
	public static void sortByDepth(int[] order, int last) {
		Sprite[] actors = GameCanvas2.actors;
		for (int i = 1; i <= last; i++) {
			int index = order[i];
			int depth = actors[index].posY;
			int j = i - 1;
			while (j >= 0 && actors[order[j]].posY > depth) {
				order[j + 1] = order[j];
				j--;
			}
			order[j + 1] = index;
		}
	}

	public static void clearParseCache() {
		lastLine = null;
	}

	/**
	 * Of the directions held now, the first in up, right, down, left order becomes the tap
	 * direction. It counts as a double tap when its timer was under 300 ms. The timers start at
	 * 10000, so a first press never counts as one.
	 */
	public static void reset() {
		ignoredDirections = 0;
		tapDirection = -1;
		doubleTapped = false;
		int pressed = SoftKeys.heldKeys;
		for (int d = 0; d < 4; d++) {
			if ((pressed & DIRECTION_KEYS[d]) != 0) {
				if (tapDirection < 0) {
					tapDirection = d;
					doubleTapped = keyTimers[d] < DOUBLE_TAP_MS;
				}
				keyTimers[d] = 0L;
			}
		}
	}

	private static boolean isDirectionDown(int keys, int d) {
		return (keys & DIRECTION_KEYS[d]) != 0 && (ignoredDirections & 1 << DIRECTION_CODES[d]) == 0;
	}

	public static int getDirection() {
		int keys = SoftKeys.activeKeys;
		boolean up = isDirectionDown(keys, 0);
		boolean right = isDirectionDown(keys, 1);
		boolean down = isDirectionDown(keys, 2);
		boolean left = isDirectionDown(keys, 3);
		// clearDirection(0) sets bit 0, which turns off all diagonals. A diagonal comes from its
		// own key bit or from two held directions. Results are 0..3 for orthogonal directions,
		// 4..7 for diagonals and -1 for none.
		if ((ignoredDirections & 1) == 0) {
			if ((keys & 0x80000) != 0 || up && left)
				return 4;
			if ((keys & 0x20000) != 0 || up && right)
				return 5;
			if ((keys & 0x2000) != 0 || down && left)
				return 6;
			if ((keys & 0x800) != 0 || down && right)
				return 7;
		}
		if (up)
			return 0;
		if (right)
			return 1;
		if (down)
			return 2;
		if (left)
			return 3;
		return -1;
	}

	public static boolean isActionPressed() {
		return (SoftKeys.heldKeys & FIRE_KEYS) != 0;
	}

	public static boolean isFireHeld() {
		return (SoftKeys.activeKeys & FIRE_KEYS) != 0;
	}

	public static boolean isDirectionHeld() {
		return getDirection() >= 0;
	}

	public static void clearDirection(int k) {
		ignoredDirections |= 1 << k;
	}

	/**
	 * Samples the box every 24 px plus its last column and row, so every tile it overlaps is
	 * tested once tiles are 24 px wide. A width or height of 0 tests a single line.
	 */
	public static boolean isBlocked(int dir, int x, int y, int w, int h) {
		int right = x + (w > 0 ? w - 1 : 0);
		int bottom = y + (h > 0 ? h - 1 : 0);
		for (int py = y;; py += 24) {
			if (py > bottom)
				py = bottom;
			for (int px = x;; px += 24) {
				if (px > right)
					px = right;
				if (!GameCanvas2.isWalkable(false, px, py))
					return true;
				if (px == right)
					break;
			}
			if (py == bottom)
				break;
		}
		return false;
	}

	public static boolean isFree(Sprite s) {
		// The collision box is centred on posX, posY.
		return !isBlocked(-1, s.posX - (s.collisionWidth >> 1), s.posY - (s.collisionHeight >> 1),
				s.collisionWidth, s.collisionHeight);
	}

	public static boolean isCameraCentredOn(Sprite s) {
		return GameCanvas2.cameraX == s.posX - GameCanvas2.viewWidth / 2;
	}

	public static int getTapDirection() {
		if (tapDirection < 0 || (ignoredDirections & 1 << DIRECTION_CODES[tapDirection]) != 0)
			return -1;
		return tapDirection;
	}

	public static boolean isDoubleTap(boolean left, boolean right, boolean up, boolean down) {
		return doubleTapped && (left || right || up || down);
	}

	/**
	 * Blends argb with alpha over the clipped span x..x+width and rows 0..height, in strips of 8
	 * rows. One cached buffer is reused; it is rebuilt only for a new colour or a wider span. It
	 * is sized for at least canvasWidth x 8 so later calls fit.
	 */
	public static void fillBackground(Graphics g, int argb, int x, int width, int height) {
		int left = Math.max(x, g.getClipX());
		int top = Math.max(0, g.getClipY());
		int right = Math.min(x + width, g.getClipX() + g.getClipWidth());
		int bottom = Math.min(height, g.getClipY() + g.getClipHeight());
		int w = right - left;
		if (w <= 0 || bottom <= top)
			return;
		if (shadeBuffer == null || shadeBuffer.length < w << 3 || shadeColour != argb) {
			shadeBuffer = new int[Math.max(w, GameCore.canvasWidth) << 3];
			for (int n = 0; n < shadeBuffer.length; n++)
				shadeBuffer[n] = argb;
			shadeColour = argb;
		}
		for (int y = top; y < bottom; y += 8)
			g.drawRGB(shadeBuffer, 0, w, left, y, w, Math.min(8, bottom - y), true);
	}
}
