/*
 * Full-screen intro canvas that runs its own thread. run shows a game logo with a five-slot star
 * rating for three 500 ms ticks. It then waits until keyPressed or pointerReleased answers the
 * sound prompt, plays an animation, and finally makes nextDisplayable current and drops its images
 * and player. The static flags showingLogo, showingSoundPrompt and animating are shared between
 * that thread and the event callbacks, and they decide what paint draws. Screens taller than 200
 * pixels use six logo frames, a background and the script table, and the prepared player starts on
 * the first frame if sound was accepted. Smaller screens show three frames one second apart.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen extends Canvas implements Runnable {
	private int screenWidth;
	private int screenHeight;
	private MIDlet midlet;
	private Displayable nextDisplayable;
	public static  boolean soundEnabled = false;
	private static boolean animating = true;
	private static boolean showingLogo = true;

	private static boolean showingSoundPrompt;
	private boolean largeScreen;

	/**
	 * Number of filled stars out of five, read from the star property; defaults to 5.
	 */
	private int starCount;

	/**
	 * 0, 1 and 2 select the MIDI, WAV and MP3 resource.
	 */
	private int soundType = 0;
	private Player player;
	private Image background;
	private Image smallLogo;
	private Image[] logos; // Intro animation frames
	private Image gameLogo; // Game logo shown before the sound prompt
	private Image soundPrompt;
	/**
	 * Holds two star halves side by side, and paint clips to one half per slot.
	 */
	private Image star;
	private Image logo51;
	private Image logo52;
	private static Image moreGameImage;
	private int logoX;
	private int logoY;
	private int starGap;
	private int logoOffsetY;
	private int starOffsetY;
	private volatile Thread thread;
	private long lastFrameTime = 0;
	private static int minFrameMs = 40;
	/**
	 * Static, so a new SplashScreen does not reset it.
	 */
	private static int frameIndex = 0;

	/**
	 * Horizontal centres of the three animation slots; loadImages overrides them for 208x208
	 * screens and 320-high screens.
	 */
	private int[] slotX = {35, 88, 140};
	private int[] offsets = { 16, 14, 5, 1, -3, -2, 2 };
	/**
	 * Markers for image 5 in script: codes[0] draws logo51, codes[1] draws logos[5], codes[2]
	 * draws logo52, and codes[3] draws nothing. In script, -1 leaves a slot empty, image 3 is
	 * drawn at slot 0's x and image 4 at slot 2's x.
	 */
	private int[] codes = { 18, 15, -2, 0 };

	// Per row: image index and vertical offset for each of the three slots, then the frame delay in ms
	private int[][] script = {
			{ 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },
			{ 2, offsets[2], 0, offsets[2], 1, offsets[2], minFrameMs },
			{ 2, offsets[1], 0, offsets[1], 1, offsets[1], minFrameMs },
			{ 2, offsets[0], 0, offsets[0], 1, offsets[0], minFrameMs, 2 },
			{ -1, codes[0], -1, codes[0], -1, codes[0], minFrameMs },
			{ -1, codes[0], 5, codes[0], -1, codes[0], minFrameMs },
			{ -1, codes[0], 5, codes[1], -1, codes[0], minFrameMs },
			{ -1, codes[0], 5, codes[2], -1, codes[0], minFrameMs },
			{ -1, codes[0], 5, codes[3], -1, codes[0], minFrameMs },
			{ -1, codes[0], 5, codes[0], -1, codes[0], minFrameMs },
			{ -1, codes[0], 5, codes[1], 5, codes[0], minFrameMs, 1 },
			{ -1, codes[0], 5, codes[2], 5, codes[1], minFrameMs },
			{ 5, codes[0], 5, codes[3], 5, codes[2], minFrameMs },
			{ 5, codes[1], 5, codes[0], 5, codes[3], minFrameMs },
			{ 5, codes[2], 5, codes[1], 5, codes[0], minFrameMs },
			{ 5, codes[3], 5, codes[2], 5, codes[1], minFrameMs },
			{ 5, codes[0], 5, codes[3], 5, codes[2], minFrameMs },
			{ 5, codes[1], 5, codes[0], 5, codes[3], minFrameMs },
			{ 5, codes[2], 2, offsets[0], 5, codes[0], minFrameMs },
			{ 5, codes[3], 2, offsets[1], 5, codes[1], minFrameMs },
			{ 5, codes[0], 2, offsets[2], 5, codes[2], minFrameMs },
			{ 5, codes[1], 2, offsets[3], 5, codes[3], minFrameMs },
			{ 5, codes[2], 2, offsets[4], 5, codes[0], minFrameMs },
			{ 5, codes[3], 2, offsets[5], 5, codes[1], minFrameMs },
			{ 3, offsets[0], 2, offsets[6], 5, codes[2], minFrameMs },
			{ 3, offsets[1], 2, offsets[6], 5, codes[3], minFrameMs },
			{ 3, offsets[2], 2, offsets[6], 5, codes[0], minFrameMs },
			{ 3, offsets[3], 2, offsets[6], 5, codes[1], minFrameMs },
			{ 3, offsets[4], 2, offsets[6], 5, codes[2], minFrameMs },
			{ 3, offsets[5], 2, offsets[6], 5, codes[3], minFrameMs },
			{ 4, offsets[0], 2, offsets[6], 3, offsets[6], minFrameMs },
			{ 4, offsets[1], 2, offsets[6], 3, offsets[6], minFrameMs },
			{ 4, offsets[2], 2, offsets[6], 3, offsets[6], minFrameMs },
			{ 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 } };

	/**
	 * A star or sound property that is not a number makes parseInt throw out of the constructor.
	 */
	public SplashScreen(MIDlet midlet, Displayable nextDisplayable, int width,
			int height) {
		this.midlet = midlet;
		this.nextDisplayable = nextDisplayable;
		showingSoundPrompt = true;

		String starProp = midlet.getAppProperty("star");
		starCount = starProp != null ? Integer.parseInt(starProp.trim()) : 5;
		String soundProp = midlet.getAppProperty("sound");
		soundType = soundProp == null ? soundType : Integer.parseInt(soundProp.trim());
		this.screenWidth = width;
		this.screenHeight = height;
		largeScreen = screenHeight > 200;
		loadImages();

		if (showingSoundPrompt) {
			if (largeScreen) {
				try {
					switch (soundType) {
					case 0:
						player = Manager.createPlayer(
								GameCanvas2.openResource(
										midlet.getClass(), "/sound1.mid"),
								"audio/midi");
						break;
					case 1:
						player = Manager.createPlayer(
								GameCanvas2.openResource(
										midlet.getClass(), "/sound1.wav"),
								"audio/x-wav");
						break;
					case 2:
						player = Manager.createPlayer(
								GameCanvas2.openResource(
										midlet.getClass(), "/sound1.mp3"),
								"audio/mpeg");
						break;
					default:
						break;
					}

					// For a soundType other than 0 to 2 the player is still null here, so the
					// exception is swallowed and no sound plays.
					player.realize();
					player.prefetch();
				} catch (Exception ex) {
				}
			}

		}
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * A release within 23 pixels of a side edge and 33 of the bottom counts as a soft key.
	 * Example: on 240x320, x 10 and y 300 sends -6.
	 */
	protected final void pointerReleased(int x, int y) {
		if (showingSoundPrompt) {
			if (x < 23 && y > screenHeight - 33) {
				keyPressed(-6);
			} else if (x > screenWidth - 23 && y > screenHeight - 33) {
				keyPressed(-7);
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if (showingSoundPrompt) {
			// -6, -21 and 21 accept sound, and -7, -22 and 22 decline it. Any other key leaves the
			// prompt up.
			if ((keyCode == -6 || keyCode == -21) || (keyCode == 21)) {
				soundEnabled = true;
				animating = true;
				showingSoundPrompt = false;
				Sound.musicOn = true;
			} else if ((keyCode == -7 || keyCode == -22)
					|| (keyCode == 22)) {
				soundEnabled = false;
				animating = true;
				showingSoundPrompt = false;
				Sound.musicOn = false;
			}

		}
	}

	public final void paint(Graphics graphics) {
		if (showingLogo) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			// Shift binds looser than minus, so x is (screenWidth - width) / 2, and y is
			// (screenHeight/2 - height) / 2, which centres the logo in the top half.
			graphics.drawImage(gameLogo,
					screenWidth - gameLogo.getWidth() >> 1,
					screenHeight / 2 - gameLogo.getHeight() >> 1, 20);
			graphics.drawImage(largeScreen ? logos[2] : smallLogo, logoX,
					logoY, 20);
			int starY = logoY
					+ ((largeScreen ? logos[2].getHeight() : smallLogo
							.getHeight()) - star.getHeight() >> 1);

			// Slots from index starCount up shift the image left by half its width, so the clip
			// shows the right half. Example: starCount 3 shows the left half in slots 0 to 2 and
			// the right half in slots 3 and 4.
			for (int starIndex = 0; starIndex < 5; starIndex++) {
				int starX = (largeScreen ? logos[2].getWidth() : smallLogo
						.getWidth()) + logoX + starGap + starIndex
						* (starGap + (star.getWidth() >> 1));
				int starOffset = starIndex >= starCount ? star.getWidth() >> 1
						: 0;
				graphics.setClip(starX, starY, star.getWidth() >> 1,
						star.getHeight());
				graphics.drawImage(star, starX - starOffset, starY, 20);
				graphics.setClip(0, 0, screenWidth, screenHeight);
			}

		} else if (showingSoundPrompt) {
			graphics.drawImage(soundPrompt, 0, screenHeight
					- soundPrompt.getHeight(), 20);
		} else {
			// Once frameIndex passes the last frame, the else branch only clears the screen.
			if (animating && frameIndex < (largeScreen ? script.length : logos.length)) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				if (largeScreen) {
					graphics.drawImage(background, 0, 0, 0);

					for (int i = 0; i < 3; i++) {
						// Column i<<1 is slot i's image, and (i<<1)+1 is its vertical offset or
						// marker code.
						if (script[frameIndex][i << 1] != -1) {
							int x = slotX[i];
							if (script[frameIndex][i << 1] == 3) {
								x = slotX[0];
							} else if (script[frameIndex][i << 1] == 4) {
								x = slotX[2];
							}

							if (script[frameIndex][i << 1] == 5) {
								// Moves slots 1 and 2 one pixel left for logo51 and logo52, which
								// use anchor 17, TOP|HCENTER.
								int[] xAdjust = new int[] { 0, -1, -1 };
								if (script[frameIndex][(i << 1) + 1] == codes[0]) {
									graphics.drawImage(logo51, x + xAdjust[i],
											73 + starOffsetY, 17);
								} else if (script[frameIndex][(i << 1) + 1] == codes[1]) {
									graphics.drawImage(
											logos[script[frameIndex][i << 1]],
											x, 100 + logoOffsetY, 3);
								} else if (script[frameIndex][(i << 1) + 1] == codes[2]) {
									graphics.drawImage(logo52, x + xAdjust[i],
											72 + starOffsetY, 17);
								}
							} else {
								graphics.drawImage(logos[script[frameIndex][i << 1]],
										x, script[frameIndex][(i << 1) + 1]
												+ 100 + logoOffsetY, 3);
							}
						}
					}
				} else {
					graphics.drawImage(logos[frameIndex],
							screenWidth - logos[frameIndex].getWidth() >> 1,
							screenHeight - logos[frameIndex].getHeight() >> 1, 20);
				}

			} else {
				graphics.setColor(0);
				// Clears only the clip's width and height, measured from the origin.
				graphics.fillRect(0, 0, graphics.getClipWidth(),
						graphics.getClipHeight());
			}

		}
	}

	/**
	 * Only clears the reference; the loops in run never test it.
	 */
	private synchronized void stopThread() {
		if (thread != null) {
			thread = null;
		}

	}

	public final void run() {
		// Whichever way the loops end, the same handover runs. It clears the thread reference and
		// introRunning, and if nextDisplayable is set it makes it current and releases images and
		// the player. Any Throwable that is not an Exception is rethrown after the handover.
		try {

			int logoTicks = 0;
			while (showingLogo) {
				refresh(-1);
				Thread.sleep(500);
				// showingLogo turns false when logoTicks reaches 3, after about 1.5 seconds.
				showingLogo = ++logoTicks < 3;
			}

			while (showingSoundPrompt) {
				refresh(-1);
				Thread.sleep(200);
			}
			while (animating) {
				if (largeScreen) {
					// The player starts only once, on frame 0, and only if sound was accepted.
					if (frameIndex == 0 && soundEnabled) {
						try {
							if (player != null) {
								VolumeControl volume;
								if ((volume = (VolumeControl) player
										.getControl("VolumeControl")) != null) {
									volume.setLevel(100);
								}

								player.start();
								Thread.yield();
							}
						} catch (Exception ex) {
						}
					}

					refresh(-1);
					// Column 6 is the row's delay. Every row's delay is at least minFrameMs, so
					// the top-up below only runs if the sleep returned early.
					Thread.sleep(script[frameIndex][6]);
					++frameIndex;
					if (lastFrameTime != 0) {
						long delta = GameCanvas2.currentTime() - lastFrameTime;
						if (delta < minFrameMs) {
							Thread.sleep(minFrameMs - delta);
						}
					}

					lastFrameTime = GameCanvas2.currentTime();
					if (frameIndex >= script.length) {
						animating = false;
					}
				} else {
					refresh(-1);
					Thread.sleep(1000);
					if (++frameIndex >= logos.length) {
						animating = false;
					}
				}
			}
		} catch (Exception e) {
			stopThread();
			GameCore.introRunning = false;
			if (nextDisplayable != null) {
				GameCore.display.setCurrent(nextDisplayable);
				releaseImages();
			}
		} catch (Throwable e) {
			stopThread();
			GameCore.introRunning = false;
			if (nextDisplayable != null) {
				GameCore.display.setCurrent(nextDisplayable);
				releaseImages();
			}
			throw e;
		}
		stopThread();
		GameCore.introRunning = false;
		if (nextDisplayable != null) {
			GameCore.display.setCurrent(nextDisplayable);
			releaseImages();
		}
	}

	/**
	 * If any image fails to load, the rest of this method, including slotX and logo placement, is
	 * skipped.
	 */
	private void loadImages() {
		try {
			star = Image.createImage("/star.png");
			gameLogo = Image.createImage("/gameLogo.png");
			soundPrompt = Image.createImage("/soundAsk.png");
			logos = new Image[largeScreen ? 6 : 3];

			for (int i = 0; i < logos.length; i++) {
				logos[i] = Image.createImage("/logo" + i + ".png");
			}

			if (largeScreen) {
				background = Image.createImage("/bg.png");
				logo51 = Image.createImage("/logo51.png");
				logo52 = Image.createImage("/logo52.png");

				switch (screenHeight) {
				case 208:
					if (screenWidth == 208) {
						slotX[0] = 51;
						slotX[1] = 102;
						slotX[2] = 154;
					}
					break;
				case 320:
					slotX[0] = 49;
					slotX[1] = 120;
					slotX[2] = 190;
					logoOffsetY = 58;
					starOffsetY = 38;
				}

			} else {
				smallLogo = Image.createImage("/logoo.png");
			}

			starGap = 2;
			// Centres logos[2] plus five half-star slots. Example: width 176, star 20 wide, logo
			// 60 wide gives (176 - 60 - 60 - 2) >> 1 = 27.
			logoX = screenWidth - 5 * (starGap + star.getWidth() / 2)
					- logos[2].getWidth() - starGap >> 1;
			logoY = screenHeight >> 1;
		} catch (Exception e) {
		}
	}

	/**
	 * Called only after the display has switched away. If stop or close throws, player stays set.
	 */
	private void releaseImages() {
		gameLogo = null;
		soundPrompt = null;
		star = null;
		background = null;

		for (int i = 0; i < logos.length; i++) {
			logos[i] = null;
		}

		logos = null;
		logo51 = null;
		logo52 = null;
		smallLogo = null;
		if (player != null) {
			try {
				player.stop();
				player.close();
				player = null;
			} catch (Exception ex) {
			}
		}

	}

	private void refresh(int unused) {
		repaint(0, 0, screenWidth, screenHeight);
		// Waits for paint to finish so each frame is on screen before the thread sleeps.
		serviceRepaints();
	}

	/**
	 * Static screen: an image centred above a gradient line, plus two rounded boxes with labels in
	 * the bottom corners. The image is loaded once and cached in the static field.
	 */
	public static void drawMoreGame(Graphics graphics, int width, int height,
			boolean unusedA, boolean unusedB) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);

		if (moreGameImage == null) {
			try {
				moreGameImage = Image.createImage("/moreGame.png");
			} catch (Exception ex) {
			}
		}

		graphics.drawImage(moreGameImage, width - moreGameImage.getWidth() >> 1, height - moreGameImage.getHeight() - 32 >> 1, 20);
		int lineHeight = Font.getDefaultFont().getHeight();
		int red;
		int green = red = 4;
		int blue = 4;

		// Two 2-pixel-high lines grow from both edges toward the centre, and every channel
		// brightens by 255/(width/2 - 4) + 1 per pixel. Example: width 176 gives a step of 4. Once
		// red passes 255, the remaining gap is filled white and the loop stops.
		for (int x = 4; x <= width / 2 - 4; x++) {
			graphics.setColor((red << 16) + (green << 8) + blue);
			graphics.fillRect(x, height - lineHeight - 4 - 2 - 6 - 6, 1, 2);
			graphics.fillRect(width - x - 1, height - lineHeight - 4 - 2 - 6 - 6, 1, 2);
			if ((red += 255 / (width / 2 - 4) + 1) > 255) {
				graphics.setColor(16777215);
				// (width/2 - x) << 1 spans from x to width - x.
				graphics.fillRect(x, height - lineHeight - 4 - 2 - 6 - 6, width / 2 - x << 1, 2);
				break;
			}

			green += 255 / (width / 2 - 4) + 1;
			blue += 255 / (width / 2 - 4) + 1;
		}

		// Box height and width follow the default font's width for one character, and each box is
		// three of those wide.
		int charBoxWidth = Font.getDefaultFont().charWidth('\u9000');
		graphics.setColor(6265376);
		graphics.fillRoundRect(4, height - charBoxWidth - 6 - 4, charBoxWidth * 3,
				charBoxWidth + 4, 8, 8);
		graphics.fillRoundRect(width - 4 - charBoxWidth * 3, height
				- charBoxWidth - 4 - 6, charBoxWidth * 3, charBoxWidth + 4, 8, 8);
		graphics.setColor(16777215);
		graphics.drawString("\u786e\u5b9a", 4 + charBoxWidth / 2, height - charBoxWidth
				- 6 - 2, 20);
		graphics.drawString("\u9000\u51fa", width - 4 - (charBoxWidth << 1)
				- charBoxWidth / 2, height - charBoxWidth - 6 - 2, 20);
	}
}
