/*
 * Callback interface reporting the outcome of sending the clock time-system setting as an int.
 */
package com.lanlavo.sdk.client.callback.clock;

public interface OnClockTimeSystemSentListener {
    void onTimeSystemSent(int result);
}
