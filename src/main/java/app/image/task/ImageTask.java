/*
 * Base AsyncTask for image work: a constructor stores either a bitmap or a byte array with a size,
 * and subclasses compute an Object in doInBackground and pass it to the listener from
 * onPostExecute.
 */
package app.image.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public abstract class ImageTask extends AsyncTask<Void, Void, Object> {
    protected Bitmap bitmap;
    protected int size;
    protected byte[] data;

    /**
     * Package-private; when null, subclasses drop the result.
     */
    ResultListener listener;

    public ImageTask(Bitmap bitmap, int size) {
        this.bitmap = bitmap;
        this.size = size;
    }

    public ImageTask(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public interface ResultListener {
        void onResult(Object result);
    }
}
