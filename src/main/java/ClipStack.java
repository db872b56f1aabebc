/*
 * Static drawing helpers: fillScreen and resetClip cover the full canvas size taken from GameCore,
 * and pushClip and popClip save and restore a Graphics clip rectangle on one shared stack.
 */
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class ClipStack {
	private static Stack stack = new Stack();

	public static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
	}

	public static void pushClip(Graphics g) {
		stack.push(new int[] { g.getClipX(), g.getClipY(),
				g.getClipWidth(), g.getClipHeight() });
	}

	/**
	 * Each call must match an earlier pushClip; popping an empty Stack throws.
	 */
	public static void popClip(Graphics g) {
		int[] clip = (int[])stack.pop();
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, GameCore.canvasWidth, GameCore.canvasHeight);
	}
}
