package app.gl.util;

import android.graphics.Bitmap;
import android.opengl.GLES10;

/**
 * 按照规定宽度等比缩放图片
 */
public class ImageScaler {

	// Queries the GL texture size limit once; the value is not used further
	static {
		int[] texturSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, texturSize, 0);
		Math.max(texturSize[0], 4096);
	}

	// Scales the bitmap to the given width, keeping its aspect ratio
	public static Bitmap scaleBitmap(final Bitmap bitmap, final int printerWidth) {
		// The height is truncated. For example, 1000x333 at width 384 gives 333*384/1000 =
		// 127.872, so 127.
		return Bitmap.createScaledBitmap(bitmap, printerWidth,
				(int) ((double) (bitmap.getHeight() * printerWidth) / bitmap.getWidth()), true);
	}
}
