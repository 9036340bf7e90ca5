/*
 * Base for tasks that start from a Bitmap; it adds no behaviour beyond ImageTask.
 */
package app.image.task;

import android.graphics.Bitmap;

public abstract class BitmapTask extends ImageTask {
    public BitmapTask(Bitmap bitmap, int size) {
        super(bitmap, size);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
