/*
 * Same as MatrixFilterBytesTask up to applyRegions, but delivers the resulting Bitmap rather than
 * bytes, or null when a step throws.
 */
package app.image.task;

import android.graphics.Bitmap;
import android.util.Log;

import app.gl.util.ImageScaler;
import app.printer.ImageProcessor;

public class MatrixFilterTask extends BitmapTask {
	/**
	 * Holds the caller's array without copying it.
	 */
	private int matrix[][] = null;

	public MatrixFilterTask(Bitmap bitmap, int[][] matrix, int size) {
		super(bitmap, size);
		this.matrix = matrix;
	}

	@Override
	protected Object doInBackground(Void... params) {
        Bitmap result = null;
		try {
			bitmap = ImageScaler.scaleBitmap(bitmap, size);
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap newbitmap = ImageProcessor.applyRegions(bitmap, matrix);
            // A null region result falls back to a read-only ARGB_8888 copy of the scaled bitmap.
            result = newbitmap != null ? newbitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
		} catch (Exception e) {
			Log.e(null, "Exception = " + e.toString());
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}
}
