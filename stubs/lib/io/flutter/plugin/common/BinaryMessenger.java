// Stands in for Flutter's io.flutter.plugin.common.BinaryMessenger (the engine's side of platform channels, not on Maven Central).
// Messages travel as MethodCall objects instead of codec-encoded ByteBuffers, and replies as a MethodChannel.Result.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Receives the messages sent on one channel. */
    interface BinaryMessageHandler {
        void onMessage(MethodCall message, MethodChannel.Result reply);
    }

    /** Sends a message from the platform side to whoever listens on the channel; reply may be null. */
    void send(String channel, MethodCall message, MethodChannel.Result reply);

    /** Installs the platform-side handler of a channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
