/*
 * Callback interface that delivers a received clock time as a String value.
 */
package com.lanlavo.sdk.client.callback.clock;

public interface OnClockTimeRecvListener {
    void onTimeReceived(String time);
}
