/*
 * Callback for wordbook initialization: progress values, two ints on success, or failure.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnInitializeWordbookListener {
    void onFailed();
    void onProgress(long progress);
    void onSuccess(int i, int i2);
}
