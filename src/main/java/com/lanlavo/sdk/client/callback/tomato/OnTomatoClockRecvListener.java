/*
 * Callback that receives the tomato clock settings as an int array.
 */
package com.lanlavo.sdk.client.callback.tomato;

public interface OnTomatoClockRecvListener {
    void onTomatoClockListReceived(int[] tomato);
}
