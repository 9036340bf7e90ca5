/*
 * Callback receiving the wordbook binding status as a single int code.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnWordbookBindingStatusListener {
    void onBindingStatus(int status);
}
