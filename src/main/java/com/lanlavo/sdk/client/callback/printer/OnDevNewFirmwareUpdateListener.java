/*
 * SDK listener for firmware update progress: started with the file size, progressing with current
 * and total counts, then finished or failed.
 */
package com.lanlavo.sdk.client.callback.printer;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

/**
 * 设备新版本的更新监听
 */
public interface OnDevNewFirmwareUpdateListener extends OnSDKBaseListener {
    void onNewFirmwareUpdateStarted(long fileSize);
    void onNewFirmwareUpdateProgressing(long status, long total);
    void onNewFirmwareUpdateFinished();
    void onNewFirmwareUpdateFailed();
}
