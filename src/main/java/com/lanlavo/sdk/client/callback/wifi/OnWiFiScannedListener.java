/*
 * Callback receiving the WiFiInfo list produced by a Wi-Fi scan.
 */
package com.lanlavo.sdk.client.callback.wifi;

import com.lanlavo.sdk.device.WiFiInfo;

import java.util.List;

public interface OnWiFiScannedListener {
    void onWiFiListScanned(List<WiFiInfo> list);
}
