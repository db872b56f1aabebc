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
	private static int leftState;
	private static int rightState;
	private static int leftPriority;
	private static int rightPriority;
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

		icons = new PackedImage(ResourceLoader.load(33554781));
		"OK".toCharArray();
		leftCommand = new Command("+", 1, leftPriority);
		rightCommand = new Command("-", 1, rightPriority);
	}

	public static void handleKey(int keyCode, boolean isPressed) {
		int keyMask = keyToMask(keyCode);
		if (isPressed) {
			int keyCodeCopy = keyCode;
			int unused = 0;
			int offset = 1;
			int offset2 = -1;
			if (swapped) {
				offset = -1;
				offset2 = 1;
			}

			// The left soft key keeps the default direction, the right one takes the other
			boolean handled = true;
			if (keyCodeCopy != leftKey && keyCodeCopy != -leftKey) {
				if (keyCodeCopy == rightKey || keyCodeCopy == -rightKey) {
					offset = offset2;
				} else {
					handled = false;
				}
			}

			if (handled) {
				Command command = leftCommand;
				char[] label = leftLabel;
				if (offset == -1) {
					command = rightCommand;
					label = rightLabel;
				}

				if (label != emptyLabel) {
					applyCommand(command);
				}

				return;
			}

			if (keyCode == clearKey) {
				addPressed(10485760);
				return;
			}

			int mask = keyMask;
			if (keyMask != 4194304 && mask != 2097152) {
				activeKeys |= mask;
			}

			addPressed(keyMask);
		} else {
			clearActive(keyMask);
		}

	}

	private static int keyToMask(int keyCode) {
		switch (keyCode) {
		case 35:
			return 1024;
		case 42:
			return 512;
		case 48:
			return 1048576;
		case 49:
			return 524288;
		case 50:
			return 262400;
		case 51:
			return 131072;
		case 52:
			return 65600;
		case 53:
			return 16810000;
		case 54:
			return 16416;
		case 55:
			return 8192;
		case 56:
			return 4224;
		case 57:
			return 2048;
		default:
			int action = 0;

			try {
				action = GameCore.canvas.getGameAction(keyCode);
			} catch (Exception e) {
			}

			switch (action) {
			case 1:
				return 256;
			case 2:
				return 64;
			case 5:
				return 32;
			case 6:
				return 128;
			case 8:
				return 16777232;
			case 9:
				return 8;
			case 10:
				return 4;
			case 11:
				return 2;
			case 12:
				return 1;
			default:
				return 33554432;
			}
		}
	}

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

	public static void updateLabels(int keyMask) {
		switch (keyMask & 5) {
		case 1:
			if (ResourceLoader.variant != 1) {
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

		switch (keyMask & 10) {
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

		if (GameFlow.screenId <= 100) {
			iconHeight = icons.getHeight();
		}

	}

	public static void paintSoftKeys(Graphics g) {
		if (!GameCanvas2.showingMessage && !GameCanvas2.levelStarted && GameFlow.screenId != 14
				&& iconHeight > 0) {
			ClipStack.resetClip(g);
			int iconWidth = icons.getWidth() / 3;
			int state;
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
