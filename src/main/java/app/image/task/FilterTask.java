/*
 * Same scale and filter steps as FilterBytesTask, but returns the filtered Bitmap itself, or null
 * if any step throws.
 */
package app.image.task;

import android.graphics.Bitmap;
import android.util.Log;

import app.gl.util.ImageScaler;
import app.printer.ImageProcessor;

public class FilterTask extends BitmapTask {

	public FilterTask(Bitmap bitmap, int size) {
		super(bitmap, size);
	}

	@Override
	protected Object doInBackground(Void... params) {
        Bitmap result = null;
		try {
			bitmap = ImageScaler.scaleBitmap(bitmap, size);
			// copy with true makes a mutable ARGB_8888 bitmap, which replaces the scaled one in
			// the field before filtering.
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Bitmap newbitmap = ImageProcessor.applyFilter(bitmap, 0);
            // Without a filter result the listener gets a read-only copy instead.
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
