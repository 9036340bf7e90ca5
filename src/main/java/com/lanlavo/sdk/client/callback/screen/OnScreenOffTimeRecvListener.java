/*
 * Callback interface delivering a received screen-off time setting as an int.
 */
package com.lanlavo.sdk.client.callback.screen;

public interface OnScreenOffTimeRecvListener {
    void onScreenOffTimeReceived(int result);
}
