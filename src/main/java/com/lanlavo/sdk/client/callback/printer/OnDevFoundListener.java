/*
 * Device search listener: found devices arrive as a List of LanlavoDevice, and a timeout has its
 * own callback; both are empty by default.
 */
package com.lanlavo.sdk.client.callback.printer;

import com.lanlavo.sdk.client.callback.device.OnDevListener;
import com.lanlavo.sdk.device.LanlavoDevice;

import java.util.List;

/**
 * 设备查找回调,主要获取{@link LanlavoDevice}
 */
public abstract class OnDevFoundListener extends OnDevListener {

    public void onDevFound(List<LanlavoDevice> devices) {
    }

    /**
     * 查找超时
     */
    public void onDevFoundTimeout() {
    }
}
