/*
 * initModelByBitmap is the only way shown to fill a model: it keeps the bitmap, copies its size
 * and reads every pixel into one array. The getters hand back those same references, so a change
 * to the returned pixel array changes the model's pixels.
 */
package com.lanlavo.algorithm.m;

import android.graphics.Bitmap;

/**
 * What the image algorithms work on: the bitmap they were given, its size, its ARGB pixels and the
 * filter parameters. The algorithms that return int write their result back into the bitmap.
 */
public class MMJImgAlgModel {

	private Bitmap originBitmap;
	private int width;
	private int height;
	private int[] pixels;
	private MmFilter_Para filterPara = new MmFilter_Para();

	public static MMJImgAlgModel initModelByBitmap(Bitmap bitmap) {
		MMJImgAlgModel model = new MMJImgAlgModel();
		model.originBitmap = bitmap;
		model.width = bitmap.getWidth();
		model.height = bitmap.getHeight();
		// One int per pixel, row-major, so pixel (x, y) is at y*width+x; a 100x50 bitmap gives
		// 5000 entries.
		model.pixels = new int[model.width * model.height];
		bitmap.getPixels(model.pixels, 0, model.width, 0, 0, model.width, model.height);
		return model;
	}

	public Bitmap getOriginBitmap() {
		return originBitmap;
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

	public MmFilter_Para getFilterPara() {
		return filterPara;
	}
}
