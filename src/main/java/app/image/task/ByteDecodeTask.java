/*
 * Runs PrtHelper.toPrintBytes on a byte array off the main thread and passes the result to the
 * listener.
 */
package app.image.task;

import android.util.Log;

import app.printer.PrtHelper;

/**
 * 以Bytes来进行数据传送
 */
public class ByteDecodeTask extends ImageTask {

	public ByteDecodeTask(byte[] data, int size) {
		super(data, size);
	}

	@Override
	protected Object doInBackground(Void... params) {
		// Stays null when data is null or conversion throws, and that null is still delivered.
		byte[] result = null;
		try {
			if (data != null) {
				result = PrtHelper.toPrintBytes(data);
			}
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
