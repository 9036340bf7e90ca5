/*
 * Listener for values reported by the device; every method body is empty, so subclasses override
 * only the notifications they care about.
 */
package com.lanlavo.sdk.client.callback.printer;

public abstract class OnDevDataReceivedListener {
    /**
     * 当前设备电量
     *
     * @param batteryLevel 电量
     */
    public void onBatteryLevelReceived(int batteryLevel) {
    }

    /**
     * 打印浓度
     *
     * @param printSensitivity 打印浓度
     */
    public void onPrintSensitivityReceived(int printSensitivity) {
    }

    public void onTomatoNoteEnableReceived(int enable) {
    }

    /**
     * Send outcomes arrive as a boolean success flag, whereas the enable values arrive as ints.
     */
    public void onTomatoNoteSentStatus(boolean success) {
    }

    public void onAlarmNoteEnableReceived(int enable) {
    }

    public void onAlarmNoteSentStatus(boolean success) {
    }
}
