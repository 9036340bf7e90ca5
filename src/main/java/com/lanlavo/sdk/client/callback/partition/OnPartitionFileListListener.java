/*
 * SDK listener for partitioned file sending: send finished, an exception, or a denied permission
 * with its request code.
 */
package com.lanlavo.sdk.client.callback.partition;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

/**
 * 分片发送[文件路径]的回调
 */
public interface OnPartitionFileListListener extends OnSDKBaseListener {
    void onDevDataSendFinish();
    void onException(Exception e);
    void onPermissionDenied(String permission, int requestCode);
}
