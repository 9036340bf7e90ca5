/*
 * Callback interface with two paths: onSuccess carries no data, while onFailed carries a code and
 * message.
 */
package com.lanlavo.sdk.client.callback.bluetoothstatus;

public interface OnBluetoothTurnOffListener {
    void onFailed(int code, String errorMsg);
    void onSuccess();
}
