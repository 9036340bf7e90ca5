package com.lanlavo.sdk.client.callback.wordcard;

/**
 * Calendar data arrives as raw bytes; a failure carries a code and message.
 */
public interface OnGetWordbookCalendarListener {
    void onGetFailed(int i, String str);
    void onGetSuccess(byte[] bArr);
}
