/*
 * Callback interface delivering found cloud devices as one List of CloudDeviceInfo per call.
 */
package com.lanlavo.sdk.client.callback.mmbox;

import com.lanlavo.sdk.device.CloudDeviceInfo;

import java.util.List;

/**
 * 发现CloudDevice的回调
 */
public interface OnCloudDeviceFoundListener {
    void onDeviceFound(List<CloudDeviceInfo> deviceInfo);
}
