/*
 * SDK listener reporting initialization in one call, through a success flag plus a message string.
 */
package com.lanlavo.sdk.client.callback.comm;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

public interface OnInitStatusListener extends OnSDKBaseListener {
    /**
     * 初始化状态
     */
    void initStatus(boolean success, String msg);
}
