/*
 * Declares a listener with two no-argument methods, one for success and one for failure.
 */
package com.lanlavo.sdk.client.testtool.callback;

public interface StatusListener {
    void onSuccess();

    void onFailed();
}
