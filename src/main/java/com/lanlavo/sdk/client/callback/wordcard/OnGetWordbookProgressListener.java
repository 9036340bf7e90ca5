/*
 * Callback delivering wordbook progress raw bytes, or a failure code and message.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnGetWordbookProgressListener {
    void onGetFailed(int code, String message);
    void onGetSuccess(byte[] data);
}
