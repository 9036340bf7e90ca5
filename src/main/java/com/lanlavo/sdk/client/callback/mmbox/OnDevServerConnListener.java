/*
 * Callback interface for a device server connection, signalling either connected or connect
 * timeout.
 */
package com.lanlavo.sdk.client.callback.mmbox;

public interface OnDevServerConnListener {
    void onConnected();
    void onConnectTimeout();
}
