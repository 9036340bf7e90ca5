/*
 * SDK listener returning URL data as a String, or an error code and message.
 */
package com.lanlavo.sdk.client.callback.comm;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

public interface OnGetUrlServerListener extends OnSDKBaseListener {
    void onSuccess(String urlData);

    void onFailed(int errorCode, String errorMsg);
}
