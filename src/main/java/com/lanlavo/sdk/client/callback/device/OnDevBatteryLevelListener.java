/*
 * SDK listener delivering the current device battery level as one int per call.
 */
package com.lanlavo.sdk.client.callback.device;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

public interface OnDevBatteryLevelListener extends OnSDKBaseListener {
    /**
     * 当前设备电量
     *
     * @param batteryLevel 电量
     */
    void onBatteryLevel(int batteryLevel);
}
