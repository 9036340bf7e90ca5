/*
 * Device status listener: subclasses must implement the status-change and recovery-report
 * callbacks, while the idle callback and the two mileage callbacks default to empty bodies.
 */
package com.lanlavo.sdk.client.callback.printer;

import com.lanlavo.sdk.client.callback.device.OnDevListener;
import com.lanlavo.sdk.device.DeviceInfo;

/**
 * 打印机自身状态改变的回调.
 */
public abstract class OnDevStatusListener extends OnDevListener {

    public abstract void onDevStatusChanged(int status, String msg);

    public abstract void onDevReportRecoverySystem(DeviceInfo device);

    public void onDevIdle() {
    }

    public void onDevRemainingMileage(float mileage) {
    }

    public void onDevPrintedMileage(float mileage) {
    }
}
