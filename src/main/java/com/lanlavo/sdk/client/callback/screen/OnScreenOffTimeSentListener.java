/*
 * Callback interface reporting the outcome of sending a screen-off time setting as an int.
 */
package com.lanlavo.sdk.client.callback.screen;

public interface OnScreenOffTimeSentListener {
    void onScreenOffTimeSent(int result);
}
