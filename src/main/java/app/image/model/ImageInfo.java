/*
 * Wraps a Bitmap fixed at construction with separate width and height values that start at 0 and
 * are not read from the bitmap.
 */
package app.image.model;

import android.graphics.Bitmap;

public class ImageInfo {

	private Bitmap bitmap ;
	
	private int width;
	private int height;
	
	public ImageInfo(Bitmap b) {
		this.bitmap = b;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
	
	
}
