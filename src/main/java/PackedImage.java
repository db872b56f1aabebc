/*
 * Holds an LCDUI Image together with its width, height and load flags packed into one int. It
 * draws the image whole, through a sprite transform, or as a strip cut from the top of the image.
 * Width and height each have 12 bits, so both must stay below 4096.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PackedImage {
	public Image image;
	int packedSize; // bits 0-11: width, bits 12-23: height, bits 24 and up: flags

	public final int getWidth() {
		return this.packedSize & 4095;
	}

	public final int getHeight() {
		// 16773120 is 0xFFF000, the 12-bit height field.
		return (this.packedSize & 16773120) >>> 12;
	}

	private void setSize(int width, int height) {
		this.packedSize = width | (height << 12);
	}

	private void setFlagBit(int bit) {
		this.packedSize |= 1 << bit + 24;
	}

	public final boolean isLoaded() {
		// -16777216 keeps only bits 24 and up, so any flag bit set counts as loaded.
		return (this.packedSize & -16777216) != 0;
	}

	protected PackedImage() {
	}

	protected PackedImage(Image image) {
		this.image = image;
		setSize(image.getWidth(), image.getHeight());
		setFlagBit(0);
	}

	protected PackedImage(byte[] data) {
		loadFrom(data, 0);
	}

	/**
	 * The bit argument is overwritten. Flags 5 has bits 2 and 0 set, so the loop calls loadFrom
	 * with 2 and then 0. Only the first call decodes the image, and the second only sets flag bit
	 * 0.
	 */
	protected PackedImage(byte[] data, int bit) {
		int flags = 5;

		for (bit = 7; bit >= 0; --bit) {
			if ((flags & 1 << bit) != 0) {
				loadFrom(data, bit);
			}
		}

	}

	/**
	 * Copies the top-left newWidth by newHeight pixels of the original into a new image with
	 * alpha. The scan length is the new width, and getRGB throws if the original is smaller than
	 * that region.
	 */
	protected PackedImage(PackedImage original, int unused, int newWidth,
			int newHeight) {
		setSize(newWidth, newHeight);
		setFlagBit(0);
		int[] rgb = new int[newWidth * newHeight];
		original.image.getRGB(rgb, 0, this.getWidth(), 0, 0, newWidth, newHeight);
		image = Image.createRGBImage(rgb, newWidth, newHeight, true);
	}

	/**
	 * Decodes data only while no image is held; later calls just add flagBit.
	 */
	public final void loadFrom(byte[] data, int flagBit) {
		if (image == null) {
			image = Image.createImage(data, 0, data.length);
			setSize(image.getWidth(), image.getHeight());
		}

		setFlagBit(flagBit);
	}

	public final void draw(Graphics g, int x, int y) {
		// Anchor 20 is TOP|LEFT.
		drawRegionTransformed(g, x, y, 20, 0);
	}

	public final void drawTransformed(Graphics g, int x, int y, int transform) {
		drawRegionTransformed(g, x, y, 20, transform);
	}

	public final void drawRegionTransformed(Graphics g, int x, int y, int anchor,
			int transform) {
		if (transform != 0) {
			g.drawRegion(image, 0, 0, getWidth(), getHeight(), transform, x, y, anchor);
		} else {
			g.drawImage(image, x, y, anchor);
		}
	}

	public final void drawRegion(Graphics g, int srcX, int width, int height, int destX, int destY,
			int anchor) {
		// Always reads from row 0, so srcX picks a column of a horizontal sheet.
		g.drawRegion(image, srcX, 0, width, height, 0, destX, destY, anchor);
	}
}
