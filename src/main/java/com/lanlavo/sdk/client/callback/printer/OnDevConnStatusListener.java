package com.lanlavo.sdk.client.callback.printer;

import com.lanlavo.sdk.client.callback.device.OnDevListener;
import com.lanlavo.sdk.device.DeviceInfo;

/**
 * 打印机连接的状态
 */
public abstract class OnDevConnStatusListener extends OnDevListener {
    /**
     * 连接成功
     */
    public abstract void onDevConnSuccess(DeviceInfo deviceInfo, int defaultDensity, String macAddr, String rssi);

    /**
     * 连接失败
     *
     * @param errorCode 错误码
     * @param errorMsg 错误信息
     */
    public abstract void onDevConnFailed(int errorCode, String errorMsg);

    /**
     * 连接超时
     */
    public abstract void onDevConnTimeout();

    /**
     * 验证失败时回调的
     *
     * @param address 蓝牙地址
     * @param errCode 验证错误码
     * @param errMsg  验证错误信息
     */
    public abstract void onDevVerificationFailed(String address, int errCode, String errMsg);
}
