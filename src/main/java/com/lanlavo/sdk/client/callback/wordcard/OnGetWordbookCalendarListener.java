/*
 * Callback delivering wordbook calendar raw bytes, or a failure code and message.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnGetWordbookCalendarListener {
    void onGetFailed(int code, String message);
    void onGetSuccess(byte[] data);
}
