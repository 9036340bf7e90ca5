// Stands in for Flutter's io.flutter.plugin.common.MethodChannel (not on Maven Central): a named channel over a
// BinaryMessenger that hands incoming calls to its handler and sends method calls to the other side.
package io.flutter.plugin.common;

public class MethodChannel {

    /** Handles the calls arriving on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** The answer to one method call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments), null);
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        // As in Flutter, an exception thrown by the handler is answered as an error.
        messenger.setMessageHandler(name, (call, reply) -> {
            try {
                handler.onMethodCall(call, reply);
            } catch (RuntimeException e) {
                // Flutter also sends the exception's stack trace as the error details, whereas
                // here the details are always null.
                reply.error("error", e.getMessage(), null);
            }
        });
    }
}
