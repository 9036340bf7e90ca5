/*
 * Declares a callback with one method that receives a long value.
 */
package com.lanlavo.sdk.client.testtool.callback;

public interface LongCallback {

    void onDelay(long delay);

}
