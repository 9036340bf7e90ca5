/*
 * Forwards each Result reply by posting it to a handler on the main looper, so SDK callbacks on
 * other threads can answer Flutter. Each reply runs later, in post order, not before the calling
 * method returns.
 */
package co.weldadex.printer_plugins;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * A wrapper for Flutter's {@link MethodChannel.Result} that replies on the main thread
 */
class MethodResultWrapper implements MethodChannel.Result {
    private final MethodChannel.Result methodResult;
    private final Handler handler;

    /**
     * Wraps the given {@link MethodChannel.Result}
     */
    MethodResultWrapper(MethodChannel.Result methodResult) {
        this.methodResult = methodResult;
        // Binding to the main looper rather than the current thread's means the wrapper can be
        // built on any thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void error(
            final String errorCode, final String errorMessage, final Object errorDetails) {
        // The arguments are final so the posted Runnable can capture them for the deferred call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                methodResult.error(errorCode, errorMessage, errorDetails);
            }
        });
    }

    @Override
    public void notImplemented() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                methodResult.notImplemented();
            }
        });
    }

    @Override
    public void success(final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                methodResult.success(result);
            }
        });
    }
}
