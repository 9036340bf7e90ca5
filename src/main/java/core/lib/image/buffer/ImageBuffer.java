package core.lib.image.buffer;

import java.io.Serializable;

/**
 * A background/texture raster (ARGB pixels, row by row) kept in MmFilter_Para.
 */
public class ImageBuffer implements Serializable {

	private final int width;
	private final int height;
	private final int[] pixels;

	public ImageBuffer(int width, int height, int[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int[] getPixels() {
		return pixels;
	}
}
