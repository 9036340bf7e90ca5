// Stands in for the Flutter engine's io.flutter.embedding.engine.dart.DartMessenger (not on Maven Central): the messenger
// that joins the platform side (channels and their handlers) to the Dart side. dispatch() plays a call made from Dart;
// listen() lets the Dart side receive what the platform side sends on a channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Both directions run the receiver at once on the caller's thread, whereas Flutter's messenger
 * hands messages to Dart asynchronously and runs platform handlers on the main thread unless a
 * task queue is given.
 */
public class DartMessenger implements BinaryMessenger {

    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartListeners = new ConcurrentHashMap<>();

    @Override
    public void send(String channel, MethodCall message, MethodChannel.Result reply) {
        BinaryMessageHandler listener = dartListeners.get(channel);
        if (listener != null) {
            listener.onMessage(message, reply);
        } else if (reply != null) {
            reply.notImplemented();
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /** A call from Dart: delivered to the channel's platform handler, answered not-implemented when there is none. */
    public void dispatch(String channel, MethodCall call, MethodChannel.Result reply) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMessage(call, reply);
        }
    }

    /** Makes listener the Dart side of a channel; null removes it. */
    public void listen(String channel, BinaryMessageHandler listener) {
        if (listener == null) {
            dartListeners.remove(channel);
        } else {
            dartListeners.put(channel, listener);
        }
    }
}
