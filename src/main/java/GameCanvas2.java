/*
 * Runs a J2ME game's level play as static state on a Canvas subclass: a staged loader builds the
 * tile map and actor lists from resource streams, updateGame advances actors, mini-games and a
 * line-by-line cutscene script once per frame, and paintGame draws tiles, actors and a HUD.
 * Loading is spread over frames: each parseLevelData call does one stage and raises loadProgress
 * (0, then 1 to 60, 70, 80, 90, 100) until loadComplete is set. resetLevel must run before the
 * next load, because map size and actor counts are accumulated with +=. Scripts live in
 * scriptLines and are driven by scriptState, where 2 runs the next line and 1 waits for the
 * current command to finish. The instance side shows a splash: the constructor decrypts a bundled
 * resource into stringTable and an image, and run repaints until runDuration has passed, then sets
 * unlocked and starts the MIDlet's own init.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends Canvas implements Runnable
{
	/**
	 * Scene id that runScene(100) leaves behind once loading ends; updateGame returns it when a
	 * timed panel closes, and the values 28 or 18 also set restarting.
	 */
	private static int currentScene;

	public static boolean restarting;

	public static boolean pauseRequested;

	/**
	 * Three dialog flags. [0] is a panel closed by any held key or by timer 0. [1] is a panel
	 * closed only by key mask 0x1000000. [2] is set whenever a panel closes, so that the next
	 * updateGame either shows pendingMessage or clears the dialog.
	 */
	private static boolean panelFlags[];

	private static String titleText;

	private static String subtitleText;

	/**
	 * Tile bitmaps indexed by tile id minus one; a stored id of 0 means an empty cell and draws
	 * nothing.
	 */
	private static PackedImage tileImages[];

	/**
	 * Map size in tiles, summed over all sections along the layout axis; resetLevel zeroes both
	 * because parseLevelData adds each section to them.
	 */
	public static int mapWidth;

	public static int mapHeight;

	/**
	 * Pixel position of the view's top-left corner in map space; moveCamera keeps it inside the
	 * map and, when worldBoundsActive, inside the script bounds.
	 */
	public static int cameraX;

	public static int cameraY;

	/**
	 * Tiles drawn per row and per column: the view size in tiles plus one, or plus two when the
	 * view is not a whole number of tiles, so partly scrolled edge tiles are covered.
	 */
	private static int viewTilesX;

	private static int viewTilesY;

	/**
	 * True when the first map byte is 128 or more; sections are then stacked downwards, otherwise
	 * placed side by side to the right.
	 */
	private static boolean verticalLayout = false;

	/**
	 * Entry 0 is this level's stream index; entry n (1-based) is the stream index of the n-th
	 * extra level listed in the map header.
	 */
	private static int levelIds[];

	/**
	 * Per section: [0] is the row count and [1] the column count, used to turn a map cell into a
	 * section-local cell.
	 */
	private static int sectionSizes[][];

	/**
	 * For each section, the index into levelIds of the level whose map it uses; 0 means the
	 * current level.
	 */
	private static int sectionLevels[];

	/**
	 * The sprite the camera keeps centred while no script or auto-scroll overrides it; commands 33
	 * and the hero's creation set it.
	 */
	private static Sprite focusActor;

	/**
	 * Base tile ids, indexed [section][row][col].
	 */
	private static byte tileIds[][][];

	/**
	 * Per-cell flag byte for the base layer. Bit 0 blocks walking, bits 2-3 hold a kind (1 solid,
	 * 2 or 3 reported by getTileKind), and the high nibble holds a terrain class: 3 hazard, 4 or
	 * 10 liquid, 5 trap, 6 a carry-game spawn cell, 0-2 a ground height.
	 */
	private static byte tileFlags[][][];

	/**
	 * Optional overlay tile ids; the entry for a section stays null when its map has no overlay
	 * layer.
	 */
	private static byte tileIds2[][][];

	/**
	 * Overlay flags, three bits per cell, unpacked from two-per-byte storage; bit 1 is passed to
	 * the draw call as the transform.
	 */
	private static byte tileFlags2[][][];

	/**
	 * Trigger table read from the first section only: seven unsigned bytes per entry giving x, y,
	 * width, height, kind, state and value.
	 */
	private static int triggerCount;

	private static int triggerX[];

	private static int triggerY[];

	private static int triggerWidth[];

	private static int triggerHeight[];

	private static int triggerKind[];

	private static int triggerStates[];

	private static int triggerValues[];

	/**
	 * Index of the script line last run; -1 before the first line, so the first increment in
	 * updateGame lands on 0.
	 */
	private static int scriptIndex;

	/**
	 * One trimmed, non-empty script line per element; the first character minus '0' gives the
	 * command number.
	 */
	private static Vector scriptLines = new Vector();

	/**
	 * Units spawned by script command 22, keyed by an Integer id parsed from the line; updated
	 * every frame and removed by commands 26 and 29.
	 */
	private static Hashtable actorsById = new Hashtable();

	/**
	 * 0 means normal play with no script running, 1 means waiting for the current command to
	 * finish, and 2 means run the next line on this frame.
	 */
	public static int scriptState;

	/**
	 * Text trigger rectangles in map pixels, merged from all sections; textTriggers[n] holds the
	 * script for rectangle n and is set to null once it has been used.
	 */
	private static int textTriggerCount;

	private static int textX[];

	private static int textY[];

	private static int textWidth[];

	private static int textHeight[];

	private static String textTriggers[];

	/**
	 * Millisecond counter shared by the enemy-path game (started at 0 by command 17) and the carry
	 * game (reset by command 27); -1 means the enemy clock has not started.
	 */
	private static long elapsedTicks = -1L;

	public static boolean spawnActive;

	private static int spawnCount;

	private static int caughtCount;

	/**
	 * Enemy waypoints as flat pairs, column then row in tiles, taken from command 17.
	 */
	private static int pathPoints[];

	/**
	 * Index of the waypoint each enemy is heading to; once it reaches the number of pairs, the
	 * enemy has passed the last one and the level is lost.
	 */
	private static int pathProgress[];

	/**
	 * Stagger between enemy appearances in milliseconds: enemy n becomes visible after n times
	 * this value, so with 4000 the third enemy (n = 2) shows after 8 seconds.
	 */
	private static int spawnInterval = 4000;

	/**
	 * Milliseconds per one-pixel enemy step, set by command 19 as 1000 divided by a rate in pixels
	 * per second.
	 */
	private static int speedDivisor;

	private static Unit enemies[];

	/**
	 * Auto-scroll mode: each frame the camera moves delta / aimRange pixels to the right, so 100
	 * ms with aimRange 20 gives 5 pixels.
	 */
	public static boolean aiming = false;

	public static int aimRange = 0;

	public static boolean secondAiming = false;

	public static int secondAimRange = 0;

	/**
	 * While set, the second auto-scroll mode holds the camera still.
	 */
	public static boolean scrollPaused = false;

	/**
	 * True while the carry game runs: loose items appear, and collected ones trail behind the
	 * hero.
	 */
	public static boolean collecting = false;

	/**
	 * Items already collected, in collection order; its length, from command 27, is the number
	 * needed to win.
	 */
	private static Unit itemList[];

	private static int itemCount = 0;

	/**
	 * History of carrier positions, newest first, with 4 * items + 1 entries; collected item k
	 * (1-based) sits on entry 4k + 1, so items stay four samples apart.
	 */
	private static int trailPoints[][];

	/**
	 * The loose item waiting to be picked up, or null; it is always the last entry of actors while
	 * it exists.
	 */
	private static Unit currentItem;

	/**
	 * Carry speed, lowered by carrySpeedStep after the 1st, 6th, 11th and every later fifth item.
	 */
	public static int carrySpeed;

	private static int carrySpeedStep;

	/**
	 * Carry game time limit in milliseconds; 0 disables both the limit and the countdown bar.
	 */
	private static int collectTimeLimit;

	/**
	 * Milliseconds a loose item stays before vanishing; lowered by itemLifetimeStep on the same
	 * schedule as carrySpeed.
	 */
	private static int itemLifetime;

	private static int itemLifetimeStep;

	/**
	 * Carry game spawn cells as [row, col]; parseLevelData only sizes it from cells whose flag
	 * high nibble is 6, and command 27 fills it from cells inside the camera bounds.
	 */
	public static int spawnTiles[][] = null;

	public static int spawnTileCount = 0;

	/**
	 * Delay in milliseconds before a new loose item appears; itemTimer counts toward it and also
	 * toward itemLifetime.
	 */
	private static int itemSpawnDelay = 0;

	private static int itemTimer = 0;

	/**
	 * Boss energy, taken from the value byte of the unit whose animType is 5; the boss bar shows
	 * energy / maxEnergy of the fill width.
	 */
	private static int maxEnergy;

	public static int energy;

	/**
	 * When set by script command 2, moveCamera first clamps the view to the pixel rectangle
	 * camMinX..camMaxX and camMinY..camMaxY.
	 */
	public static boolean worldBoundsActive = false;

	public static int camMinY;

	public static int camMinX;

	public static int camMaxX;

	public static int camMaxY;

	/**
	 * Pixels per frame for slideCameraX and slideCameraY; set by command 13.
	 */
	private static int moveSpeed = 4;

	/**
	 * Paints the whole screen black over the scene; each script line clears it, and commands 22,
	 * 26 and 35 set it.
	 */
	private static boolean blackout = false;

	private static String menuLabels[];

	/**
	 * Only one of player and companion exists in a level: characterType 1 creates player, 0
	 * creates companion.
	 */
	public static Player3 player;

	public static Player2 companion;

	/**
	 * Actor counts added up over all sections while loading; resetLevel zeroes the three layer
	 * counts.
	 */
	private static int totalActors;

	private static int backActorCount;

	public static int activeActorCount;

	private static int frontActorCount;

	private static Sprite backActors[];

	/**
	 * Middle-layer sprites sorted by depth when drawn; it has 20 spare slots beyond the loaded
	 * count for the hero, enemies, items and script actors appended at run time.
	 */
	public static Sprite actors[];

	private static Sprite frontActors[];

	/**
	 * AI units from all sections, with five spare slots that command 29 fills; updateGame stops at
	 * the first null slot.
	 */
	public static Unit unitActors[];

	/**
	 * Scratch index list rebuilt every paint and sorted by depth before drawing actors.
	 */
	private static int drawOrder[];

	public static Unit thrownObject;

	public static Unit cursorActor;

	/**
	 * Status sprite next to the bars; its frame index also records state, for example frame 3
	 * marks the 90% time warning.
	 */
	public static Sprite hud;

	private static Sprite shadow;

	/**
	 * Offset of the bar frame inside the HUD sprite, set by layoutHud.
	 */
	private static int hudOffsetX;

	private static int hudOffsetY;

	static int throwPower;

	static long chargeTime;

	/**
	 * Lives count half hearts: 6 lives draw three hearts, and an odd count draws a half heart.
	 */
	static int maxLives = 6;

	static int lives = 6;

	static int viewWidth;

	static int viewHeight;

	private static TextFont fontGold;

	/**
	 * Score shown as two digits in the HUD.
	 */
	static int score = 0;

	/**
	 * Score at the start of the current level; a retry restores it through savedScore.
	 */
	static int levelStartScore = 0;

	/**
	 * Frame countdown for the timer icon flash; while it is 2 or more the blink icon shows, then
	 * the hit icon, and the HUD keeps repainting until it reaches 0.
	 */
	static int pickupFlash = 0;

	static int savedScore;

	static int savedMaxLives;

	/**
	 * 1-based level number; parseLevelData converts it to 0-based for the resource tables.
	 */
	static int levelNumber = 1;

	/**
	 * Highest level reached, stored as the first byte of record 1.
	 */
	static int bestLevel = 0;

	/**
	 * Player's progress toward Controls.timeLimit in timer mode 1 and in the race bar.
	 */
	static int progressCount = 0;

	/**
	 * Milliseconds played in timer modes 2 and 3; counted only when no script or mini-game is
	 * running.
	 */
	private static int elapsedTime = 0;

	public static boolean dying = false;

	public static boolean showingTitle = false;

	public static boolean showingMessage = false;

	public static boolean levelStarted = false;

	private static PackedImage hudBackground;

	private static PackedImage clockIcon;

	public static PackedImage statusBar;

	private static PackedImage heartFull;

	private static PackedImage heartEmpty;

	private static PackedImage timerIcon;

	private static PackedImage timerBlinkIcon;

	private static PackedImage timerHitIcon;

	public static PackedImage barFrame;

	public static PackedImage barFill;

	private static PackedImage progressBar;

	private static PackedImage resultLabel;

	private static int barFillDraw;

	private static int barWidth;

	/**
	 * Set by the last parseLevelData call; runScene(100) keeps calling the loader until it is
	 * true, then clears it for the next level.
	 */
	public static boolean loadComplete;

	/**
	 * Loader stage marker from 0 to 100; the bands 1-59, 60-69, 70-79, 80-89 and 90-99 each select
	 * one stage.
	 */
	public static int loadProgress;

	/**
	 * Race targets from commands 40 and 41; targetCount also gates the opponent-half-way check in
	 * updateGame.
	 */
	public static int targetCount;

	public static int targetTotal;

	private static int targetIndex;

	public static int targetX[];

	public static int targetY[];

	public static int targetAction[];

	public static int targetSpeed[];

	/**
	 * Opponent's progress toward Controls.timeLimit, shown from the right end of the race bar.
	 */
	public static int opponentProgress;

	private static PackedImage titleArt;

	/**
	 * Music choice from the tileset (1-4); paintGame starts the matching track on the first frame
	 * after loading.
	 */
	private static int musicTrack;

	/**
	 * HUD score text: the first two characters are replaced by the score digits, and the rest
	 * stays as "/100".
	 */
	private static char digitBuffer[] = new char[] { '0', '0', '/', '1', '0', '0' };

	private static boolean musicPending;

	public static int barFrameWidth, barFrameHeight, barFillWidth, barFillHeight;

	/**
	 * Resource section ids preloaded one per call in the 1-59 loader stage.
	 */
	private static byte sectionIds[];

	private static int sectionLoadIndex;

	/**
	 * Hero start cell, decoded from the first section's start index.
	 */
	private static int startRow = 0;

	private static int startCol = 0;

	/**
	 * Bit 0 of the level flags byte: 0 creates companion and 1 creates player.
	 */
	private static int characterType = 0;

	private static int tilesetId = 0;

	/**
	 * Flags byte from the level stream: bit 0 is the character type, bits 1-2 the tileset and bits
	 * 3-4 the timer mode.
	 */
	private static int levelFlags;

	/**
	 * Forces a full HUD redraw on the next paint; the blackout and the timer flash keep setting
	 * it.
	 */
	public static boolean redrawNeeded;

	public static boolean messageShowing;

	public static int messageId;

	/**
	 * Message id queued to show once the current panel closes; 0 means none.
	 */
	public static int pendingMessage;

	/**
	 * Number of positions pushed onto trailPoints in this carry game; a new one is recorded only
	 * when elapsedTicks / 2 has reached it.
	 */
	private static int trailStep = 0;

	/**
	 * Twenty entries filled from the decrypted resource, each one transformed once by paint during
	 * the splash and read by the isValidBuild checks.
	 */
	private static String stringTable[] = new String[20];

	/**
	 * Raw bytes of the bundled "/_bb" resource, read once by the static initializer and replaced
	 * by the decrypted bytes in loadSplash.
	 */
	private static byte resourceData[] = new byte[1083];

	/**
	 * How many stringTable entries paint has already passed through decodeString; paint stops at
	 * 20.
	 */
	private int decodedCount = 0;

	/**
	 * Splash loop timing: frameInterval milliseconds per frame, and runDuration milliseconds in
	 * total.
	 */
	private int frameInterval;

	private long runDuration;

	private static long elapsed;

	private static MIDlet midlet;

	private Image splashImage;

	/**
	 * Required first byte of the encrypted resource; decrypt rejects anything else.
	 */
	private byte headerMagic = 2;

	/**
	 * RC4 permutation and its two running indexes, kept between rc4Crypt calls so that the
	 * keystream continues.
	 */
	private final byte rc4State[] = new byte[256];

	private int rc4Index;

	private int rc4Mix;

	/**
	 * SHA-1 chaining words A to E.
	 */
	private int shaState0;

	private int shaState1;

	private int shaState2;

	private int shaState3;

	private int shaState4;

	/**
	 * Bits hashed in full 64-byte blocks; shaFinish adds the buffered bytes to it.
	 */
	private long shaLength;

	/**
	 * Bytes waiting in shaBuffer for a full 64-byte block.
	 */
	private int shaBufferLen;

	private byte shaBuffer[];

	private int shaWords[];

	/**
	 * Stays 0 until the splash loop in run ends; currentTime, openResource, currentDisplayable and
	 * the splash branch of paint all test it.
	 */
	private static int unlocked = 0;

	/**
	 * Fixed constants; isValidBuild0, isValidBuild1 and isValidBuild2 compare guardValue5,
	 * guardValue1 and guardValue7 with a hash minus elapsed.
	 */
	private static int guardValue0 = -72193853;
	private static long guardValue1 = 2041371898;
	private static int guardValue2 = 19526;
	private static long guardValue3 = -779149751;
	private static int guardValue4 = 2080603819;
	private static long guardValue5 = -664336614;
	private static int guardValue6 = 333655046;
	private static long guardValue7 = -1480140048;
	private static int guardValue8 = -1484669029;
	private static long guardValue9 = -72193853;
	private static int guardValue10 = -1814324598;
	private static long guardValue11 = -531976851;
	private static int guardValue12 = 1955452754;
	private static long guardValue13 = 3172254;
	private static int guardValue14 = 19526;
	private static long guardValue15 = 1760009450;
	private static int guardValue16 = 3172577;
	private static long guardValue17 = 19551;
	private static int guardValue18 = 987902690;
	private static long guardValue19 = 183730398;

	static {
		// A single read call fills at most the buffer's 1083 bytes; if the resource is absent or
		// the read fails, the exception is ignored and resourceData keeps its allocated contents.
		try {
			InputStream in = "".getClass().getResourceAsStream("/_bb");
			in.read(resourceData);
			in.close();
		} catch (Exception exception) {
		}
	}

	// The script actor named by actorId; "pc" is the hero.
	private static Unit actorNamed(int actorId) {
		// Script ids are string hash codes, so the literal "pc" is hashed here and compared to the
		// parsed id; any other id is looked up in actorsById and gives null when unknown.
		if (actorId == "pc".hashCode()) {
			if (player != null)
				return player;
			else if (companion != null)
				return companion;
			return null;
		}
		return (Unit) actorsById.get(new Integer(actorId));
	}

	// Camera slide goal (cmds 14, 33): centred on (x, y) px, kept inside the map.
	private static void setScrollTarget(int x, int y) {
		// Subtracting half the view centres the point; for example x = 300 with viewWidth 240
		// gives 180, and a 20-tile-wide map caps it at 480 - 240 = 240.
		Controls.scrollTargetX = x - viewWidth / 2;
		Controls.scrollTargetY = y - viewHeight / 2;
		if (Controls.scrollTargetX < 0)
			Controls.scrollTargetX = 0;
		if (Controls.scrollTargetY < 0)
			Controls.scrollTargetY = 0;
		if (Controls.scrollTargetX > mapWidth * 24 - viewWidth)
			Controls.scrollTargetX = mapWidth * 24 - viewWidth;
		if (Controls.scrollTargetY > mapHeight * 24 - viewHeight)
			Controls.scrollTargetY = mapHeight * 24 - viewHeight;
	}

	/**
	 * No-argument constructor; the static members work without it and the splash uses the MIDlet
	 * constructor.
	 */
	public GameCanvas2() {
	}

	/**
	 * Staged level loader, called repeatedly by runScene(100). Each call runs the first stage
	 * whose band contains loadProgress and then returns, so the work is spread across frames.
	 * Stage 0 reads the level header, 1-59 preloads resource sections, 60-69 parses the map and
	 * actors, 70-79 sets up the HUD sprite and tiles, 80-89 creates the hero, and 90-99 loads HUD
	 * images; the call after that sets loadComplete.
	 */
	private static void parseLevelData(int level) {
		if (loadProgress == 0) {
			// Reset level state
			Sound.pauseTrack();
			GameFlow.logoSprite = null;
			GameCore.requestGc();

			viewWidth = GameCore.canvasWidth;
			// The top 35 pixels are the HUD strip; paintGame draws the map clipped below it.
			viewHeight = GameCore.canvasHeight - 35; // 35 = HUD height offset
			progressCount = 0;
			opponentProgress = 0;
			elapsedTime = 0;

			// The parameter is 1-based; each call receives it fresh, so later stages decrement it
			// again.
			level--; // Convert 1-indexed to 0-indexed

			try {
				// The int array 623116624 maps a level index to its header stream.
				int streamId = ResourceLoader.getIntArray(623116624)[level];
				DataInputStream dis = ResourceLoader.openStream(streamId);
				// The first byte is the count of section ids, followed by the ids themselves.
				sectionIds = new byte[dis.read()];
				dis.read(sectionIds);
				sectionLoadIndex = 0;
				// Example: a flags byte of 0x1B (binary 11011) gives characterType 1, tilesetId 1
				// and timerMode 3.
				characterType = (levelFlags = dis.read()) & 1;
				tilesetId = (levelFlags & 6) >> 1;
				Controls.timerMode = (levelFlags & 0x18) >> 3;
				// In timer modes 2 and 3 the byte is a time in tens of seconds, so 12 becomes
				// 120000 ms; other modes keep it as a target count.
				Controls.timeLimit = dis.read() & 0xff;
				if (Controls.timerMode == 2 || Controls.timerMode == 3)
					Controls.timeLimit *= 10000;
				// Three further header bytes are read and discarded to keep the stream position.
				dis.read();
				dis.read();
				dis.read();
				dis.close();
				GameCore.requestGc();
			} catch (Exception ex) {
			}
			// Any read failure is swallowed, and the loader still moves on to the next stage.
			loadProgress = 1;
			return;
		}

		// Load each section's resources
		if (loadProgress < 60) {
			// One section per call; progress becomes loaded * 60 / total, so 3 of 5 gives 36, and
			// the last section gives exactly 60.
			LevelData.loadSection(sectionIds[sectionLoadIndex++], 0);
			loadProgress = sectionLoadIndex * 60 / sectionIds.length;
			return;
		}

		// Load map and actor data
		if (loadProgress < 70) {
			// Same 0-based index as stage 0, since this call received the 1-based level again.
			level--;
			DataInputStream dis = ResourceLoader.openStream(ResourceLoader
					.getIntArray(623116623)[level]);
			try {
				int sectionCount;
				// A first byte of 128 or more carries the vertical-layout flag in its top bit; the
				// rest is the count of extra levels.
				if ((sectionCount = dis.read()) >= 128) {
					verticalLayout = true;
					sectionCount -= 128;
				} else {
					verticalLayout = false;
				}
				// levelIds[0] is the current level; the extra entries follow.
				levelIds = new int[sectionCount + 1];
				levelIds[0] = level;

				int offsetX = 0;
				int offsetY = 0;
				int unitTotal = 0;
				int textTotal = 0;
				Sprite sectionBackActors[][];
				Sprite sectionMidActors[][];
				Sprite sectionFrontActors[][];
				Unit sectionUnits[][];
				int sectionTextX[][];
				int sectionTextY[][];
				int sectionTextWidth[][];
				int sectionTextHeight[][];
				String sectionTextTriggers[][];
				if (sectionCount > 0) {
					for (int n = 1; n <= sectionCount; n++)
						levelIds[n] = (dis.read() & 0xff) - 1;
					int count;
					// Section list: each byte indexes levelIds, and its length sets how many
					// sections the map has.
					sectionLevels = new int[count = dis.read()];
					for (int n = 0; n < count; n++)
						sectionLevels[n] = dis.read() & 0xff;

					tileIds = new byte[count][][];
					tileFlags = new byte[count][][];
					tileIds2 = new byte[count][][];
					tileFlags2 = new byte[count][][];
					sectionSizes = new int[count][2];

					sectionBackActors = new Sprite[count][];
					sectionMidActors = new Sprite[count][];
					sectionFrontActors = new Sprite[count][];
					sectionUnits = new Unit[count][];
					sectionTextX = new int[count][];
					sectionTextY = new int[count][];
					sectionTextWidth = new int[count][];
					sectionTextHeight = new int[count][];
					sectionTextTriggers = new String[count][];
				} else {
					sectionLevels = new int[1];
					sectionLevels[0] = 0;

					tileIds = new byte[1][][];
					tileFlags = new byte[1][][];
					tileIds2 = new byte[1][][];
					tileFlags2 = new byte[1][][];
					sectionSizes = new int[1][2];

					sectionBackActors = new Sprite[1][];
					sectionMidActors = new Sprite[1][];
					sectionFrontActors = new Sprite[1][];
					sectionUnits = new Unit[1][];
					sectionTextX = new int[1][];
					sectionTextY = new int[1][];
					sectionTextWidth = new int[1][];
					sectionTextHeight = new int[1][];
					sectionTextTriggers = new String[1][];
				}

				// Per-section parsing loop
				for (int section = 0; section < sectionLevels.length; section++) {
					// Each later section reopens the map stream of its own level; entries other
					// than 0 add 10 to the table index. The header of that stream (count byte with
					// flag, then the listed bytes) is skipped so that reading continues at the map
					// size.
					if (section > 0) {
						int skip;
						if ((skip = (dis = ResourceLoader.openStream(ResourceLoader
								.getIntArray(623116623)[levelIds[sectionLevels[section]]
								+ (sectionLevels[section] == 0 ? 0 : 10)])).read()) > 0) {
							if (skip >= 128)
								skip -= 128;
							for (int n = 0; n < skip; n++)
								dis.read();
							int skip2 = dis.read();
							for (int n = 0; n < skip2; n++)
								dis.read();
						}
						// The offset is the map extent before this section is added, 24 pixels per
						// tile, so this section's actors and rectangles land after the earlier
						// ones.
						if (verticalLayout)
							offsetY = mapHeight * 24; // Append to bottom
						else
							offsetX = mapWidth * 24; // Append to right
					}

					// Columns come before rows in the stream.
					int cols = dis.read() & 0xff;
					int rows = dis.read() & 0xff;
					sectionSizes[section][0] = rows;
					sectionSizes[section][1] = cols;

					// The map grows only along the layout axis; the other dimension is taken from
					// the latest section.
					if (verticalLayout) {
						mapHeight += rows;
						mapWidth = cols;
					} else {
						mapHeight = rows;
						mapWidth += cols;
					}
					// Base layer: one id byte per cell, then one flag byte per cell. Overlay: one
					// id byte per cell plus half a byte of flags, rounded up, so a 3 by 5 section
					// needs 15 + 8 = 23 bytes.
					byte tileData[] = new byte[rows * cols << 1];
					byte overlayData[] = new byte[rows * cols + (rows * cols + 1) / 2];
					tileIds[section] = new byte[rows][cols];
					tileFlags[section] = new byte[rows][cols];
					dis.read(tileData);
					int pos = 0;
					int spawnSpots = 0;
					for (int row = 0; row < rows; row++) {
						for (int col = 0; col < cols; col++) {
							tileIds[section][row][col] = tileData[pos];
							pos++;
						}
					}
					for (int row = 0; row < rows; row++) {
						for (int col = 0; col < cols; col++) {
							tileFlags[section][row][col] = tileData[pos];
							// 96 is 0x60, a flag high nibble of 6, which marks a carry-game spawn
							// cell.
							if ((tileFlags[section][row][col] & 0xf0) == 96)
								spawnSpots++;
							pos++;
						}
					}
					// The array is resized here to hold this section's spots plus those counted so
					// far; command 27 fills it.
					if (spawnSpots > 0)
						spawnTiles = new int[spawnSpots + (spawnTiles == null ? 0 : spawnTiles.length)][2];

					// Optional overlay layer
					if ((byte) dis.read() == 1) {
						int overlayPos = 0;
						tileIds2[section] = new byte[rows][cols];
						tileFlags2[section] = new byte[rows][cols];
						dis.read(overlayData);
						for (int row = 0; row < rows; row++) {
							for (int col = 0; col < cols; col++) {
								tileIds2[section][row][col] = overlayData[overlayPos];
								overlayPos++;
							}
						}
						// Overlay flags are packed two per byte
						byte overlayFlags[] = new byte[cols * rows];
						int n = 0;
						while (n < overlayFlags.length) {
							overlayFlags[n] = (byte) (overlayData[overlayPos] & 7);
							if (n + 1 >= overlayFlags.length)
								break;
							overlayFlags[n + 1] = (byte) (overlayData[overlayPos] >> 4 & 7);
							n += 2;
							overlayPos++;
						}
						for (int row = 0; row < rows; row++) {
							for (int col = 0; col < cols; col++)
								tileFlags2[section][row][col] = overlayFlags[row * cols + col];
						}
					}

					// Draw layer of each actor kind, packed four per byte
					int layerCount;
					// One draw layer per actor animType, two bits each, first type in the top
					// bits; a byte of 0x4B gives layers 1, 0, 2 and 3. Layer 0 is back, 1 is
					// middle, and any other value is front.
					byte layers[] = new byte[layerCount = dis.read()];
					for (int n = 0; n < layerCount; n += 4) {
						byte packed = (byte) dis.read();
						layers[n] = (byte) (packed >> 6);
						if (n + 1 < layerCount)
							layers[n + 1] = (byte) ((packed & 0x30) >> 4);
						if (n + 2 < layerCount)
							layers[n + 2] = (byte) ((packed & 0xc) >> 2);
						if (n + 3 < layerCount)
							layers[n + 3] = (byte) (packed & 3);
					}

					byte unitCount = (byte) dis.read();
					// 16-bit big-endian counts of back, middle and front actors for this section.
					int backCount = dis.read() << 8 | dis.read() & 0xff;
					int midCount = dis.read() << 8 | dis.read() & 0xff;
					int frontCount = dis.read() << 8 | dis.read() & 0xff;
					// Running totals over all sections, used to size the merged arrays after the
					// loop.
					int actorCount = backCount + midCount + frontCount;
					backActorCount += backCount;
					activeActorCount += midCount;
					frontActorCount += frontCount;
					totalActors += actorCount;
					unitTotal += unitCount;

					// Maps an actor's position in this section's list to its slot in sectionUnits,
					// because the behaviour records below refer to actors by list position.
					int unitIndexes[] = new int[actorCount];
					sectionBackActors[section] = new Sprite[backCount];
					sectionMidActors[section] = new Sprite[midCount];
					sectionFrontActors[section] = new Sprite[frontCount];
					sectionUnits[section] = new Unit[unitCount];
					int unitIndex = 0;
					int backIndex = 0;
					int frontIndex = 0;
					int midIndex = 0;
					for (int n = 0; n < actorCount; n++) {
						// Each actor record holds kind, 16-bit x, 16-bit y and a flags byte whose
						// low seven bits are the start frame and whose top bit is horizontal flip.
						int kind = dis.read() & 0xff;
						int posX = offsetX + (dis.read() << 8 | dis.read() & 0xff);
						int posY = offsetY + (dis.read() << 8 | dis.read() & 0xff);
						int flagsByte;
						byte frame = (byte) ((flagsByte = dis.read()) & 0x7f);
						boolean flipped = flagsByte >> 7 != 0;

						// Loads the animation data for this kind before the sprite is built.
						LevelData.loadSection(kind, 0);

						Sprite sprite;
						// Listed kinds become AI-driven Unit objects tracked in sectionUnits; any
						// other kind is a plain Sprite.
						if (kind != 14 && kind != 4 && kind != 5 && kind != 13
								&& kind != 18 && kind != 6 && kind != 21
								&& kind != 22 && kind != 10 && kind != 23
								&& kind != 25 && kind != 26 && kind != 27
								&& kind != 28 && kind != 29 && kind != 30
								&& kind != 31 && kind != 32 && kind != 35
								&& kind != 3) {
							sprite = new Sprite(kind);
						} else {
							sectionUnits[section][unitIndex] = new Unit(kind);
							unitIndexes[n] = unitIndex;
							// For kind 4 the start frame selects a facing: frame 0 faces sideways
							// (3 when flipped, 1 otherwise), frame 9 faces 2 and frame 16 faces 0.
							if (kind == 4) {
								sectionUnits[section][unitIndex].state = 0;
								if (frame == 0) {
									if (flipped)
										sectionUnits[section][unitIndex].facing = 3;
									else
										sectionUnits[section][unitIndex].facing = 1;
								} else if (frame == 9)
									sectionUnits[section][unitIndex].facing = 2;
								else if (frame == 16)
									sectionUnits[section][unitIndex].facing = 0;
							} else if (kind == 18) {
								sectionUnits[section][unitIndex].state = 1;
								if (flipped)
									sectionUnits[section][unitIndex].facing = 3;
								else
									sectionUnits[section][unitIndex].facing = 1;
							} else if (kind != 6 && kind != 5 && kind != 23) {
								if (kind == 10 || kind == 31) {
									sectionUnits[section][unitIndex].state = 0;
								} else if (kind == 32 || kind == 26 || kind == 27
										|| kind == 29 || kind == 30) {
									sectionUnits[section][unitIndex].state = 0;
								}
							} else {
								sectionUnits[section][unitIndex].state = 0;
							}
							sprite = sectionUnits[section][unitIndex++];
						}

						// The layer is looked up by the sprite's animType, so every kind needs an
						// entry in the layers table.
						if (layers[sprite.animType] == 0)
							sectionBackActors[section][backIndex++] = sprite;
						else if (layers[sprite.animType] == 1)
							sectionMidActors[section][midIndex++] = sprite;
						else
							sectionFrontActors[section][frontIndex++] = sprite;

						sprite.moveTo(posX, posY);
						// A flipped actor gets transform flag 2.
						sprite.setFrameWithFlags(frame, true, flipped ? 2 : 0);
						if (kind == 14) {
							if (!flipped)
								sprite.facing = 1;
							else
								sprite.facing = 3;
						} else if (kind == 4)
							sprite.facing = 3;
						else if (kind == 5) {
							// Kinds 5 and 6 start on frame 0 with no flip, whatever their record
							// said.
							sprite.facing = 2;
							sprite.setFrameWithFlags(0, true, 0);
						} else if (kind == 6) {
							sprite.facing = 1;
							sprite.setFrameWithFlags(0, true, 0);
						}
					}

					// Player start cell
					int startCell = dis.read() << 8 | dis.read() & 0xff;
					if (section == 0) {
						startRow = startCell / mapWidth;
						startCol = startCell % mapWidth;
					}

					// Text trigger areas
					int textCount = dis.read() & 0xff;
					textTotal += textCount;
					sectionTextX[section] = new int[textCount];
					sectionTextY[section] = new int[textCount];
					sectionTextWidth[section] = new int[textCount];
					sectionTextHeight[section] = new int[textCount];
					sectionTextTriggers[section] = new String[textCount];
					for (int n = 0; n < textCount; n++) {
						sectionTextX[section][n] = offsetX
								+ (dis.read() << 8 | dis.read() & 0xff);
						sectionTextY[section][n] = offsetY
								+ (dis.read() << 8 | dis.read() & 0xff);
						sectionTextWidth[section][n] = dis.read() << 8
								| dis.read() & 0xff;
						sectionTextHeight[section][n] = dis.read() << 8
								| dis.read() & 0xff;
						sectionTextTriggers[section][n] = dis.readUTF();
					}

					// Unit behaviour settings
					for (int n = 0; n < unitCount; n++) {
						int index = unitIndexes[dis.read() << 8 | dis.read() & 0xff];
						sectionUnits[section][index].patrolX = offsetX
								+ (dis.read() << 8 | dis.read() & 0xff);
						sectionUnits[section][index].patrolY = offsetY
								+ (dis.read() << 8 | dis.read() & 0xff);
						sectionUnits[section][index].patrolWidth = dis.read() << 8
								| dis.read() & 0xff;
						sectionUnits[section][index].patrolHeight = dis.read() << 8
								| dis.read() & 0xff;
						sectionUnits[section][index].alertX = offsetX
								+ (dis.read() << 8 | dis.read() & 0xff);
						sectionUnits[section][index].alertY = offsetY
								+ (dis.read() << 8 | dis.read() & 0xff);
						sectionUnits[section][index].alertWidth = dis.read() << 8
								| dis.read() & 0xff;
						sectionUnits[section][index].alertHeight = dis.read() << 8
								| dis.read() & 0xff;
						sectionUnits[section][index].value = dis.read() & 0xff;
						// The unit with animType 5 supplies the boss's starting and maximum
						// energy.
						if (sectionUnits[section][index].animType == 5)
							energy = maxEnergy = sectionUnits[section][index].value;
						int walkRate;
						// Rates are per second and become a delay in milliseconds, so 4 gives 250;
						// a zero rate leaves the unit's default delay.
						if ((walkRate = dis.read() & 0xff) != 0)
							sectionUnits[section][index].walkDelay = 1000 / walkRate;
						int runRate;
						if ((runRate = dis.read() & 0xff) != 0)
							sectionUnits[section][index].runDelay = 1000 / runRate;
						int attackRate;
						if ((attackRate = dis.read() & 0xff) != 0)
							sectionUnits[section][index].attackDelay = 1000 / attackRate;
						// Wait and alert times are stored in tenths of a second and become
						// milliseconds, so 15 gives 1500.
						sectionUnits[section][index].waitTime = (dis.read() & 0xff) * 100;
						sectionUnits[section][index].alertTime = (dis.read() & 0xff) * 100;
						sectionUnits[section][index].chaseRange = (dis.read() & 0xff);
						sectionUnits[section][index].departureRange = (dis.read() & 0xff);
					}

					// Trigger table, first section only
					if (section == 0 && (triggerCount = dis.read() & 0xff) > 0) {
						triggerX = new int[triggerCount];
						triggerY = new int[triggerCount];
						triggerWidth = new int[triggerCount];
						triggerHeight = new int[triggerCount];
						triggerKind = new int[triggerCount];
						triggerStates = new int[triggerCount];
						triggerValues = new int[triggerCount];
						for (int n = 0; n < triggerCount; n++) {
							triggerX[n] = dis.read() & 0xff;
							triggerY[n] = dis.read() & 0xff;
							triggerWidth[n] = dis.read() & 0xff;
							triggerHeight[n] = dis.read() & 0xff;
							triggerKind[n] = dis.read() & 0xff;
							triggerStates[n] = dis.read() & 0xff;
							triggerValues[n] = dis.read() & 0xff;
						}
					}
					// This section's stream is closed; the next section opens its own at the top
					// of the loop.
					dis.close();
					dis = null;
					GameCore.requestGc();
				}

				// Store all actors permanently
				backActors = new Sprite[backActorCount];
				actors = new Sprite[activeActorCount + 20];
				frontActors = new Sprite[frontActorCount];
				unitActors = new Unit[unitTotal + 5];
				int backIndex = 0;
				int midIndex = 0;
				int frontIndex = 0;
				int unitIndex = 0;
				for (int section = 0; section < sectionLevels.length; section++) {
					for (int n = 0; n < sectionBackActors[section].length; n++)
						backActors[backIndex++] = sectionBackActors[section][n];
					for (int n = 0; n < sectionMidActors[section].length; n++)
						actors[midIndex++] = sectionMidActors[section][n];
					for (int n = 0; n < sectionFrontActors[section].length; n++)
						frontActors[frontIndex++] = sectionFrontActors[section][n];
					for (int n = 0; n < sectionUnits[section].length; n++)
						unitActors[unitIndex++] = sectionUnits[section][n];
				}

				// Store all text triggers permanently
				textTriggerCount = textTotal;
				textX = new int[textTotal];
				textY = new int[textTriggerCount];
				textWidth = new int[textTriggerCount];
				textHeight = new int[textTriggerCount];
				textTriggers = new String[textTriggerCount];
				int xIndex = 0;
				int yIndex = 0;
				int widthIndex = 0;
				int heightIndex = 0;
				int triggerIndex = 0;
				for (int section = 0; section < sectionLevels.length; section++) {
					for (int n = 0; n < sectionTextX[section].length; n++)
						textX[xIndex++] = sectionTextX[section][n];
					for (int n = 0; n < sectionTextY[section].length; n++)
						textY[yIndex++] = sectionTextY[section][n];
					for (int n = 0; n < sectionTextWidth[section].length; n++)
						textWidth[widthIndex++] = sectionTextWidth[section][n];
					for (int n = 0; n < sectionTextHeight[section].length; n++)
						textHeight[heightIndex++] = sectionTextHeight[section][n];
					for (int n = 0; n < sectionTextTriggers[section].length; n++)
						textTriggers[triggerIndex++] = sectionTextTriggers[section][n];
				}
				// Mini-game and race state from any earlier level is cleared before play starts.
				spawnActive = false;
				collecting = false;
				aiming = false;
				dying = false;
				levelStarted = false;
				showingTitle = false;
				secondAiming = false;
				targetCount = 0;
				targetTotal = 0;
				targetIndex = 0;
				opponentProgress = 0;
				targetX = null;
				targetY = null;
				targetAction = null;
				targetSpeed = null;
				ResourceLoader.cache.clear();
				GameCore.requestGc();
			} catch (Exception ex) {
			}
			// Reached even after an exception, so a broken map still moves the loader on.
			loadProgress = 70;
			return;
		}

		// HUD sprite and tile images
		if (loadProgress < 80) {
			// The HUD sprite uses type 24, so that section is loaded first.
			LevelData.loadSection(24, 0);
			(hud = new Sprite(24)).setType(24, 0);
			hud.setFrameWithFlags(0, false, 0);

			// The tileset id chooses both the tile image table and the music track number that
			// paintGame plays later.
			if (tilesetId == 0) {
				loadTileImages(623116621);
				musicTrack = 1;
			} else if (tilesetId == 1) {
				loadTileImages(623116619);
				musicTrack = 3;
			} else if (tilesetId == 2) {
				loadTileImages(623116622);
				musicTrack = 4;
			} else if (tilesetId == 3) {
				loadTileImages(623116620);
				musicTrack = 2;
			}

			// Timer modes 1 and 2 show the bar beside the HUD sprite from the start, so it is
			// positioned and given its starting frame here.
			if (Controls.timerMode == 1) {
				layoutHud();
				hud.setFrameWithFlags(11, true, 0);
			} else if (Controls.timerMode == 2) {
				layoutHud();
				hud.setFrameWithFlags(2, true, 0);
			}

			ResourceLoader.cache.clear();
			GameCore.requestGc();
			loadProgress = 80;
			return;
		}

		// Create the playable character
		if (loadProgress < 90) {
			// Exactly one hero object is created; the other field stays null, and code throughout
			// tests which one exists.
			if (characterType == 0)
				companion = new Player2();
			else
				player = new Player3();

			if (player != null) {
				// The hero goes into the first spare actors slot after the loaded middle actors.
				actors[activeActorCount++] = player;
				// Adding 12 places the hero at the centre of its 24-pixel start tile.
				player.moveTo(startCol * 24 + 12, startRow * 24 + 12);
				focusActor = player;
			} else {
				actors[activeActorCount++] = companion;
				companion.moveTo(startCol * 24 + 12, startRow * 24 + 12);
				focusActor = companion;
			}
			// Move camera to center on the player
			int dx = focusActor.posX - viewWidth / 2;
			int dy = focusActor.posY - viewHeight / 2;
			moveCamera(dx - cameraX, dy - cameraY);

			// Matches the capacity of actors, so every slot can be sorted.
			drawOrder = new int[activeActorCount + 20];

			loadProgress = 90;
			return;
		}

		// Load HUD resources
		if (loadProgress < 100) {
			// The font is created once and kept across levels.
			if (fontGold == null)
				fontGold = new TextFont(144117670617285065L);

			hudBackground = new PackedImage(ResourceLoader.load(33554919));
			clockIcon = new PackedImage(ResourceLoader.load(33554794));
			heartFull = new PackedImage(ResourceLoader.load(33555060));
			heartEmpty = new PackedImage(ResourceLoader.load(33555076));
			timerIcon = new PackedImage(ResourceLoader.load(33555099));
			timerBlinkIcon = new PackedImage(ResourceLoader.load(33555109));
			timerHitIcon = new PackedImage(ResourceLoader.load(33554935));
			// Here level is the 1-based parameter; level 10 alone loads the images for the
			// opponent's part of the race bar and its label.
			if (level == 10) {
				progressBar = new PackedImage(ResourceLoader.load(33554823));
				resultLabel = new PackedImage(ResourceLoader.load(33554835));
			}
			// A fresh vector, so no script lines carry over from the previous level.
			scriptLines = new Vector();

			LevelData.loadSection(20, 0);
			(shadow = new Sprite(20)).setType(20, 0);
			shadow.setFrameWithFlags(0, false, 0);

			LevelData.loadSection(2, 0);
			(cursorActor = new Unit(2)).setFrameWithFlags(5, true, 0);

			panelFlags = new boolean[3];
			menuLabels = new String[] { ResourceLoader.getString(570360065),
					ResourceLoader.getString(570360647),
					ResourceLoader.getString(570360165),
					ResourceLoader.getString(570360464),
					ResourceLoader.getString(570360532) };
			loadProgress = 100;

			// Score and lives are restored from the values saved at the last level start, so a
			// retry begins from the same state.
			score = levelStartScore;
			savedScore = levelStartScore;
			lives = maxLives = savedMaxLives;

			return;
		}
		// The final call: music starts on the next paint, and the HUD is fully redrawn.
		musicPending = true;
		loadComplete = true;
		redrawNeeded = true;
	}

	/**
	 * Positions the HUD sprite near the bottom centre. In a boss fight the bar starts full,
	 * otherwise empty. For example, with a 320-pixel canvas height hudY is 320 - 32 - 5 = 283, and
	 * a 12-pixel-tall bar frame gets a y offset of (32 - 12) / 2 = 10.
	 */
	public static void layoutHud() {
		barWidth = 0;
		if (Controls.bossFight)
			barWidth = barFillWidth;
		hudOffsetX = 32;
		hudOffsetY = 32 - barFrameHeight >> 1;
		// Centres the bar frame plus the 32-pixel sprite offset; width 240 with a 100-pixel frame
		// gives (240 - 132) / 2 = 54.
		int hudX = GameCore.canvasWidth - (barFrameWidth + hudOffsetX) >> 1;
		int hudY = GameCore.canvasHeight - 32 - (GameCore.canvasHeight >> 6);
		hud.setPosition(hudX, hudY);
	}

	/**
	 * Builds the tile bitmap table from an id list and works out how many tiles cover the view.
	 */
	private static void loadTileImages(int id) {
		int ids[];
		tileImages = new PackedImage[(ids = ResourceLoader.getIntArray(id)).length];
		for (int j = 0; j < tileImages.length; j++)
			tileImages[j] = new PackedImage(ResourceLoader.load(ids[j]), 5);

		if (tileImages[0] != null) {
			// A 240-pixel view gives 10 + 1 = 11 columns, while 250 pixels gives 10 + 2 = 12, so a
			// partly scrolled edge tile is still drawn.
			viewTilesX = viewWidth / 24 + (viewWidth % 24 == 0 ? 1 : 2);
			viewTilesY = viewHeight / 24 + (viewHeight % 24 == 0 ? 1 : 2);
		}
	}

	/**
	 * Frees all level state so that parseLevelData can start clean. Map size and actor counts must
	 * be zeroed here because the loader adds to them with +=. Font, score, lives and level number
	 * are left alone.
	 */
	public static void resetLevel() {
		scriptState = 0;
		Controls.bossFight = false;
		Controls.screenShake = false;
		Controls.cursorActive = false;
		showingMessage = false;
		elapsedTicks = -1L;

		if (player != null) {
			LevelData.unloadLayer(3, 0);
			player = null;
		}

		if (companion != null) {
			LevelData.unloadLayer(7, 0);
			companion = null;
		}

		if (backActors != null) {
			for (int i = 0; i < backActors.length; i++) {
				if (backActors[i] != null)
					backActors[i].unloadSequence();
			}
		}

		if (actors != null) {
			for (int i = 0; i < actors.length; i++) {
				if (actors[i] != null)
					actors[i].unloadSequence();
			}
		}

		if (frontActors != null) {
			for (int i = 0; i < frontActors.length; i++) {
				if (frontActors[i] != null)
					frontActors[i].unloadSequence();
			}
		}

		if (unitActors != null) {
			for (int i = 0; i < unitActors.length; i++)
				unitActors[i] = null;
		}

		backActors = null;
		actors = null;
		frontActors = null;
		unitActors = null;
		drawOrder = null;
		backActorCount = 0;
		activeActorCount = 0;
		frontActorCount = 0;
		triggerX = null;
		triggerY = null;
		triggerWidth = null;
		triggerHeight = null;
		triggerKind = null;
		triggerStates = null;
		triggerValues = null;
		triggerCount = 0;
		worldBoundsActive = false;
		camMinY = 0;
		camMaxY = 0;
		camMaxX = 0;
		camMinX = 0;
		// When itemList is null, itemCount is 0 and the loop does nothing.
		for (int i = itemCount - 1; i >= 0; i--)
			itemList[i] = null;

		trailPoints = null;
		itemList = null;
		itemCount = 0;
		currentItem = null;
		spawnTiles = null;
		spawnTileCount = 0;
		// Releases every loaded animation section; sprites above already dropped their sequences.
		LevelData.unloadAll();

		if (thrownObject != null)
			thrownObject.unloadSequence();
		thrownObject = null;

		if (cursorActor != null)
			cursorActor.unloadSequence();
		cursorActor = null;

		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++)
				enemies[i].unloadSequence();

			enemies = null;
		}

		if (!actorsById.isEmpty())
			actorsById.clear();
		ResourceLoader.cache.clear();
		if (!scriptLines.isEmpty())
			scriptLines.removeAllElements();
		scriptState = 0;
		scriptIndex = -1;

		// Clears the soft-key actions the level may have enabled.
		SoftKeys.clearActive(64);
		SoftKeys.clearActive(32);
		SoftKeys.clearActive(256);
		SoftKeys.clearActive(128);
		SoftKeys.clearActive(16777216);

		tileImages = null;
		tileIds = null;
		tileFlags = null;
		tileIds2 = null;
		tileFlags2 = null;

		mapHeight = 0;
		mapWidth = 0;
		titleArt = null;
		hudBackground = null;
		clockIcon = null;
		statusBar = null;
		heartFull = null;
		heartEmpty = null;
		timerBlinkIcon = null;
		timerIcon = null;
		Dialog.activePanel = 0;
		caughtCount = 0;
		levelStarted = false;
		titleText = null;
		subtitleText = null;
		restarting = false;
		GameCore.requestGc();
	}

	/**
	 * Enters a scene and sets up its dialog. Scene 100 is loading and its end panel, 101 clears
	 * the ready flag, 102 is the game-over choice and 105 the ending screen.
	 */
	public static void runScene(int scene) {
		pauseRequested = false;

		switch (scene) {
		case 100:
			// While loading, each call advances the loader one stage, but only when the game flow
			// is on screen 27.
			if (!loadComplete) {
				if (GameFlow.screenId == 27)
					parseLevelData(levelNumber);
				break;
			}
			// Loading has ended: a panel shows for 3 seconds on timer 0, and the loader flags are
			// reset so that the next level can load.
			titleText = menuLabels[2];
			currentScene = 101;
			loadComplete = false;
			loadProgress = 0;
			panelFlags[0] = true;
			Timers.start(0, 3000);
			SoftKeys.updateLabels(1);
			break;

		case 101:
			Dialog.ready = false;
			SoftKeys.updateLabels(8);
			break;

		case 105:
			resetLevel();
			Dialog.activePanel = 0;
			titleText = ResourceLoader.getString(570360326);
			subtitleText = ResourceLoader.getString(570360491);
			showingTitle = true;
			SoftKeys.updateLabels(1);
			// The ending shows wrapped text in a lower box sized from the canvas, for example 240
			// by 320 gives x 15, y 192, width 210 and height 80.
			Dialog.showWrappedText(ResourceLoader.getString(570360174));
			titleArt = new PackedImage(ResourceLoader.loadResource(33555139));
			Dialog.layout(GameCore.canvasWidth >> 4,
					GameCore.canvasHeight * 3 / 5,
					GameCore.canvasWidth * 7 / 8, GameCore.canvasHeight >> 2, 5);
			break;

		case 102:
			titleText = menuLabels[1];
			subtitleText = menuLabels[4];
			showingMessage = true;
			playMusic(0);
			SoftKeys.updateLabels(3);
			break;

		default:
			break;
		}

		// A title set above means a dialog must be shown; scene 105 returns after its header and
		// footer, scene 100 also arms the key-closed panel, and other scenes arm the timed panel.
		if (titleText != null) {
			Dialog.ready = true;
			if (scene == 102) {
				// When the soft keys are swapped, the two button labels are passed in the opposite
				// order so they stay over the right keys.
				if (SoftKeys.swapped) {
					Dialog.showTitleScreen(titleText, subtitleText,
							ResourceLoader.getString(570360347),
							ResourceLoader.getString(570360355));
				} else {
					Dialog.showTitleScreen(titleText, subtitleText,
							ResourceLoader.getString(570360355),
							ResourceLoader.getString(570360347));
				}
			} else {
				if (scene == 105) {
					Dialog.showHeaderFooter(titleText, subtitleText);
					return;
				}
				if (scene != 100)
					SoftKeys.updateLabels(0);
				Dialog.showPlainText(titleText);
			}
			Dialog.layout(GameCore.canvasWidth >>> 1,
					GameCore.canvasHeight >>> 1, 0, 0, 432);
			if (scene == 100) {
				panelFlags[1] = true;
				return;
			}
			panelFlags[0] = true;
		}
	}

	/**
	 * Always stops the current track first; a negative id just leaves silence.
	 */
	public static void playMusic(int i) {
		Sound.pauseTrack();
		if (i >= 0)
			Sound.playTrack(i, false);
	}

	/**
	 * Moves the view by a relative amount, then clamps it first to the script bounds and then to
	 * the map edges. For example, cameraX 230 moved by 20 in a 20-tile map with a 240-pixel view
	 * gives 250, which is pulled back to 240.
	 */
	public static void moveCamera(int dx, int dy) {
		cameraX += dx;
		cameraY += dy;

		if (worldBoundsActive) {
			if (cameraX < camMinX)
				cameraX = camMinX;
			else if (cameraX + viewWidth > camMaxX)
				cameraX = camMaxX - viewWidth;
			if (cameraY < camMinY)
				cameraY = camMinY;
			else if (cameraY + viewHeight > camMaxY)
				cameraY = camMaxY - viewHeight;
		}

		if (cameraX < 0)
			cameraX = 0;
		else if (cameraX + viewWidth > mapWidth * 24)
			cameraX = mapWidth * 24 - viewWidth;
		if (cameraY < 0) {
			cameraY = 0;
			return;
		}
		if (cameraY + viewHeight > mapHeight * 24)
			cameraY = mapHeight * 24 - viewHeight;
	}

	/**
	 * Runs one frame of level logic for delta milliseconds and returns a screen id for the caller:
	 * 0 keeps the current screen, 29 pauses, 18 exits, 27 restarts the level and 46 follows the
	 * ending. Open panels and pauses are handled before any gameplay, and gameplay runs only on
	 * screen 101.
	 */
	public static int updateGame(int delta) {
		// Debug key sequence that skips to the next level
		if (GameCore.cheatsEnabled) {
			// Holding four keys in order over several frames raises comboStep from 1 to 3; the
			// fourth key then skips to the next level the same way script command 11 does.
			if (SoftKeys.isHeld(524288))
				Controls.comboStep = 1;
			else if (SoftKeys.isHeld(131072) && Controls.comboStep == 1)
				Controls.comboStep = 2;
			else if (SoftKeys.isHeld(8192) && Controls.comboStep == 2)
				Controls.comboStep = 3;
			else if (SoftKeys.isHeld(2048) && Controls.comboStep == 3) {
				resetLevel();
				levelNumber++;
				if (GameCore.featureFlags[2] && GameCore.demoGameLimit < levelNumber)
					GameCore.unusedFlagE = true;
				savedScore = levelStartScore = score;
				savedMaxLives = maxLives;
				runScene(100);
				GameFlow.selectLevel(levelNumber);
				GameFlow.setState(27);
				if (bestLevel < levelNumber - 1
						&& (!GameCore.featureFlags[2]
								|| GameCore.demoGameLimit >= levelNumber
								|| !GameCore.unusedFlagE))
					bestLevel = levelNumber - 1;
				// Record 1 holds bestLevel, the bonus score as two bytes high first, maxLives, and
				// the low byte of savedScore.
				Storage.writeRecord(1, 1, new byte[] { (byte) bestLevel,
						(byte) (Controls.lastBonusScore >> 8),
						(byte) Controls.lastBonusScore, (byte) maxLives,
						(byte) savedScore });
			}

			if (SoftKeys.isHeld(512)) {
				showingTitle = true;
				runScene(105);
			}
		}

		int sceneId = 0;
		int screen = GameFlow.screenId;

		// A panel closed on an earlier frame: a queued message is shown now, otherwise the dialog
		// is cleared.
		if (panelFlags[2]) {
			if (pendingMessage > 0) {
				showMessage(pendingMessage);
				pendingMessage = 0;
			} else {
				Dialog.ready = false;
				messageShowing = false;
				messageId = 0;
			}
			panelFlags[2] = false;
		}

		// Pause trigger
		if (pauseRequested && !dying && !showingTitle) {
			refreshViewState(101);
			SoftKeys.savedState = SoftKeys.activeKeys;
			Dialog.paintEnabled = true;
			redrawNeeded = true;
			Sound.pauseTrack();
			panelFlags[0] = false;
			panelFlags[1] = false;
			panelFlags[2] = true;
			if (scriptState != 1)
				scriptIndex--;
			return 29;
		}

		// Timed panel: wait for timer or key press
		if (panelFlags[0] && !dying) {
			if (SoftKeys.heldKeys != 0 || Timers.tick(0, delta)) {
				if ((sceneId = currentScene) == 28 || sceneId == 18)
					restarting = true;
				titleText = null;
				panelFlags[0] = false;
				panelFlags[1] = false;
				panelFlags[2] = true;
			}
			return sceneId;
		}

		// This panel closes only on the confirm mask 0x1000000, and the pause key still works
		// while it is open.
		if (panelFlags[1] && !dying) {
			if ((SoftKeys.heldKeys & 0x1000000) != 0) {
				if ((sceneId = currentScene) == 28 || sceneId == 18)
					restarting = true;
				titleText = null;
				panelFlags[0] = false;
				panelFlags[1] = false;
				panelFlags[2] = true;
			}
			if (SoftKeys.isHeld(2097152)) {
				refreshViewState(101);
				SoftKeys.savedState = SoftKeys.activeKeys;
				sceneId = 29;
				redrawNeeded = true;
				Sound.pauseTrack();
				panelFlags[0] = false;
				panelFlags[1] = false;
				panelFlags[2] = true;
				if (scriptState != 1)
					scriptIndex--;
			}
			return sceneId;
		}

		switch (screen) {
		case 101: {
			boolean exitHeld = SoftKeys.isHeld(2097152);
			boolean confirmHeld = SoftKeys.isHeld(16777216);
			boolean retryHeld = SoftKeys.isHeld(4194304);

			// On the game-over message, exit returns to the menu with its logo loaded, and retry
			// frees the level, restores the saved score and lives and starts loading again.
			if (showingMessage) {
				if (exitHeld) {
					restarting = true;
					titleText = null;
					panelFlags[0] = false;
					panelFlags[1] = false;
					panelFlags[2] = true;
					if (GameFlow.logoSprite == null)
						GameFlow.logoSprite = new PackedImage(ResourceLoader.loadResource(570753743));
					SoftKeys.savedState = SoftKeys.activeKeys;
					Sound.playTrack(184550086, false);
					return 18;
				}
				if (retryHeld) {
					resetLevel();
					titleText = null;
					panelFlags[0] = false;
					panelFlags[1] = false;
					panelFlags[2] = true;
					levelStartScore = savedScore;
					maxLives = savedMaxLives;
					parseLevelData(levelNumber);
					runScene(100);
					GameFlow.selectLevel(levelNumber);
					return 27;
				}
				break;
			}

			// On the ending screen, confirm leaves for screen 46.
			if (showingTitle) {
				if (confirmHeld) {
					titleText = null;
					panelFlags[0] = false;
					panelFlags[1] = false;
					panelFlags[2] = true;
					if (GameFlow.logoSprite == null)
						GameFlow.logoSprite = new PackedImage(ResourceLoader.loadResource(570753743));
					SoftKeys.savedState = SoftKeys.activeKeys;
					return 46;
				}
				break;
			}

			// Gameplay runs when neither the exit key nor a pause request is present, or while
			// dying; otherwise the else-path below pauses.
			if (!exitHeld && !pauseRequested || dying) {
				// The clock runs only in free play; the HUD switches to frame 3 after 90%, so a
				// 120000 ms limit warns at 108000 ms and ends the game after 120000.
				if (Controls.timerMode == 2 || Controls.timerMode == 3) {
					if (scriptState == 0 && !spawnActive && !collecting)
						elapsedTime += delta;
					if (hud.frameIndex != 3 && elapsedTime > Controls.timeLimit * 90 / 100)
						hud.setFrameWithFlags(3, true, 0);
					if (elapsedTime > Controls.timeLimit) {
						Controls.timerMode = 0;
						gameOver();
					}
				}

				// Run the next pending trigger script once the opponent is past half way
				if (targetCount > 0 && opponentProgress > Controls.timeLimit >> 1 && scriptState == 0) {
					for (int n = 0; n < textTriggers.length; n++) {
						if (textTriggers[n] != null) {
							loadScript(textTriggers[n]);
							textTriggers[n] = null;
							break;
						}
					}
					scriptState = 2;
					targetCount = 0;
				}

				// The hero's platform flag is cleared before the units update each frame.
				if (player != null)
					player.onPlatform = false;
				else if (companion != null)
					companion.onPlatform = false;

				// The loop stops at the first empty slot; units of animTypes 5, 3, 27 and 30
				// update even when off screen.
				for (int n = 0; n < unitActors.length && unitActors[n] != null; n++) {
					if (unitActors[n].isOnScreen() || unitActors[n].animType == 5
							|| unitActors[n].animType == 3 || unitActors[n].animType == 27
							|| unitActors[n].animType == 30)
						unitActors[n].update(delta);
				}

				// Only a few animated middle-layer kinds are advanced here, and only while on
				// screen.
				for (int n = 0; n < actors.length; n++) {
					Sprite sprite;
					if ((sprite = actors[n]) != null
							&& (sprite.animType == 16 && sprite.frameIndex == 2
									|| sprite.animType == 38 || sprite.animType == 40
									|| sprite.animType == 41 || sprite.animType == 11)
							&& sprite.isOnScreen())
						sprite.advance(delta);
				}

				for (int n = 0; n < frontActors.length; n++) {
					Sprite sprite;
					if ((sprite = frontActors[n]) != null && sprite.animType == 39
							&& sprite.isOnScreen())
						sprite.advance(delta);
				}

				// During free play everything moves; while a script runs only the hero's animation
				// and the cursor advance.
				if (scriptState == 0) {
					if (player != null && player.active)
						player.update(delta);
					else if (companion != null && companion.active)
						companion.update(delta);

					if (cursorActor != null && Controls.cursorActive)
						cursorActor.update(delta);

					// The camera follows the focus actor unless auto-scrolling; during the enemy
					// game only its x follows.
					if (!aiming && !secondAiming) {
						int focusX = focusActor.posX - viewWidth / 2;
						int focusY = focusActor.posY - viewHeight / 2;
						int dx = focusX - cameraX;
						int dy = focusY - cameraY;
						if (spawnActive)
							dy = 0;
						moveCamera(dx, dy);
					}

					if (thrownObject != null && thrownObject.active)
						thrownObject.update(delta);

					// Enemies walking along the path
					if (elapsedTicks >= 0L && spawnActive && enemies != null) {
						elapsedTicks += delta;
						for (int n = 0; n < enemies.length; n++) {
							if (enemies[n] != null) {
								Unit enemy = enemies[n];
								if (enemy.visible)
									enemy.tick(delta);
								moveEnemy: {
									if (!enemy.visible) {
										// Hidden enemies appear one by one as the clock passes n *
										// spawnInterval.
										if (elapsedTicks > n * spawnInterval)
											enemy.visible = true;
									} else if (enemy.frameIndex == 7) {
										if (enemy.blinkTimer <= 0)
											enemy.active = false;
									} else {
										int point;
										// Pairs are stored flat, so waypoint k starts at 2k; past
										// the end, the last pair is used.
										if ((point = pathProgress[n] << 1) >= pathPoints.length)
											point = pathPoints.length - 2;
										// findPath takes row, column, goal row and goal column;
										// the path stores cells as row then column, and entries 0
										// and 1 are the next cell to reach.
										if (enemy.path == null)
											enemy.path = Controls.findPath(enemy.posY / 24,
													enemy.posX / 24, pathPoints[point + 1],
													pathPoints[point], true);
										// Standing on the current waypoint moves on to the next;
										// passing the last one loses the level.
										if (enemy.posX / 24 == pathPoints[point]
												&& enemy.posY / 24 == pathPoints[point + 1]) {
											pathProgress[n]++;
											if (pathProgress[n] << 1 >= pathPoints.length) {
												gameOver();
												spawnActive = false;
												Controls.cursorActive = false;
												break moveEnemy;
											}
											int next;
											if ((next = pathProgress[n] << 1) >= pathPoints.length)
												next = pathPoints.length - 2;
											enemy.path = Controls.findPath(enemy.posY / 24,
													enemy.posX / 24, pathPoints[next + 1],
													pathPoints[next], true);
										} else if (enemy.posX / 24 == enemy.path[1]
												&& enemy.posY / 24 == enemy.path[0]) {
											for (int k = 0; k < enemy.path.length - 2; k++)
												enemy.path[k] = enemy.path[k + 2];
										}
										if (enemy.path != null && enemy.path.length > 1) {
											int steps;
											// Pixels to move this frame, at least one; with
											// speedDivisor 50 and delta 120 the enemy moves 2
											// pixels.
											if ((steps = delta / speedDivisor) == 0)
												steps = 1;
											for (int step = 0; step < steps; step++) {
												int goalX = enemy.path[1] * 24 + 12;
												int goalY = enemy.path[0] * 24 + 12;
												int curX = enemy.posX;
												int curY = enemy.posY;
												// The animation follows the larger axis: 12 moving
												// down, 19 moving up, and 3 sideways with flip 2 for
												// left.
												if (Math.abs(goalY - curY) >= Math.abs(goalX - curX)) {
													if (goalY > curY && enemy.frameIndex != 12)
														enemy.setFrameWithFlags(12, true, 0);
													else if (goalY <= curY && enemy.frameIndex != 19)
														enemy.setFrameWithFlags(19, true, 0);
												} else if (goalX > curX
														&& (enemy.frameIndex != 3 || enemy.flipFlags != 0)) {
													enemy.setFrameWithFlags(3, true, 0);
												} else if (goalX <= curX
														&& (enemy.frameIndex != 3 || enemy.flipFlags != 2)) {
													enemy.setFrameWithFlags(3, true, 2);
												}
												// Each step moves one pixel on each axis toward the
												// centre of the next path cell.
												if (goalY != curY) {
													if (goalY < curY)
														enemy.posY--;
													else
														enemy.posY++;
												}
												if (goalX != curX) {
													if (goalX < curX)
														enemy.posX--;
													else
														enemy.posX++;
												}
											}
										}
									}
								}
								// A thrown object in frame 4 whose attack box hits an enemy that
								// is not yet caught starts that enemy's blink and counts a catch.
								if (thrownObject.active && thrownObject.frameIndex == 4
										&& enemy.hitTest(thrownObject.posX + thrownObject.attackOffsetX,
												thrownObject.posY + thrownObject.attackOffsetY,
												thrownObject.attackWidth, thrownObject.attackHeight) >= 0
										&& enemy.frameIndex != 7) {
									enemy.blinkTimer = 16;
									enemy.setFrameWithFlags(7, true, enemy.flipFlags);
									caughtCount++;
									hud.setFrameWithFlags(1, false, 0);
								}
							}
						}
					}

					// Carried items following the character's trail
					if (collecting) {
						boolean finished = false;
						Sprite carrier;
						if (player != null) {
							carrier = player;
							// The carrier is forced into state 1 unless it is already in one of
							// the listed states.
							if (player.state != 3 && player.state != 6 && player.state != 12)
								player.state = 1;
						} else {
							carrier = companion;
							if (companion.state != 3 && companion.state != 6 && companion.state != 9)
								companion.state = 1;
						}
						itemTimer += delta;
						// The clock advances here as well; a new trail point is recorded only when
						// the carrier has moved and elapsedTicks / 2 has caught up with trailStep.
						if ((elapsedTicks += delta) / 2L >= trailStep
								&& (trailPoints[0][0] != carrier.posX || trailPoints[0][1] != carrier.posY)) {
							for (int n = trailPoints.length - 1; n > 0; n--) {
								trailPoints[n][0] = trailPoints[n - 1][0];
								trailPoints[n][1] = trailPoints[n - 1][1];
							}
							trailPoints[0][0] = carrier.posX;
							trailPoints[0][1] = carrier.posY;
							trailStep++;
						}
						// After itemSpawnDelay a new loose item is appended to actors; the item
						// timer then counts its lifetime.
						if (currentItem == null && itemTimer >= itemSpawnDelay) {
							currentItem = Controls.createCarried();
							actors[activeActorCount++] = currentItem;
							itemTimer = 0;
						} else if (currentItem != null) {
							currentItem.advance(delta);
							// A finished pickup animation turns the item into type 12 and places
							// it on trail entry 4 * itemCount; after the 1st, 6th, 11th and so on,
							// speed and lifetime drop.
							if (currentItem.frameIndex == 5 && currentItem.isFinished()) {
								currentItem.setType(12, 0);
								currentItem.setFrameWithFlags(5, true, 0);
								itemList[itemCount++] = currentItem;
								currentItem.posX = trailPoints[itemCount << 2][0];
								currentItem.posY = trailPoints[itemCount << 2][1];
								currentItem = null;
								if ((itemCount - 1) % 5 == 0) {
									carrySpeed -= carrySpeedStep;
									itemLifetime -= itemLifetimeStep;
								}
							}
						}
						// Running out of time ends the carry game and the level.
						if (collectTimeLimit != 0 && elapsedTicks > collectTimeLimit) {
							collecting = false;
							finished = true;
							gameOver();
						}
						if (collectTimeLimit != 0 && hud.frameIndex != 3
								&& elapsedTicks > collectTimeLimit * 90 / 100)
							hud.setFrameWithFlags(3, true, 0);
						// Touching any carried item, that is a squared distance under 121 or
						// within 11 pixels, ends the game.
						for (int n = 0; n < itemCount; n++) {
							int dx = carrier.posX - itemList[n].posX;
							int dy = carrier.posY - itemList[n].posY;
							if (dx * dx + dy * dy < 121) {
								collecting = false;
								finished = true;
								gameOver();
								break;
							}
						}
						// Touching the loose item starts its non-looping pickup animation;
						// collection completes when that animation finishes.
						if (currentItem != null
								&& carrier.hitTest(currentItem.posX + currentItem.hitOffsetX,
										currentItem.posY + currentItem.hitOffsetY,
										currentItem.hitWidth, currentItem.hitHeight) >= 0)
							currentItem.setFrameWithFlags(5, false, 0);
						// A full chain wins: the music stops and a success message is queued.
						if (itemCount == itemList.length) {
							collecting = false;
							finished = true;
							playMusic(0);
							showMessage(570360417);
						}
						// An item not picked up in time is removed from the last actors slot,
						// where it was appended.
						if (currentItem != null && itemTimer >= itemLifetime) {
							currentItem = null;
							actors[--activeActorCount] = null;
							itemTimer = 0;
						}
						// The carried items also sit at the top of actors, so each one is popped
						// from there.
						if (finished) {
							for (int n = itemCount - 1; n >= 0; n--) {
								itemList[n] = null;
								actors[--activeActorCount] = null;
							}
							worldBoundsActive = false;
							itemList = null;
							trailPoints = null;
							itemCount = 0;
							spawnTileCount = 0;
							itemTimer = 0;
							trailStep = 0;
						} else if (itemCount > 0) {
							// Item n sits on trail entry 4n + 1 and turns to face its direction of
							// travel.
							for (int n = 1; n <= itemCount; n++) {
								int followX = trailPoints[(n << 2) + 1][0];
								int followY = trailPoints[(n << 2) + 1][1];
								Sprite item;
								if ((item = itemList[n - 1]).posX < followX
										&& (item.frameIndex != 1 || item.flipFlags != 0)) {
									item.facing = 1;
									item.setFrameWithFlags(1, true, 0);
								} else if (item.posX > followX
										&& (item.frameIndex != 1 || item.flipFlags != 2)) {
									item.facing = 3;
									item.setFrameWithFlags(1, true, 2);
								} else if (item.posY < followY && item.frameIndex != 5) {
									item.facing = 2;
									item.setFrameWithFlags(5, true, 0);
								} else if (item.posY > followY && item.frameIndex != 3) {
									item.facing = 0;
									item.setFrameWithFlags(3, true, 0);
								}
								item.posX = followX;
								item.posY = followY;
								item.advance(delta);
							}
						}
					}

					if (aiming)
						moveCamera(delta / aimRange, 0);
					if (secondAiming && !scrollPaused)
						moveCamera(delta / secondAimRange, 0);
					// The HUD sprite animates only while a mini-game or boss fight shows its bar.
					if (spawnActive || collecting || Controls.bossFight) {
						if (spawnActive && hud.isFinished())
							hud.setFrameWithFlags(0, true, 0);
						if (Controls.bossFight && companion != null
								&& (hud.frameIndex != 5 || hud.isFinished()))
							hud.setFrameWithFlags(4, true, 0);
						hud.advance(delta);
					}
					// Screen shake nudges the map by 2 pixels for one frame every 500 ms.
					if (Controls.screenShake) {
						if ((Controls.shakeTicks += delta) > 500) {
							Controls.shakeTicks = 0;
							Controls.shakeOffset = 2;
						} else {
							Controls.shakeOffset = 0;
						}
					} else {
						Controls.shakeOffset = 0;
					}
				} else {
					if (player != null && player.active)
						player.advance(delta);
					else if (companion != null && companion.active)
						companion.advance(delta);
					if (cursorActor != null)
						cursorActor.update(delta);
				}
				Controls.clearParseCache();
				// Units spawned by script update every frame; the loop runs only when the table is
				// not empty, because nextElement would fail on an empty one.
				if (!actorsById.isEmpty()) {
					Enumeration enumeration = actorsById.elements();
					do {
						((Unit) enumeration.nextElement()).update(delta);
					} while (enumeration.hasMoreElements());
				}

				// State 2 runs exactly one script line per frame. The command is the first
				// character minus '0', so commands above 9 use later ASCII characters, for example
				// ':' is 10 and ';' is 11.
				if (scriptState == 2) {
					if (scriptIndex < scriptLines.size() - 1) {
						scriptIndex++;
						String line;
						int command = (line = (String) scriptLines.elementAt(scriptIndex)).charAt(0) - 48;
						blackout = false;
						switch (command) {
						case 1:
							worldBoundsActive = false;
							break;

						case 2: // Limit the camera to an area
							worldBoundsActive = true;
							// Script coordinates are in hundredths of a tile; 250 becomes 250 * 24
							// / 100 = 60 pixels.
							camMinX = Controls.parseInt(line, 1) * 24 / 100;
							camMinY = Controls.parseInt(line, 2) * 24 / 100;
							camMaxX = Controls.parseInt(line, 3) * 24 / 100;
							camMaxY = Controls.parseInt(line, 4) * 24 / 100;
							camMinY = camMinY < 0 ? 0 : camMinY;
							camMinX = camMinX < 0 ? 0 : camMinX;
							camMaxX = camMaxX > mapWidth * 24 ? mapWidth * 24 : camMaxX;
							camMaxY = camMaxY > mapHeight * 24 ? mapHeight * 24 : camMaxY;
							break;

						// Text ids are an offset from a base string id; a panel picture, if any,
						// shifts the text box to its right.
						case 3: { // Show a text message
							messageShowing = true;
							levelStarted = false;
							int stringId = 570360063 + Controls.parseInt(line, 1);
							Dialog.activePanel = Controls.parseInt(line, 2);
							String text = ResourceLoader.getString(stringId);
							Dialog.ready = true;
							Dialog.showWrappedText(text);
							int centerY = GameCore.canvasHeight >>> 1;
							if (Dialog.activePanel > 0) {
								Dialog.layout(
										Dialog.panelImages[Dialog.activePanel - 1].getWidth() + 4,
										centerY,
										GameCore.canvasWidth
												- Dialog.panelImages[Dialog.activePanel - 1].getWidth() - 4,
										0, 161);
							} else {
								Dialog.layout(GameCore.canvasWidth >>> 1, centerY, 0, 0, 432);
							}
							panelFlags[1] = true;
							break;
						}

						case 4:
							gameOver();
							break;

						// Walks the hero to a point: frame and flip are set now, and state 1 moves
						// it each frame until it arrives.
						case 5: { // Walk the character to a point
							Controls.targetX = Controls.parseInt(line, 1) * 24 / 100;
							Controls.targetY = Controls.parseInt(line, 2) * 24 / 100;
							int frame = Controls.parseNextInt(line);
							int flip = Controls.parseInt(line, 4) != 0 ? 2 : 0;
							Controls.moveDivisor = Controls.parseInt(line, 5);
							if (player != null)
								player.setFrameWithFlags(frame, true, flip);
							else if (companion != null)
								companion.setFrameWithFlags(frame, true, flip);
							scriptState = 1;
							break;
						}

						case 10:
							scriptState = 0;
							scriptLines.removeAllElements();
							break;

						// Saves the score and lives, frees the level and starts loading the next
						// one, updating bestLevel and record 1 the same way as the skip combo.
						case 11: // Advance to the next level
							resetLevel();
							levelNumber++;
							if (GameCore.featureFlags[2] && GameCore.demoGameLimit < levelNumber)
								GameCore.unusedFlagE = true;
							savedScore = levelStartScore = score;
							savedMaxLives = maxLives;
							runScene(100);
							GameFlow.selectLevel(levelNumber);
							GameFlow.setState(27);
							if (bestLevel < levelNumber - 1
									&& (!GameCore.featureFlags[2]
											|| GameCore.demoGameLimit >= levelNumber
											|| !GameCore.unusedFlagE))
								bestLevel = levelNumber - 1;
							Storage.writeRecord(1, 1, new byte[] { (byte) bestLevel,
									(byte) (Controls.lastBonusScore >> 8),
									(byte) Controls.lastBonusScore, (byte) maxLives,
									(byte) savedScore });
							break;

						case 12:
							spawnActive = true;
							layoutHud();
							break;

						case 13:
							moveSpeed = Controls.parseInt(line, 1);
							break;

						case 14: // Scroll the camera to a point
							setScrollTarget(Controls.parseInt(line, 1) * 24 / 100,
									Controls.parseInt(line, 2) * 24 / 100);
							scriptState = 1;
							break;

						// Allocates the enemy list for the path game; the enemies are created by
						// command 16.
						case 15:
							spawnCount = Controls.parseInt(line, 1);
							caughtCount = 0;
							pathProgress = new int[spawnCount];
							enemies = new Unit[spawnCount];
							hud.setFrameWithFlags(0, true, 0);
							break;

						// All enemies start hidden at one point and are appended to actors' spare
						// slots.
						case 16: {
							int posX = Controls.parseInt(line, 1) * 24 / 100;
							int posY = Controls.parseInt(line, 2) * 24 / 100;
							for (int n = 0; n < spawnCount; n++) {
								LevelData.loadSection(4, 0);
								enemies[n] = new Unit(4);
								enemies[n].setPosition(posX, posY);
								enemies[n].setFrameWithFlags(0, true, 0);
								enemies[n].facing = 1;
								enemies[n].visible = false;
								actors[activeActorCount++] = enemies[n];
							}
							break;
						}

						// The first number is the count of waypoint pairs; the remaining numbers
						// fill them, and the enemy clock starts.
						case 17:
							pathPoints = new int[Controls.parseInt(line, 1) << 1];
							for (int n = 0; n < pathPoints.length; n++)
								pathPoints[n] = Controls.parseInt(line, n + 2);
							elapsedTicks = 0L;
							break;

						// Given in tenths of a second, so 40 becomes 4000 ms.
						case 18:
							spawnInterval = Controls.parseInt(line, 1) * 100;
							break;

						// Given in pixels per second, so 20 becomes a 50 ms step.
						case 19:
							speedDivisor = 1000 / Controls.parseInt(line, 1);
							break;

						// Spawns a script actor, inactive, and registers it under its id; on wide
						// screens a visible spawn blanks the frame.
						case 22: { // Spawn a scripted actor
							int kind = Controls.parseActor(line);
							int posX = Controls.parseInt(line, 2) * 24 / 100;
							int posY = Controls.parseInt(line, 3) * 24 / 100;
							int actorId = Controls.parseIdAt(line, 4);
							LevelData.loadSection(kind, 0);
							Sprite sprite;
							(sprite = new Unit(kind)).setPosition(posX, posY);
							sprite.setFrameWithFlags(0, true, 0);
							sprite.active = false;
							actorsById.put(new Integer(actorId), sprite);
							actors[activeActorCount++] = sprite;
							if (GameCore.canvasWidth > 320 && sprite.isOnScreen())
								blackout = true;
							break;
						}

						// Animates a script actor; a non-looping animation makes the script wait
						// until it finishes.
						case 23: { // Animate a scripted actor
							int frame = Controls.parseNextInt(line);
							int flip = Controls.parseInt(line, 2) != 0 ? 2 : 0;
							boolean loop = Controls.parseFlag(line, 3);
							int actorId = Controls.parseIdAt(line, 4);
							Sprite sprite;
							(sprite = (Unit) actorsById.get(new Integer(actorId))).setFrameWithFlags(frame, loop, flip);
							sprite.active = true;
							if (!loop)
								scriptState = 1;
							break;
						}

						// Moves several script actors at once; per actor the line holds id, x, y
						// and speed at fields 4n+2 to 4n+5, and a speed of 0 becomes 1.
						case 24: // Move scripted actors to points
							Controls.pathX = new int[Controls.pathCount = Controls.parseInt(line, 1)];
							Controls.pathY = new int[Controls.pathCount];
							Controls.pathSpeed = new int[Controls.pathCount];
							for (int n = 0; n < Controls.pathCount; n++) {
								Controls.pathX[n] = Controls.parseInt(line, (n << 2) + 3) * 24 / 100;
								Controls.pathY[n] = Controls.parseInt(line, (n << 2) + 4) * 24 / 100;
								Controls.pathSpeed[n] = Controls.parseInt(line, (n << 2) + 5);
								if (Controls.pathSpeed[n] == 0)
									Controls.pathSpeed[n] = 1;
							}
							scriptState = 1;
							break;

						// Removes a script actor and shifts the later actors down to keep actors
						// contiguous.
						case 26: {
							int actorId = Controls.parseIdAt(line, 1);
							Sprite sprite = (Sprite) actorsById.remove(new Integer(actorId));
							if (GameCore.canvasWidth > 320
									&& sprite.isOnScreen())
								blackout = true;
							int slot = 0;
							while (actors[slot] != sprite)
								slot++;
							for (; slot < activeActorCount - 1; slot++)
								actors[slot] = actors[slot + 1];
							actors[activeActorCount - 1] = null;
							activeActorCount--;
							break;
						}

						// Starts the carry game; spawn cells are taken from inside the camera
						// bounds set by command 2.
						case 27: { // Start the carrying game
							trailPoints = new int[((itemList = new Unit[Controls.parseInt(line, 1)]).length << 2) + 1][2];
							collectTimeLimit = Controls.parseInt(line, 2);
							carrySpeed = Controls.parseInt(line, 3);
							carrySpeedStep = Controls.parseInt(line, 4);
							itemLifetime = Controls.parseInt(line, 5);
							itemLifetimeStep = Controls.parseInt(line, 6);
							itemSpawnDelay = Controls.parseInt(line, 7);
							collecting = true;
							elapsedTicks = 0L;
							spawnTileCount = 0;
							int firstRow = camMinY / 24;
							int lastRow = Math.min(camMaxY / 24, mapHeight - 1);
							int firstCol = camMinX / 24;
							int lastCol = Math.min(camMaxX / 24, mapWidth - 1);
							for (int row = firstRow; row <= lastRow; row++) {
								for (int col = firstCol; col <= lastCol; col++) {
									if ((tileAt(col, row) & 0xf0) == 96) {
										spawnTiles[spawnTileCount][0] = row;
										spawnTiles[spawnTileCount++][1] = col;
									}
								}
							}
							LevelData.loadSection(13, 0);
							LevelData.loadSection(12, 0);
							layoutHud();
							hud.setFrameWithFlags(2, true, 0);
							break;
						}

						// Sets the hero's frame, flip and state directly.
						case 28: {
							int frame = Controls.parseNextInt(line);
							int flip = Controls.parseInt(line, 2) != 0 ? 2 : 0;
							int state = Controls.parseInt(line, 3);
							if (player != null) {
								player.setFrameWithFlags(frame, true, flip);
								player.state = state;
								break;
							}
							if (companion != null) {
								companion.setFrameWithFlags(frame, true, flip);
								companion.state = state;
							}
							break;
						}

						// Hands a script actor over to normal AI by moving it into the first free
						// unitActors slot.
						case 29: {
							int actorId = Controls.parseIdAt(line, 1);
							Unit unit = (Unit) actorsById.remove(new Integer(actorId));
							for (int n = 0; n < unitActors.length; n++) {
								if (unitActors[n] == null) {
									unitActors[n] = unit;
									break;
								}
							}
							break;
						}

						case 32:
							aiming = true;
							aimRange = Controls.parseInt(line, 1);
							if (player != null) {
								player.setFrameWithFlags(22, true, 0);
								player.state = 7;
							}
							break;

						// Either makes an actor the camera focus at once, or slides the camera to
						// it and makes it the focus on arrival.
						case 33: {
							int actorId = Controls.parseIdAt(line, 1);
							boolean follow = Controls.parseFlag(line, 2);
							Sprite sprite = actorNamed(actorId);
							if (follow) {
								focusActor = sprite;
								break;
							}
							setScrollTarget(sprite.posX, sprite.posY);
							scriptState = 1;
							break;
						}

						case 34:
							aiming = false;
							if (player != null) {
								player.setFrameWithFlags(1, true, 0);
								player.state = 0;
							}
							break;

						case 35:
							blackout = true;
							break;

						case 36:
							blackout = false;
							break;

						case 37:
							secondAiming = true;
							secondAimRange = Controls.parseInt(line, 1);
							if (companion != null) {
								companion.setFrameWithFlags(22, true, 0);
								companion.state = 11;
							}
							break;

						// Stops the hero, then skips forward to the next line equal to "8" unless
						// progress has reached the limit. The index stops on the "8" line itself,
						// so the line after it runs next frame.
						case 39: // Skip to the next "8" line unless progress is complete
							if (companion != null) {
								companion.velX = 0;
								companion.velY = 0;
							} else {
								player.velocityX = 0;
								player.velocityY = 0;
							}
							if (progressCount < Controls.timeLimit) {
								for (int n = scriptIndex; n < scriptLines.size()
										&& ((String) scriptLines.elementAt(n)).compareTo("8") != 0; n++)
									scriptIndex++;
							}
							break;

						// Allocates race targets; command 41 fills them in order and ignores any
						// extra.
						case 40:
							targetX = new int[targetCount = Controls.parseInt(line, 1)];
							targetY = new int[targetCount];
							targetAction = new int[targetCount];
							targetSpeed = new int[targetCount];
							break;

						case 41:
							if (targetIndex < targetX.length) {
								targetX[targetIndex] = Controls.parseInt(line, 1);
								targetY[targetIndex] = Controls.parseInt(line, 2);
								targetAction[targetIndex] = Controls.parseNextInt(line);
								targetSpeed[targetIndex] = Controls.parseInt(line, 4);
								targetIndex++;
							}
							break;

						// Commands 42 and 43 skip to the next "8" line unless the player's or the
						// opponent's progress is above half the limit.
						case 42:
							if (progressCount <= Controls.timeLimit / 2) {
								for (int n = scriptIndex; n < scriptLines.size()
										&& ((String) scriptLines.elementAt(n)).compareTo("8") != 0; n++)
									scriptIndex++;
							}
							break;

						case 43:
							if (opponentProgress <= Controls.timeLimit / 2) {
								for (int n = scriptIndex; n < scriptLines.size()
										&& ((String) scriptLines.elementAt(n)).compareTo("8") != 0; n++)
									scriptIndex++;
							}
							break;

						case 44: { // Random branch
							int percent = Controls.parseInt(line, 1);
							if ((Controls.random.nextInt() >>> 1) % 100 >= percent) {
								for (int n = scriptIndex; n < scriptLines.size(); n++) {
									String next = (String) scriptLines.elementAt(n);
									if (next.compareTo("8") == 0)
										break;
									scriptIndex++;
								}
							}
							break;
						}

						// Ends the script and shows the ending scene after saving score and lives.
						case 45:
							savedScore = score;
							savedMaxLives = maxLives;
							scriptState = 0;
							scriptLines.removeAllElements();
							scriptIndex = -1;
							runScene(105);
							break;

						case 46: {
							int track;
							if ((track = Controls.parseInt(line, 1)) == 1) {
								playMusic(184549718);
								break;
							}
							if (track == 2) {
								playMusic(184550042);
								break;
							}
							if (track == 3) {
								playMusic(184549753);
								break;
							}
							if (track == 4) {
								playMusic(184549828);
								break;
							}
							if (track == 5) {
								playMusic(0);
								break;
							}
							if (track == 6) {
								playMusic(0);
								break;
							}
							if (track == 7) {
								playMusic(0);
								break;
							}
							if (track == 8)
								playMusic(0);
							break;
						}

						// Shows the start banner for 3 seconds on timer 0.
						case 47: {
							Dialog.activePanel = 0;
							Dialog.ready = true;
							levelStarted = true;
							Dialog.showPlainText(ResourceLoader.getString(570360065));
							int quarterY = GameCore.canvasHeight >>> 2;
							Dialog.layout(GameCore.canvasWidth >>> 1, quarterY, 0, 0, 432);
							panelFlags[0] = true;
							Timers.start(0, 3000);
							SoftKeys.updateLabels(1);
							break;
						}

						default:
							break;
						}
					} else {
						scriptState = 0;
						scriptLines.removeAllElements();
						blackout = false;
					}
				} else if (scriptState == 1) {
					String line;
					int command;
					if ((command = (line = (String) scriptLines.elementAt(scriptIndex)).charAt(0) - 48) == 14) {
						boolean doneX = slideCameraX(Controls.scrollTargetX);
						boolean doneY = slideCameraY(Controls.scrollTargetY);
						if (doneX && doneY)
							scriptState = 2;
					} else if (command == 33) {
						int actorId = Controls.parseIdAt(line, 1);
						Unit target = actorNamed(actorId);
						boolean doneX = slideCameraX(Controls.scrollTargetX);
						boolean doneY = slideCameraY(Controls.scrollTargetY);
						if (doneX && doneY) {
							focusActor = target;
							scriptState = 2;
						}
					} else if (command == 23) {
						int actorId = Controls.parseIdAt(line, 4);
						if (((Unit) actorsById.get(new Integer(actorId))).isFinished())
							scriptState = 2;
					} else if (command == 24) {
						boolean arrived = true;
						for (int n = 0; n < Controls.pathCount; n++) {
							int actorId = Controls.parseIdAt(line, (n << 2) + 2);
							Sprite sprite;
							if ((sprite = (Unit) actorsById.get(new Integer(actorId))).posX > Controls.pathX[n])
								sprite.posX -= Controls.pathSpeed[n];
							else if (sprite.posX < Controls.pathX[n])
								sprite.posX += Controls.pathSpeed[n];
							if (sprite.posY > Controls.pathY[n])
								sprite.posY -= Controls.pathSpeed[n];
							else if (sprite.posY < Controls.pathY[n])
								sprite.posY += Controls.pathSpeed[n];
							// An actor is treated as arrived within half its speed, rounded up,
							// then snapped; with speed 3 the tolerance is 2 pixels.
							if (sprite.posX >= Controls.pathX[n] - (Controls.pathSpeed[n] + 1) / 2
									&& sprite.posX <= Controls.pathX[n] + (Controls.pathSpeed[n] + 1) / 2
									&& sprite.posY >= Controls.pathY[n] - (Controls.pathSpeed[n] + 1) / 2
									&& sprite.posY <= Controls.pathY[n] + (Controls.pathSpeed[n] + 1) / 2) {
								sprite.posX = Controls.pathX[n];
								sprite.posY = Controls.pathY[n];
							} else {
								arrived = false;
							}
						}
						if (arrived)
							scriptState = 2;
					} else if (command == 5) {
						Sprite mover;
						if (player != null)
							mover = player;
						else
							mover = companion;
						int dx = Controls.targetX - mover.posX;
						int dy = Controls.targetY - mover.posY;
						if (dx == 0 && dy == 0) {
							scriptState = 2;
						} else {
							// The step is delta / moveDivisor per axis; when the remaining
							// distance is smaller, the hero snaps to the target and the camera
							// follows by the same amount.
							int stepX = 0;
							int stepY = 0;
							if (dx > 0)
								stepX = delta / Controls.moveDivisor;
							else if (dx < 0)
								stepX = -delta / Controls.moveDivisor;
							if (dy > 0)
								stepY = delta / Controls.moveDivisor;
							else if (dy < 0)
								stepY = -delta / Controls.moveDivisor;
							if (Math.abs(dx) > Math.abs(stepX)) {
								mover.posX += stepX;
							} else {
								mover.posX = Controls.targetX;
								stepX = dx;
							}
							if (Math.abs(dy) > Math.abs(stepY)) {
								mover.posY += stepY;
							} else {
								mover.posY = Controls.targetY;
								stepY = dy;
							}
							if (player != null)
								player.lastPosY = player.posY;
							moveCamera(stepX, stepY);
							mover.advance(delta);
						}
					}
				}
				sceneId = 0;
				break;
			}

			// Pause: the screen state is pushed, keys are saved and the music stops.
			refreshViewState(101);
			SoftKeys.savedState = SoftKeys.activeKeys;
			sceneId = 29;
			redrawNeeded = true;
			Sound.pauseTrack();
			break;
		}
		default:
			break;
		}
		return sceneId;
	}

	/**
	 * Pushes a game-flow state recorded as screen 101, then restores the real screen id.
	 */
	private static void refreshViewState(int i) {
		int j = GameFlow.screenId;
		GameFlow.screenId = 101;
		GameFlow.pushState();
		GameFlow.screenId = j;
	}

	/**
	 * Draws one frame. While dying, only the hero on black is drawn; on the ending screen, only
	 * the title art. Otherwise tiles, back actors, shadows, depth-sorted actors, front actors,
	 * overlays, HUD and bars are drawn, in that order.
	 */
	public static void paintGame(Graphics g1) {
		if (dying) {
			ClipStack.fillScreen(g1, 0);
			if (player != null) {
				player.draw(g1);
				return;
			}
			if (companion != null) {
				companion.draw(g1);
				return;
			}
		} else if (showingTitle) {
			ClipStack.fillScreen(g1, 0);
			if (titleArt != null) {
				titleArt.drawRegionTransformed(g1, GameCore.canvasWidth >> 1,
						(GameCore.canvasHeight << 1) / 5, 3, 0);
				return;
			}
		} else {
			g1.setClip(0, 35, viewWidth, viewHeight);
			int firstCol = cameraX / 24;
			int firstRow = cameraY / 24;
			// Music starts on the first frame after loading, from the track picked by the tileset.
			if (musicPending) {
				musicPending = false;
				if (musicTrack == 1)
					playMusic(184549718);
				else if (musicTrack == 2)
					playMusic(184550042);
				else if (musicTrack == 3)
					playMusic(184549753);
				else if (musicTrack == 4)
					playMusic(184549828);
			}
			// Draw the visible tiles
			for (int col = firstCol; col < firstCol + viewTilesX; col++) {
				for (int row = firstRow; row < firstRow + viewTilesY; row++) {
					if (col < mapWidth && row < mapHeight && col >= 0 && row >= 0) {
						int tileRow = row;
						int tileCol = col;
						int section = 0;
						if (sectionLevels != null) {
							if (verticalLayout) {
								section = 0;
								while (true) {
									if (section >= sectionLevels.length)
										break;
									if ((tileRow -= sectionSizes[section][0]) < 0) {
										tileRow += sectionSizes[section][0];
										break;
									}
									section++;
								}
							} else {
								for (section = 0; section < sectionLevels.length; section++) {
									if ((tileCol -= sectionSizes[section][1]) < 0) {
										tileCol += sectionSizes[section][1];
										break;
									}
								}
							}
						}
						if (tileIds[section][tileRow][tileCol] != 0)
							tileImages[tileIds[section][tileRow][tileCol] - 1].drawTransformed(g1,
									-cameraX + col * 24,
									-cameraY + row * 24 + 35 + Controls.shakeOffset,
									tileFlags[section][tileRow][tileCol] & 2);
						if (tileIds2[section] != null && tileIds2[section][tileRow][tileCol] != 0)
							tileImages[tileIds2[section][tileRow][tileCol] - 1].drawTransformed(g1,
									-cameraX + col * 24,
									-cameraY + row * 24 + 35 + Controls.shakeOffset,
									tileFlags2[section][tileRow][tileCol] & 2);
					}
				}
			}

			g1.setClip(0, 35, viewWidth, viewHeight);
			for (int n = 0; n < backActorCount; n++)
				backActors[n].drawIfVisible(g1, -cameraX, -cameraY);

			// Shadows of front actors of kind 6
			for (int n = 0; n < frontActorCount; n++) {
				if (frontActors[n].animType == 6) {
					int tileX = frontActors[n].posX / 24;
					int tileY = (frontActors[n].lastPosY + 40) / 24;
					if (getTileHeight(tileX, tileY + 2) == 0)
						shadow.drawFrame(g1, frontActors[n].posX - cameraX,
								frontActors[n].lastPosY - cameraY + 35 + 48 + 40, 0);
					else if (getTileHeight(tileX, tileY + 1) == 1)
						shadow.drawFrame(g1, frontActors[n].posX - cameraX,
								frontActors[n].lastPosY - cameraY + 35 + 24 + 40, 0);
					else if (getTileHeight(tileX, tileY) == 2)
						shadow.drawFrame(g1, frontActors[n].posX - cameraX,
								frontActors[n].lastPosY - cameraY + 35 + 40, 0);
				}
			}

			// Player shadow while aiming
			if (aiming && player != null) {
				int tileX = player.posX / 24;
				int shadowY = player.lastPosY;
				if (player.state == 7)
					shadowY = player.posY;
				int tileY;
				if ((tileY = (shadowY + 40) / 24) + 2 < mapHeight) {
					if (getTileHeight(tileX, tileY + 2) == 0)
						shadow.drawFrame(g1, player.posX - cameraX, shadowY
								- cameraY + 35 + 48 + 40, 0);
					else if (getTileHeight(tileX, tileY + 1) == 1)
						shadow.drawFrame(g1, player.posX - cameraX, shadowY
								- cameraY + 35 + 24 + 40, 0);
					else if (getTileHeight(tileX, tileY) == 2)
						shadow.drawFrame(g1, player.posX - cameraX, shadowY
								- cameraY + 35 + 40, 0);
				}
			}

			// Indexes are reset and depth-sorted every frame because actors move.
			for (int n = 0; n < drawOrder.length; n++)
				drawOrder[n] = n;

			Controls.sortByDepth(drawOrder, activeActorCount - 1);
			for (int n = 0; n < activeActorCount; n++) {
				int index = drawOrder[n];
				// While aiming, hero type 3 is skipped here and drawn on top later; animType 5
				// draws only when visible or during a script.
				if ((!aiming || actors[index].animType != 3)
						&& (actors[index].animType != 5 || scriptState > 0 || actors[index].visible))
					actors[index].drawIfVisible(g1, -cameraX, -cameraY);
			}

			for (int n = 0; n < frontActorCount; n++)
				frontActors[n].drawIfVisible(g1, -cameraX, -cameraY);

			if (aiming && player != null)
				player.drawIfVisible(g1, -cameraX, -cameraY);
			if (thrownObject != null && thrownObject.active)
				thrownObject.drawIfVisible(g1, -cameraX, -cameraY);
			if (Controls.cursorActive) {
				int lift = 0;
				if (cursorActor.frameIndex != 11)
					lift = 60;
				if (companion != null)
					cursorActor.drawIfVisible(g1, companion.posX - cameraX,
							companion.posY - cameraY - lift);
				else
					cursorActor.drawIfVisible(g1, player.posX - cameraX,
							player.posY - cameraY - lift);
			}

			// Blackout covers everything, and the HUD must then be fully redrawn.
			if (blackout) {
				g1.setColor(0);
				g1.fillRect(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
				redrawNeeded = true;
			}

			g1.setClip(0, 35, viewWidth, viewHeight);
			hudBackground.draw(g1, 0, 0);
			statusBar.draw(g1, 0, 0);
			if (redrawNeeded) {
				redrawNeeded = false;
				ClipStack.resetClip(g1);
				hudBackground.draw(g1, 0, 0);
				clockIcon.draw(g1, GameCore.canvasWidth - clockIcon.getWidth() - 2,
						35 - clockIcon.getHeight() >> 1);

				// Draw heart icons
				int halfHeart = heartEmpty.getWidth() >> 1;
				statusBar.draw(g1, 0, 0);
				int heartX = statusBar.getWidth() + halfHeart;
				int heartY = 35 - heartEmpty.getHeight() >> 1;
				int heartStep = heartFull.getWidth() - 1;
				for (int n = 0; n < maxLives + 1 >> 1; n++)
					heartEmpty.draw(g1, heartX + n * heartStep, heartY);

				for (int n = 0; n < lives >> 1; n++)
					heartFull.draw(g1, heartX + n * heartStep, heartY);

				if ((lives & 1) != 0) {
					g1.setClip(heartX + (lives >> 1) * heartStep, heartY, halfHeart,
							heartFull.getHeight());
					heartFull.draw(g1, heartX + (lives >> 1) * heartStep, heartY);
					g1.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
				}

				// Draw timer icon
				timerIcon.draw(g1, GameCore.canvasWidth - clockIcon.getWidth() - 2
						+ clockIcon.getWidth() / 15, 35 - timerIcon.getHeight() >> 1);
				if (pickupFlash > 0) {
					if (--pickupFlash >= 2)
						timerBlinkIcon.draw(g1, GameCore.canvasWidth - clockIcon.getWidth()
								- 2 + clockIcon.getWidth() / 15,
								35 - timerBlinkIcon.getHeight() >> 1);
					else
						timerHitIcon.draw(g1, GameCore.canvasWidth - clockIcon.getWidth()
								- 2 + clockIcon.getWidth() / 15,
								35 - timerHitIcon.getHeight() >> 1);
					redrawNeeded = true;
				}

				// The tens digit is skipped below 10, so a score of 7 reads "7/100" and 42 reads
				// "42/100".
				digitBuffer[0] = (char) (score / 10 + 48);
				digitBuffer[1] = (char) (score % 10 + 48);

				int firstDigit = 1;
				if (score / 10 > 0)
					firstDigit = 0;
				// Draw score
				fontGold.drawCharsClipped(g1, digitBuffer, firstDigit,
						digitBuffer.length - firstDigit,
						GameCore.canvasWidth - clockIcon.getWidth() / 15 - 2,
						35 - fontGold.getHeight() >> 1, 0, 0, GameCore.canvasWidth,
						GameCore.canvasHeight, 24);
			}

			// Timer bars
			if (Controls.timerMode == 2) {
				drawBar(g1, hud.posX + hudOffsetX, hud.posY + hudOffsetY, 20);
				barFillDraw = barFillWidth * (Controls.timeLimit - elapsedTime) / Controls.timeLimit;
				drawBarFill(g1, barFillDraw, barFillHeight,
						hud.posX + hudOffsetX + (barFrameWidth - barFillWidth) / 2,
						hud.posY + hudOffsetY + (barFrameHeight - barFillHeight) / 2, 20);
				hud.draw(g1);
			} else if (Controls.timerMode == 3 && !collecting) {
				int barX = GameCore.canvasWidth - barFrameWidth >> 1;
				int barY = GameCore.canvasHeight - (GameCore.canvasHeight >> 3);
				drawBar(g1, barX, barY, 20);
				if (elapsedTime >= Controls.timeLimit)
					barFillDraw = barFillWidth;
				else
					barFillDraw = barFillWidth * elapsedTime / Controls.timeLimit;
				int fillX = barX + (barFrameWidth - barFillWidth) / 2;
				int fillY = barY + (barFrameHeight - barFillHeight) / 2;
				drawBarFill(g1, barFillDraw, barFillHeight, fillX, fillY, 20);
				hud.drawFrame(g1, barX - 32, barY + barFrameHeight / 2 - 16, 4);
				hud.drawFrame(g1, barX + barFrameWidth, barY + barFrameHeight / 2 - 16, 7);
			} else if (Controls.timerMode == 1) {
				drawBar(g1, hud.posX + hudOffsetX, hud.posY + hudOffsetY, 20);
				if (progressCount >= Controls.timeLimit)
					barFillDraw = barFillWidth;
				else
					barFillDraw = barFillWidth * progressCount / Controls.timeLimit;
				drawBarFill(g1, barFillDraw, barFillHeight,
						hud.posX + hudOffsetX + (barFrameWidth - barFillWidth) / 2,
						hud.posY + hudOffsetY + (barFrameHeight - barFillHeight) / 2, 20);
				hud.draw(g1);
			} else if (targetX != null && targetX.length > 0) {
				int barX = GameCore.canvasWidth - barFrameWidth >> 1;
				int barY = GameCore.canvasHeight - (GameCore.canvasHeight >> 3);
				drawBar(g1, barX, barY, 20);
				// Race fills are rounded to the nearest pixel by adding half the limit before
				// dividing.
				int ownFill = (progressCount * barFillWidth + Controls.timeLimit / 2)
						/ Controls.timeLimit;
				int fillHeight = barFillHeight;
				int fillX = barX + (barFrameWidth - barFillWidth) / 2;
				int fillY = barY + (barFrameHeight - barFillHeight) / 2;
				drawBarFill(g1, ownFill, fillHeight, fillX, fillY, 20);
				int opponentFill = (opponentProgress * barFillWidth + Controls.timeLimit / 2)
						/ Controls.timeLimit;
				// The opponent's fill grows from the right end of the bar, and the red line marks
				// the middle.
				int opponentStart = barFillWidth - opponentFill;
				int opponentX = barX + opponentStart + (barFrameWidth - barFillWidth) / 2;
				progressBar.drawRegion(g1, opponentStart, opponentFill, fillHeight, opponentX, fillY, 20);
				hud.drawFrame(g1, barX - 32, barY + barFrameHeight / 2 - 16, 10);
				hud.drawFrame(g1, barX + barFrameWidth, barY + barFrameHeight / 2 - 16, 8);
				g1.setColor(0xff0000);
				g1.fillRect(GameCore.canvasWidth / 2 - 1, barY + 1, 1, barFrameHeight - 1);
				resultLabel.draw(g1, GameCore.canvasWidth - resultLabel.getWidth() >> 1,
						barY + barFrameHeight);
			}

			// Countdown, catch counter or energy bar
			if (collecting && collectTimeLimit > 0 || spawnActive && spawnCount > 0
					|| Controls.bossFight && companion != null && barWidth > 0) {
				drawBar(g1, hud.posX + hudOffsetX, hud.posY + hudOffsetY, 20);
				if (collecting) {
					barWidth = (int) (barFillWidth * (collectTimeLimit - elapsedTicks) / collectTimeLimit);
				} else if (spawnActive) {
					// The catch bar grows one pixel per frame toward its share; once every enemy
					// is caught and the bar is full, the game ends and the enemies are popped off
					// actors.
					if (barWidth < barFillWidth * caughtCount / spawnCount)
						barWidth++;
					if (caughtCount == spawnCount
							&& barWidth >= barFillWidth * caughtCount / spawnCount) {
						spawnActive = false;
						Controls.cursorActive = false;
						playMusic(0);
						for (int n = 0; n < spawnCount; n++) {
							actors[activeActorCount - 1] = null;
							activeActorCount--;
						}
						showMessage(570360435);
						if (Controls.timerMode == 1)
							hud.setFrameWithFlags(11, true, 0);
						else if (Controls.timerMode == 2)
							hud.setFrameWithFlags(2, true, 0);
					}
				} else if (Controls.bossFight && barWidth > barFillWidth * energy / maxEnergy) {
					barWidth--;
				}
				drawBarFill(g1, barWidth, barFillHeight,
						hud.posX + hudOffsetX + (barFrameWidth - barFillWidth) / 2,
						hud.posY + hudOffsetY + (barFrameHeight - barFillHeight) / 2, 20);
				hud.draw(g1);
			}
			if (Controls.cheatMode) {
				g1.setColor(0);
				g1.fillRect(0, GameCore.canvasHeight >> 3, 80, 20);
				g1.setColor(0xff0000);
				g1.drawString("Cheat Mode", 10, GameCore.canvasHeight >> 3, 0);
			}
		}
	}

	public static void drawBar(Graphics g, int x, int y, int anchor) {
		barFrame.drawRegionTransformed(g, x, y, anchor, 0);
	}

	/**
	 * Draws only the first width pixels of the fill image, so the bar length shows the value.
	 */
	public static void drawBarFill(Graphics g, int width, int height,
			int x, int y, int anchor) {
		barFill.drawRegion(g, 0, width, height, x, y, anchor);
	}

	/**
	 * Moves the camera up to moveSpeed pixels toward the target one pixel at a time, and returns
	 * true once it arrives; it does not clamp to the map.
	 */
	private static boolean slideCameraY(int targetY) {
		if (cameraY == targetY)
			return true;
		if (cameraY > targetY) {
			for (int i = 0; i < moveSpeed; i++) {
				if (--cameraY <= targetY)
					return true;
			}
		} else if (cameraY < targetY) {
			for (int j = 0; j < moveSpeed; j++) {
				if (++cameraY >= targetY)
					return true;
			}
		}
		return false;
	}

	private static boolean slideCameraX(int targetX) {
		if (cameraX == targetX)
			return true;
		if (cameraX > targetX) {
			for (int i = 0; i < moveSpeed; i++) {
				if (--cameraX <= targetX)
					return true;
			}
		} else if (cameraX < targetX) {
			for (int j = 0; j < moveSpeed; j++) {
				if (++cameraX >= targetX)
					return true;
			}
		}
		return false;
	}

	/**
	 * Converts a tile cell to its section-local cell and returns the flag byte as 0-255, or -1
	 * when the cell is outside every section.
	 */
	private static int tileAt(int x, int y) {
		int sec = 0;
		if (sectionLevels != null) {
			if (verticalLayout) {
				sec = 0;
				while (true) {
					if (sec >= sectionLevels.length)
						break;
					if ((y -= sectionSizes[sec][0]) < 0) {
						y += sectionSizes[sec][0];
						break;
					}
					sec++;
				}
			} else {
				for (sec = 0; sec < sectionLevels.length; sec++) {
					if ((x -= sectionSizes[sec][1]) < 0) {
						x += sectionSizes[sec][1];
						break;
					}
				}
			}
		}
		if (sec < tileFlags.length && y >= 0 && y < tileFlags[sec].length
				&& x < tileFlags[sec][y].length && x >= 0)
			return tileFlags[sec][y][x] & 0xff;
		return -1;
	}

	/**
	 * Takes pixel coordinates and returns flag bits 2-3 only when they are 2 or 3, otherwise 0.
	 */
	public static int getTileKind(int x, int y) {
		int kind;
		if ((kind = tileAt(x / 24, y / 24) >> 2 & 3) != 2 && kind != 3)
			return 0;
		return kind;
	}

	/**
	 * Coordinates are tile cells when tileCoords is true and pixels otherwise; cells off the map
	 * or with flag bit 0 set are not walkable.
	 */
	public static boolean isWalkable(boolean tileCoords, int x, int y) {
		if (tileCoords) {
			int tile = tileAt(x, y);
			if (x < 0 || x >= mapWidth || y < 0 || y >= mapHeight
					|| (tile & 1) != 0)
				return false;
		} else {
			if (x < 0 || x / 24 >= mapWidth || y < 0 || y / 24 >= mapHeight)
				return false;
			if ((tileAt(x / 24, y / 24) & 1) != 0)
				return false;
		}
		return true;
	}

	/**
	 * These checks read the flag high nibble: 3 is a hazard, 4 or 10 is liquid, and 5 is a trap.
	 */
	public static boolean isHazardTile(int col, int row) {
		if (tileAt(col, row) >> 4 == 3)
			return true;
		return false;
	}

	public static boolean isLiquidTile(int col, int row) {
		int tile;
		if ((tile = tileAt(col, row)) >> 4 != 4 && tile >> 4 != 10)
			return false;
		return true;
	}

	public static boolean isTrapTile(int col, int row) {
		if (tileAt(col, row) >> 4 == 5)
			return true;
		return false;
	}

	/**
	 * Ground height 0-2 from the high nibble, with 10 counted as 2 and any other value above 2 as
	 * 0; returns -1 when row + 2 or the column is outside the map.
	 */
	public static int getTileHeight(int col, int row) {
		if (row + 2 < mapHeight && col < mapWidth) {
			int height;
			if ((height = tileAt(col, row) >> 4) == 10)
				height = 2;
			if (height > 2)
				height = 0;
			return height;
		}
		return -1;
	}

	/**
	 * Pixel coordinates; a cell is solid when flag bits 2-3 equal 1.
	 */
	public static boolean isSolidTile(int x, int y) {
		if (x / 24 < mapWidth && y / 24 < mapHeight) {
			if ((tileAt(x / 24, y / 24) >> 2 & 3) == 1)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Starts the script of the first unused rectangle containing the point. Scripts that begin
	 * with command 39 or 42 stay armed so they can run again.
	 */
	public static void checkTextTriggers(int x, int y) {
		for (int n = 0; n < textTriggerCount; n++)
			if (x >= textX[n]
					&& x <= textX[n] + textWidth[n]
					&& y >= textY[n]
					&& y <= textY[n] + textHeight[n]
					&& textTriggers[n] != null
					&& scriptState == 0 && !showingTitle) {
				scriptState = 1;
				loadScript(textTriggers[n]);
				if (textTriggers[n].charAt(0) - 48 != 39
						&& textTriggers[n].charAt(0) - 48 != 42)
					textTriggers[n] = null;
				scriptState = 2;
			}
	}

	/**
	 * A trailing newline flushes the last line. Each line begins at the previous newline, which
	 * trim removes, and blank lines are dropped.
	 */
	private static boolean loadScript(String script) {
		script = (new StringBuffer()).append(script).append('\n').toString();
		int lineStart = 0;
		scriptIndex = -1;
		scriptLines.removeAllElements();
		for (int pos = 0; pos < script.length(); pos++) {
			if (script.charAt(pos) != '\n')
				continue;
			String line = script.substring(lineStart, pos).trim();
			lineStart = pos;
			if (line.length() > 0)
				scriptLines.addElement(line);
		}

		GameCore.requestGc();
		return true;
	}

	/**
	 * Shows a centred message panel that only the confirm key closes.
	 */
	public static void showMessage(int stringId) {
		messageShowing = true;
		messageId = stringId;
		String text = ResourceLoader.getString(stringId);
		Dialog.activePanel = 0;
		Dialog.ready = true;
		Dialog.showWrappedText(text);
		int centerY = GameCore.canvasHeight >>> 1;
		Dialog.layout(GameCore.canvasWidth >>> 1, centerY, 0, 0, 432);
		panelFlags[1] = true;
	}

	/**
	 * Costs one life unless in cheat mode, dying, or blinking, since blinkTimer above 0 gives a
	 * short invulnerability. On zero lives the game is over; otherwise a hit animation is chosen
	 * by facing and a 16-tick blink starts.
	 */
	public static void onPlayerHit() {
		if (Controls.cheatMode)
			return;
		if (dying)
			return;
		if (player != null && player.blinkTimer <= 0 && player.active
				&& player.state != 6 && lives > 0) {
			if (!GameFlow.infiniteLives)
				lives--;
			redrawNeeded = true;
			Controls.cursorActive = false;
			if (lives <= 0) {
				gameOver();
				return;
			}
			if (aiming) {
				player.state = 11;
				player.setFrameWithFlags(25, false, 0);
			} else if (player.state != 6 && player.state != 2) {
				player.state = 6;
				if (player.facing == 3)
					player.setFrameWithFlags(20, false, 0);
				else if (player.facing == 1)
					player.setFrameWithFlags(19, false, 0);
				else if (player.facing == 0)
					player.setFrameWithFlags(20, false, 0);
				else if (player.facing == 2)
					player.setFrameWithFlags(19, false, 0);
			}
			player.velocityX = 0;
			player.velocityY = 0;
			player.blinkTimer = 16;
			return;
		}
		if (companion != null && companion.blinkTimer <= 0 && !secondAiming
				&& companion.active && companion.state != 6 && lives > 0) {
			if (!GameFlow.infiniteLives)
				lives--;
			redrawNeeded = true;
			Controls.cursorActive = false;
			if (companion.state == 7)
				Controls.cursorActive = false;
			if (lives <= 0) {
				gameOver();
				return;
			}

			if (companion.facing == 3)
				companion.setFrameWithFlags(15, false, 2);
			else if (companion.facing == 1)
				companion.setFrameWithFlags(15, false, 0);
			else if (companion.facing == 0)
				companion.setFrameWithFlags(15, false, 2);
			else if (companion.facing == 2)
				companion.setFrameWithFlags(15, false, 0);
			companion.state = 6;
			companion.blinkTimer = 16;
		}
	}

	/**
	 * Plays the death animation by facing and moves the hero to the screen centre, where paintGame
	 * draws it alone on black; the running script is dropped.
	 */
	public static void gameOver() {
		if (Controls.cheatMode)
			return;
		if (player != null) {
			if (player.facing == 3)
				player.setFrameWithFlags(29, false, 0);
			else if (player.facing == 1)
				player.setFrameWithFlags(31, false, 0);
			else if (player.facing == 0)
				player.setFrameWithFlags(29, false, 0);
			else if (player.facing == 2)
				player.setFrameWithFlags(31, false, 0);
			player.state = 12;
			dying = true;
			player.setPosition(GameCore.canvasWidth >> 1, GameCore.canvasHeight >> 1);
			player.active = true;
			aiming = false;
		} else if (companion != null) {
			if (companion.facing == 3)
				companion.setFrameWithFlags(20, false, 2);
			else if (companion.facing == 1)
				companion.setFrameWithFlags(20, false, 0);
			else if (companion.facing == 0)
				companion.setFrameWithFlags(20, false, 2);
			else if (companion.facing == 2)
				companion.setFrameWithFlags(20, false, 0);
			companion.state = 9;
			dying = true;
			companion.setPosition(GameCore.canvasWidth >> 1, GameCore.canvasHeight >> 1);
			companion.active = true;
		}
		scriptState = 0;
		scriptLines.removeAllElements();
	}

	/**
	 * Costs a life and shows the cursor with frame 5, resetting the fire counter.
	 */
	public static void loseLife() {
		Controls.firePresses = 0;
		if (!GameFlow.infiniteLives)
			lives--;
		redrawNeeded = true;
		if (lives <= 0) {
			gameOver();
			return;
		}
		Controls.cursorActive = true;
		if (cursorActor.frameIndex != 5)
			cursorActor.setFrameWithFlags(5, true, 0);
	}

	/**
	 * Counts a fire press when any of the three fire keys is held.
	 */
	public static void countFireInput() {
		if (SoftKeys.isHeld(16) || SoftKeys.isHeld(32768)
				|| SoftKeys.isHeld(16777216))
			Controls.firePresses++;
	}

	/**
	 * RC4 key schedule: the state starts as 0-255, then is permuted using the key bytes repeated
	 * cyclically.
	 */
	private void rc4Init(byte abyte0[]) {
		for (int i = 0; i < 256; i++)
			rc4State[i] = (byte) i;

		int j = 0;
		for (int k = 0; k < 256; k++) {
			j = j + rc4State[k] + abyte0[k % abyte0.length] & 0xff;
			byte b = rc4State[k];
			rc4State[k] = rc4State[j];
			rc4State[j] = b;
		}

		rc4Index = 0;
		rc4Mix = 0;
	}

	/**
	 * Hashes bytes from last to first as h = h * 147 xor byte, starting from 147; "ab" gives
	 * 147*147 xor 98 = 21515, then 21515*147 xor 97 = 3162672.
	 */
	private final static int hashString(String s) {
		byte abyte0[] = s.getBytes();
		int i = 147;
		try {
			int j = abyte0.length;
			while (j > 0) {
				j--;
				i = i * 147 ^ abyte0[j];
			}
		} catch (Exception exception) {
		}
		return i;
	}

	/**
	 * Returns 0 until the splash has finished.
	 */
	public static long currentTime() {
		if (unlocked >= 1)
			return System.currentTimeMillis();
		else
			return 0L;
	}

	/**
	 * Returns null until the splash has finished; without a class, the path is made absolute with
	 * a leading slash.
	 */
	public static InputStream openResource(Class class1, String s) {
		if (unlocked >= 1)
			if (class1 != null)
				return class1.getResourceAsStream(s);
			else {
				if (!s.startsWith("/"))
					s = (new StringBuffer()).append("/").append(s).toString();
				return "".getClass().getResourceAsStream(s);
			}
		else
			return null;
	}

	/**
	 * Each character becomes (char - 1) xor its position, so "ab" becomes two '`' characters.
	 */
	private String decodeString(String s) {
		char ac[] = new char[s.length()];
		s.getChars(0, s.length(), ac, 0);
		char c = '\0';
		for (int i = 0; i < ac.length;) {
			ac[i] = (char) ((ac[i] - 1) ^ c);
			i++;
			c++;
		}

		return new String(ac);
	}

	/**
	 * RC4 stream step: updates the saved indexes and xors each input byte with the next keystream
	 * byte into the output array.
	 */
	private void rc4Crypt(byte abyte0[], int i, byte abyte1[], int j, int k) {
		int l = rc4Index;
		int i1 = rc4Mix;
		for (int j1 = 0; j1 < k; j1++) {
			l = l + 1 & 0xff;
			i1 = i1 + rc4State[l] & 0xff;
			byte b = rc4State[l];
			rc4State[l] = rc4State[i1];
			rc4State[i1] = b;
			abyte1[j + j1] = (byte) (abyte0[i + j1] ^ rc4State[rc4State[l]
					+ rc4State[i1] & 0xff]);
		}

		rc4Index = l;
		rc4Mix = i1;
	}

	/**
	 * SHA-1 initial state; the two work buffers are allocated again for each digest because
	 * shaFinish releases them.
	 */
	private final void shaReset() {
		shaState0 = 0x67452301;
		shaState1 = 0xefcdab89;
		shaState2 = 0x98badcfe;
		shaState3 = 0x10325476;
		shaState4 = 0;
		shaLength = 0L;
		shaBufferLen = 0;
		shaState4 = 0xc3d2e1f0;
		shaBuffer = new byte[64];
		shaWords = new int[80];
	}

	/**
	 * Writes an int big-endian into four bytes.
	 */
	private static void putInt(byte abyte0[], int i, int j) {
		abyte0[i] = (byte) (j >>> 24);
		abyte0[i + 1] = (byte) (j >>> 16);
		abyte0[i + 2] = (byte) (j >>> 8);
		abyte0[i + 3] = (byte) j;
	}

	/**
	 * SHA-1 compression of one 64-byte block: 16 words are expanded to 80, then four rounds of 20
	 * each are mixed into the state, and 512 bits are added to the length.
	 */
	private void shaBlock(byte abyte0[], int i) {
		int ai[] = shaWords;
		for (int j = 0; j < 16; j++) {
			ai[j] = abyte0[i] << 24 | (abyte0[i + 1] & 0xff) << 16
					| (abyte0[i + 2] & 0xff) << 8 | abyte0[i + 3] & 0xff;
			i += 4;
		}

		for (int k = 16; k < 80; k++) {
			int l = ai[k - 3] ^ ai[k - 8] ^ ai[k - 14] ^ ai[k - 16];
			ai[k] = l << 1 | l >>> 31;
		}

		int i1 = shaState0;
		int j1 = shaState1;
		int k1 = shaState2;
		int l1 = shaState3;
		int i2 = shaState4;
		int j2 = 0;
		for (; j2 < 20; j2++) {
			int k2 = (i1 << 5 | i1 >>> 27) + (j1 & k1 | ~j1 & l1) + i2 + ai[j2]
					+ 0x5a827999;
			i2 = l1;
			l1 = k1;
			k1 = j1 << 30 | j1 >>> 2;
			j1 = i1;
			i1 = k2;
		}

		for (; j2 < 40; j2++) {
			int l2 = (i1 << 5 | i1 >>> 27) + (j1 ^ k1 ^ l1) + i2 + ai[j2]
					+ 0x6ed9eba1;
			i2 = l1;
			l1 = k1;
			k1 = j1 << 30 | j1 >>> 2;
			j1 = i1;
			i1 = l2;
		}

		for (; j2 < 60; j2++) {
			int i3 = (i1 << 5 | i1 >>> 27) + (j1 & k1 | j1 & l1 | k1 & l1) + i2
					+ ai[j2] - 0x70e44324;
			i2 = l1;
			l1 = k1;
			k1 = j1 << 30 | j1 >>> 2;
			j1 = i1;
			i1 = i3;
		}

		for (; j2 < 80; j2++) {
			int j3 = (i1 << 5 | i1 >>> 27) + (j1 ^ k1 ^ l1) + i2 + ai[j2]
					- 0x359d3e2a;
			i2 = l1;
			l1 = k1;
			k1 = j1 << 30 | j1 >>> 2;
			j1 = i1;
			i1 = j3;
		}

		shaState0 += i1;
		shaState1 += j1;
		shaState2 += k1;
		shaState3 += l1;
		shaState4 += i2;
		shaLength += 512L;
	}

	/**
	 * SHA-1 padding: a 0x80 marker, zeros up to byte 56, then the 64-bit bit length. When the
	 * marker leaves more than 56 bytes used, an extra block is hashed first. The digest is written
	 * as five big-endian ints.
	 */
	private final void shaFinish(byte abyte0[], int i) {
		byte abyte1[] = shaBuffer;
		if (abyte1 != null) {
			int j = shaBufferLen;
			long l = shaLength + (j << 3);
			abyte1[j++] = -128;
			if (j > 56) {
				while (j < 64)
					abyte1[j++] = 0;
				shaBlock(abyte1, 0);
				j = 0;
			}
			while (j < 56)
				abyte1[j++] = 0;
			putInt(abyte1, 56, (int) (l >> 32));
			putInt(abyte1, 60, (int) l);
			shaBlock(abyte1, 0);
			shaBuffer = null;
			shaWords = null;
		}
		putInt(abyte0, i, shaState0);
		putInt(abyte0, i + 4, shaState1);
		putInt(abyte0, i + 8, shaState2);
		putInt(abyte0, i + 12, shaState3);
		putInt(abyte0, i + 16, shaState4);
	}

	private final byte[] shaDigest() {
		byte abyte0[] = new byte[20];
		shaFinish(abyte0, 0);
		return abyte0;
	}

	/**
	 * Tops up a partly filled buffer first, hashes whole 64-byte blocks straight from the input,
	 * and keeps the rest for later.
	 */
	private final void shaUpdate(byte abyte0[], int i, int j) {
		if (shaBufferLen > 0) {
			int k = 64 - shaBufferLen;
			if (j >= k) {
				System.arraycopy(abyte0, i, shaBuffer, shaBufferLen, k);
				shaBlock(shaBuffer, 0);
				shaBufferLen = 0;
				i += k;
				j -= k;
			}
		}
		for (; j >= 64; j -= 64) {
			shaBlock(abyte0, i);
			i += 64;
		}

		System.arraycopy(abyte0, i, shaBuffer, shaBufferLen, j);
		shaBufferLen += j;
	}

	/**
	 * Returns the current screen only after the splash has finished.
	 */
	public static Displayable currentDisplayable() {
		if (Display.getDisplay(midlet).getCurrent() == null)
			return null;
		if (unlocked < 1)
			return null;
		else
			return Display.getDisplay(midlet).getCurrent();
	}

	private void unlock() {
		unlocked++;
	}

	private static int getInt(byte abyte0[], int i) {
		return (abyte0[i] & 0xff) << 24 | (abyte0[i + 1] & 0xff) << 16
				| (abyte0[i + 2] & 0xff) << 8 | abyte0[i + 3] & 0xff;
	}

	/**
	 * Input format: byte 0 must equal headerMagic, and bytes 1-7 plus the key seed an RC4 key
	 * through SHA-1. The rest is decrypted, and its last 20 bytes must equal the SHA-1 of the 8
	 * header bytes plus the plaintext before them. After that, the second plaintext int must be
	 * -1, and the first int sizes the result. A 1083-byte input gives 1075 decrypted bytes and
	 * copies 1047 payload bytes from offset 8.
	 */
	private byte[] decrypt(byte abyte0[], byte abyte1[]) {
		int i = abyte1.length;
		if (i < 36 || abyte1[0] != headerMagic)
			throw new IllegalArgumentException();
		shaReset();
		shaUpdate(abyte1, 1, 7);
		shaUpdate(abyte0, 0, abyte0.length);
		rc4Init(shaDigest());
		byte abyte2[] = new byte[i - 8];
		rc4Crypt(abyte1, 8, abyte2, 0, i - 8);
		shaReset();
		shaUpdate(abyte1, 0, 8);
		shaUpdate(abyte2, 0, i - 28);
		byte abyte3[] = shaDigest();
		for (int j = 0; j < 20; j++)
			if (abyte3[j] != abyte2[(i - 28) + j])
				throw new IllegalArgumentException();
		int k = getInt(abyte2, 0);
		int l = getInt(abyte2, 4);
		byte abyte4[] = new byte[k];
		if (l == -1) {
			System.arraycopy(abyte2, 8, abyte4, 0, i - 36);
			return abyte4;
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds a 16-byte key from two decoded 8-character strings; any failure gives null.
	 */
	private byte[] decryptResource() {
		try {
			byte abyte0[] = new byte[16];
			System.arraycopy(decodeString("ce<7cdee").getBytes(), 0, abyte0, 0, 8);
			System.arraycopy(decodeString("861;3>e@").getBytes(), 0, abyte0, 8, 8);
			return decrypt(abyte0, resourceData);
		} catch (Exception exception) {
			return null;
		}
	}

	// Decrypts the bundled resource into the string table and splash image
	private void loadSplash() {
		try {
			resourceData = decryptResource();
			int i = 0;
			for (int j = 0; j < stringTable.length; j++) {
				stringTable[j] = "" + (((resourceData[i] & 0xff) << 24) | ((resourceData[(i + 1)] & 0xff) << 16) | ((resourceData[(i + 2)] & 0xff) << 8) | (resourceData[(i + 3)] & 0xff));
				i += 4;
			}
			splashImage = Image.createImage(resourceData, 80, resourceData.length - 80);
			resourceData = null;
			if (splashImage == null)
				midlet.notifyDestroyed();
		} catch (Exception exception) {
			resourceData = null;
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Outlined text: black copies one pixel above, left, right and below, then white on top.
	 */
	private final static void DrawEffect(Graphics g, String s, int i, int j) {
		g.setColor(0);
		g.drawString(s, i, j - 1, 20);
		g.drawString(s, i - 1, j, 20);
		g.drawString(s, i + 1, j, 20);
		g.drawString(s, i, j + 1, 20);
		g.setColor(0xffffff);
		g.drawString(s, i, j, 20);
	}

	/**
	 * Hands control to the MIDlet's own init and resume once the splash is done.
	 */
	public void startApp() throws Exception {
		((GameMIDletIce3) midlet).initApp();
		((GameMIDletIce3) midlet).onResume();
	}

	private void tick() {
	}

	/**
	 * 64 ms frames for 2048 ms in all make about 32 splash frames; the resource is decrypted
	 * before the canvas is shown full screen.
	 */
	public GameCanvas2(MIDlet owner) {
		frameInterval = 64;
		runDuration = 2048L;
		elapsed = 0L;
		midlet = owner;
		loadSplash();
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	/**
	 * Repaints on a fixed frame interval, sleeping for whatever time remains in each frame, and
	 * counts time only while the canvas is shown. When runDuration is reached, it unlocks and
	 * starts the app, ignoring any failure.
	 */
	public void run() {
		int i = frameInterval;
		long l = runDuration;
		long l1 = 0L;
		while (elapsed < l)
			if (isShown()) {
				long l2 = System.currentTimeMillis();
				tick();
				repaint();
				serviceRepaints();
				l1 = (int) (System.currentTimeMillis() - l2);
				if (l1 < i) {
					try {
						Thread.sleep(i - (int) l1);
					} catch (Exception exception) {
					}
					elapsed += i;
				} else {
					elapsed += i;
				}
			}
		unlock();
		try {
			startApp();
		} catch (Exception exception1) {
		}
	}

	// Start the update thread
	public void start2() {
		(new Thread(this)).start();
	}

	/**
	 * During the splash, each paint transforms one more stringTable entry (20 in all), then fills
	 * the screen black and draws the splash image; once unlocked it draws nothing.
	 */
	public void paint(Graphics g) {
		if (unlocked < 1) {
			if (decodedCount < 20) {
				stringTable[decodedCount] = decodeString(stringTable[decodedCount]);
				decodedCount++;
			}
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0xffffff);
			if (splashImage != null)
				g.drawImage(splashImage, getWidth() / -2, getHeight() / -2, 3);
			return;
		}
	}

	/**
	 * Each check is true when the guard constant differs from the table entry's hash minus the
	 * splash's elapsed time.
	 */
	public static boolean isValidBuild0() {
		return guardValue5 != hashString(stringTable[5]) - elapsed;
	}

	public static boolean isValidBuild1() {
		return guardValue1 != hashString(stringTable[1]) - elapsed;
	}

	public static boolean isValidBuild2() {
		return guardValue7 != hashString(stringTable[7]) - elapsed;
	}

}
