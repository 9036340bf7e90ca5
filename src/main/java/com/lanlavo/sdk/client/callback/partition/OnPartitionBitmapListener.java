package com.lanlavo.sdk.client.callback.partition;

import android.graphics.Bitmap;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

/**
 * 分片发送 [{@link Bitmap}] 的回调
 */
public interface OnPartitionBitmapListener extends OnSDKBaseListener {
    /**
     * 发送分片bmp的回调
     * @param offset 距离bmp开头的偏移量
     * @return 分片后的bmp信息
     */
    Bitmap onSendPartitiveBmp(int offset);
    void onException(Exception e);
    /**
     * Use requestCode to match the denial to the permission request that caused it.
     */
    void onPermissionDenied(String permission, int requestCode);
}
