/*
 * Callback interface delivering a received clock time-system setting as an int.
 */
package com.lanlavo.sdk.client.callback.clock;

public interface OnClockTimeSystemRecvListener {
    void onTimeSystemReceived(int result);
}
