/*
 * Callback interface tracking Ethernet connection state through connecting, connected and
 * disconnect notifications, none carrying data.
 */
package com.lanlavo.sdk.client.callback.ethernet;

public interface OnEthernetConnListener {
    void onConnecting();
    void onConnected();
    void onDisconnect();
}
