/*
 * SDK listener for a firmware check, reporting either a found version with its update description
 * or an error code and message.
 */
package com.lanlavo.sdk.client.callback.printer;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

/**
 * 设备新版本的检查监听
 */
public interface OnDevNewFirmwareCheckListener extends OnSDKBaseListener {
    void onNewFirmwareFound(String version, String updateDesc);
    void onNewFirmwareError(int errorCode, String errorMsg);
}
