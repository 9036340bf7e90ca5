/*
 * Callback for a Wi-Fi setup outcome: success, or failure code and message.
 */
package com.lanlavo.sdk.client.callback.wifi;

public interface OnWiFiConfigureListener {
    void onConfigureFailed(int code, String errorMsg);
    void onConfigureSuccess();
}
