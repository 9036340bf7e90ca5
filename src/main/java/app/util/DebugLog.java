/*
 * Android logging helpers that build the log tag from the calling code, using either the caller's
 * simple class name or its class, method and line number, followed by "[DEBUG]". Both tag builders
 * read the stack of a fresh Throwable, so they name the right frame only when called directly from
 * one of the public log methods. The two HTTP methods use one fixed tag instead.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class DebugLog {
    private static String callerClassName() {
        // Frame 0 is this method and frame 1 is the public log method, so frame 2 is the code that
        // logged; a class "app.ui.Home" becomes "Home".
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        return caller.getClassName().substring(caller.getClassName().lastIndexOf(".") + 1);
    }

    private static String callerLocation() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        // Builds a tag such as "d:Home.onCreate(L:42)"; the line number is formatted with the
        // default locale.
        String msg = String.format(Locale.getDefault(),
                "%s.%s(L:%d)",
                caller.getClassName().substring(caller.getClassName().lastIndexOf(".") + 1),
                caller.getMethodName(),
                caller.getLineNumber()
        );
        String prefix = "d";
        if (!TextUtils.isEmpty(prefix)) {
            msg = prefix + ":" + msg;
        }
        return msg;
    }

    public static void logDebugWithLocation(String msg) {
        Log.d(callerLocation() + "[DEBUG]", msg);
    }

    public static void logErrorWithLocation(String msg) {
        Log.e(callerLocation() + "[DEBUG]", msg);
    }

    public static void logInfoWithLocation(String msg) {
        Log.i(callerLocation() + "[DEBUG]", msg);
    }

    public static void logVerboseWithLocation(String msg) {
        Log.v(callerLocation() + "[DEBUG]", msg);
    }

    public static void logWarnWithLocation(String msg) {
        Log.w(callerLocation() + "[DEBUG]", msg);
    }

    public static void logDebug(String msg) {
        Log.d(callerClassName() + "[DEBUG]", msg);
    }

    public static void logError(String msg) {
        Log.e(callerClassName() + "[DEBUG]", msg);
    }

    public static void logWarn(String msg) {
        Log.w(callerClassName() + "[DEBUG]", msg);
    }


    public static void logHttpInfo(String msg) {
        Log.i("Printmate -> http[DEBUG]", msg);
    }

    /**
     * Logs at info level despite its name, with a message such as "GET --> " followed by the url.
     */
    public static void logHttpDebug(String method, String url) {
        Log.i("Printmate -> http[DEBUG]", method + " --> " + url);
    }

}
