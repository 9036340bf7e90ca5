/*
 * Declares a callback with one method that receives a String result.
 */
package com.lanlavo.sdk.client.testtool.callback;

public interface StringCallback {

    void onResult(String result);

}
