/*
 * Writes informational messages to the Android log under the tag Lanlavo.
 */
package app.printer.protocol;

class LanlavoLog {

    private static final String TAG = "Lanlavo";

    public static void info(String text) {
        android.util.Log.i(TAG, text);
    }

}
