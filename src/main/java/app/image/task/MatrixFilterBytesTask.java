/*
 * Scales a bitmap to the given width, applies ImageProcessor.applyRegions with the stored matrix,
 * and converts the outcome with toProcessedBytes, giving the listener a byte array or null on any
 * exception.
 */
package app.image.task;

import android.graphics.Bitmap;
import android.util.Log;

import app.gl.util.ImageScaler;
import app.printer.ImageProcessor;

public class MatrixFilterBytesTask extends BitmapTask {
	/**
	 * Kept as the reference passed in, not copied, so caller edits made before the task runs are
	 * seen.
	 */
	private int matrix[][] = null;

	public MatrixFilterBytesTask(Bitmap bitmap, int[][] matrix, int size) {
		super(bitmap, size);
		this.matrix = matrix;
	}

	@Override
	protected Object doInBackground(Void... params) {
        byte result[] = null;
		try {
			bitmap = ImageScaler.scaleBitmap(bitmap, size);
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap newbitmap = ImageProcessor.applyRegions(bitmap, matrix);
            newbitmap = newbitmap != null ? newbitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
            result = ImageProcessor.toProcessedBytes(newbitmap, size);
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
