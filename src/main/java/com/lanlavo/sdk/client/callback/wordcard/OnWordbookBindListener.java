/*
 * Callback for a wordbook bind: success, or a failure code and message.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnWordbookBindListener {
    void onBindFailed(int code, String message);
    void onBindSuccess();
}
