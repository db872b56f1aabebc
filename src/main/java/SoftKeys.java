/*
 * Tracks key input as bit masks in static fields and ties the two soft keys to commands and
 * bottom-corner icons. handleKey turns a key code into a mask through keyToMask. The soft keys and
 * the clear key add fixed masks to pressedKeys, and other keys also set bits in activeKeys until
 * their release clears them. setSwapped must run before updateLabels or paintSoftKeys, because it
 * loads the icon sheet and creates the commands whose priorities applyCommand compares.
 * updateLabels picks labels and icon columns from flag bits, and paintSoftKeys draws those columns
 * in the bottom corners.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public final class SoftKeys {
	public static int heldKeys;
	public static int pressedKeys;
	public static int activeKeys;
	public static int savedState;
	public static boolean visible;
	public static boolean enabled;
	public static boolean pendingUpdate;
	public static boolean hidden;
	public static boolean suppressed;
	public static int leftKey;
	public static int rightKey;
	public static int clearKey;
	public static boolean swapped;
	private static Command leftCommand;
	private static Command rightCommand;
	private static char[] leftLabel;
	private static char[] rightLabel;
	public static PackedImage icons;
	/**
	 * Icon column 0 to 2 in the sheet, or -1 for no icon on that side.
	 */
	private static int leftState;
	private static int rightState;
	/**
	 * Values 1 and 2 tell the two commands apart in applyCommand; setSwapped exchanges them.
	 */
	private static int leftPriority;
	private static int rightPriority;
	/**
	 * Compared by identity in handleKey: a soft key whose label is this exact array does nothing
	 * when pressed.
	 */
	private static final char[] emptyLabel = new char[0];
	private static final char[] spaceLabel = new char[] { 32 };
	public static int iconHeight = 0;

	public static void setSwapped(boolean swap) {
		swapped = swap;
		if (swap) {
			leftPriority = 2;
			rightPriority = 1;
		} else {
			leftPriority = 1;
			rightPriority = 2;
		}

		// Runs on every call, so each call replaces the icon sheet and both commands.
		icons = new PackedImage(ResourceLoader.load(33554781));
		leftCommand = new Command("+", 1, leftPriority);
		rightCommand = new Command("-", 1, rightPriority);
	}

	public static void handleKey(int keyCode, boolean isPressed) {
		int keyMask = keyToMask(keyCode);
		if (isPressed) {
			int direction = 1;
			int otherDirection = -1;
			if (swapped) {
				direction = -1;
				otherDirection = 1;
			}

			// The left soft key keeps the default direction, the right one takes the other
			boolean handled = true;
			// Accepts either the stored code or its negation. Example: when swapped, the right key
			// sets direction to otherDirection, which is 1, so leftCommand fires.
			if (keyCode != leftKey && keyCode != -leftKey) {
				if (keyCode == rightKey || keyCode == -rightKey) {
					direction = otherDirection;
				} else {
					handled = false;
				}
			}

			if (handled) {
				Command command = leftCommand;
				char[] label = leftLabel;
				if (direction == -1) {
					command = rightCommand;
					label = rightLabel;
				}

				if (label != emptyLabel) {
					applyCommand(command);
				}

				return;
			}

			// Adds the same mask that applyCommand adds for the right-priority command.
			if (keyCode == clearKey) {
				addPressed(10485760);
				return;
			}

			// These two masks are only recorded as presses and never as active.
			if (keyMask != 4194304 && keyMask != 2097152) {
				activeKeys |= keyMask;
			}

			addPressed(keyMask);
		} else {
			// A release clears only the key's bits in activeKeys; pressedKeys keeps them.
			clearActive(keyMask);
		}

	}

	/**
	 * Digit, star and pound keys map to fixed masks, and other keys go through getGameAction. If
	 * that throws, action stays 0, which matches no case and returns 33554432. Some digit masks
	 * contain a direction mask: 262400 is 262144 plus 256, the UP mask, so isActive(256) holds for
	 * both NUM2 and UP. NUM4, NUM6, NUM8 and NUM5 contain the LEFT, RIGHT, DOWN and FIRE masks in
	 * the same way.
	 */
	private static int keyToMask(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_POUND:
			return 1024;
		case Canvas.KEY_STAR:
			return 512;
		case Canvas.KEY_NUM0:
			return 1048576;
		case Canvas.KEY_NUM1:
			return 524288;
		case Canvas.KEY_NUM2:
			return 262400;
		case Canvas.KEY_NUM3:
			return 131072;
		case Canvas.KEY_NUM4:
			return 65600;
		case Canvas.KEY_NUM5:
			return 16810000;
		case Canvas.KEY_NUM6:
			return 16416;
		case Canvas.KEY_NUM7:
			return 8192;
		case Canvas.KEY_NUM8:
			return 4224;
		case Canvas.KEY_NUM9:
			return 2048;
		default:
			int action = 0;

			try {
				action = GameCore.canvas.getGameAction(keyCode);
			} catch (Exception e) {
			}

			switch (action) {
			case Canvas.UP:
				return 256;
			case Canvas.LEFT:
				return 64;
			case Canvas.RIGHT:
				return 32;
			case Canvas.DOWN:
				return 128;
			case Canvas.FIRE:
				return 16777232;
			case Canvas.GAME_A:
				return 8;
			case Canvas.GAME_B:
				return 4;
			case Canvas.GAME_C:
				return 2;
			case Canvas.GAME_D:
				return 1;
			default:
				return 33554432;
			}
		}
	}

	/**
	 * True only when every bit of keyMask is set, so a combined mask needs all of its parts.
	 */
	public static boolean isActive(int keyMask) {
		return (activeKeys & keyMask) == keyMask;
	}

	public static boolean isHeld(int keyMask) {
		return (heldKeys & keyMask) == keyMask;
	}

	private static void addPressed(int keyMask) {
		pressedKeys |= keyMask;
	}

	public static void clearActive(int keyMask) {
		activeKeys &= ~keyMask;
	}

	/**
	 * Turns a command into a press by its priority. Left priority adds 0x1400000, and right
	 * priority adds the clear-key mask. A null command or any other priority adds nothing.
	 */
	public static void applyCommand(Command command) {
		if (command != null) {
			int priority;
			if ((priority = command.getPriority()) == leftPriority) {
				addPressed(0x1400000);
			} else if (priority == rightPriority) {
				addPressed(10485760);
			}

		}
	}

	public static void updateLabels(int softkeyFlags) {
		// Bits 1 and 4 choose the left label. If both are set, the sum is 5, which falls to
		// default and clears the left side; bits 2 and 8 behave the same way with 10. Example:
		// flags 3 sets the left label with icon column 0 and the right label with column 1.
		switch (softkeyFlags & 5) {
		case 1:
			if (ResourceLoader.localeIndex != 1) {
				leftLabel = "OK".toCharArray();
			} else {
				leftLabel = "S\u8125".toCharArray();
			}

			if (Dialog.mode == 4) {
				leftLabel = spaceLabel;
			}

			leftState = 0;
			break;
		case 4:
			leftLabel = ResourceLoader.getString(570360468).toCharArray();
			leftState = 0;
			break;
		default:
			leftLabel = emptyLabel;
			leftState = -1;
		}

		switch (softkeyFlags & 10) {
		case 2:
			rightLabel = ResourceLoader.getString(570360384).toCharArray();
			if (Dialog.mode == 4) {
				rightLabel = spaceLabel;
			}

			rightState = 1;
			break;
		case 8:
			rightLabel = ResourceLoader.getString(570360384).toCharArray();
			rightState = 2;
			break;
		default:
			rightLabel = emptyLabel;
			rightState = -1;
		}

		// Above screen 100 iconHeight keeps its previous value; while it is 0, paintSoftKeys draws
		// nothing.
		if (GameFlow.screenId <= 100) {
			iconHeight = icons.getHeight();
		}

	}

	public static void paintSoftKeys(Graphics g) {
		if (!GameCanvas2.showingMessage && !GameCanvas2.levelStarted && GameFlow.screenId != 14
				&& iconHeight > 0) {
			ClipStack.resetClip(g);
			// The sheet holds three equal columns and state picks one. Example: state 2 on a
			// 60-pixel sheet starts at x 40.
			int iconWidth = icons.getWidth() / 3;
			int state;
			// When swapped, the right side's state is drawn in the left corner and the left side's
			// in the right.
			if ((state = swapped ? rightState : leftState) != -1) {
				icons.drawRegion(g, iconWidth * state, iconWidth, iconHeight, 0,
						GameCore.canvasHeight - iconHeight, 20);
			}

			if ((state = swapped ? leftState : rightState) != -1) {
				icons.drawRegion(g, iconWidth * state, iconWidth, iconHeight, GameCore.canvasWidth
						- iconWidth, GameCore.canvasHeight - iconHeight, 20);
			}

		}
	}
}
