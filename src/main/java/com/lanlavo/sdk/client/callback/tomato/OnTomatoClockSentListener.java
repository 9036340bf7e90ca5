/*
 * Callback given the int result of setting tomato work or break minutes.
 */
package com.lanlavo.sdk.client.callback.tomato;

public interface OnTomatoClockSentListener {
    void onTomatoClockListSent(int result);
}
