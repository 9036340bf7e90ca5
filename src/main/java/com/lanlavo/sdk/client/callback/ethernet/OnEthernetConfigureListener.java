/*
 * Callback interface for Ethernet configuration with three outcomes: timeout, success, or failure
 * with a code and message.
 */
package com.lanlavo.sdk.client.callback.ethernet;

public interface OnEthernetConfigureListener {
    void onConfigureTimeout();
    void onConfigureSuccess();
    void onConfigureFailed(int code, String errorMsg);
}
