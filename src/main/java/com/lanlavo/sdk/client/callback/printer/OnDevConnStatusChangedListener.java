/*
 * Connection-state listener whose four callbacks have empty default bodies, so a subclass
 * overrides only what it needs: connecting, connected, disconnected with the BluetoothDevice, or
 * failed with an error code.
 */
package com.lanlavo.sdk.client.callback.printer;

import android.bluetooth.BluetoothDevice;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

public abstract class OnDevConnStatusChangedListener implements OnSDKBaseListener {

    /**
     * 设备正在连接的回调
     */
    public void onDevConnecting() {
    }

    /**
     * 设备连接的回调
     */
    public void onDevConnected() {
    }

    /**
     * 设备连接断开的回调
     *
     * @param device 外部的设备
     */
    public void onDevDisconnected(BluetoothDevice device) {
    }

    /**
     * 设备连接失败的回调.
     *
     * @param errorCode 错误码
     */
    public void onDevConnectFailed(int errorCode) {
    }
}
