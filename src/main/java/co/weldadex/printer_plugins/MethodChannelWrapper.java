package co.weldadex.printer_plugins;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

/**
 * A wrapper for Flutter's {@link MethodChannel} that invokes methods on the main thread
 */
class MethodChannelWrapper {
    private final MethodChannel channel;
    private final Handler handler;

    /**
     * Wraps the given {@link MethodChannel}
     */
    MethodChannelWrapper(MethodChannel methodChannel) {
        this.channel = methodChannel;
        // Bound to the main looper because Flutter channel calls must run on the platform thread,
        // while Bluetooth callbacks can arrive on other threads.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Invokes a method on the channel
     *
     * @param method method name
     * @param arguments method arguments
     */
    public void invokeMethod(final String method, final Object arguments) {
        // Always posted, so the call runs later even when made from the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                channel.invokeMethod(method, arguments);
            }
        });
    }
}
