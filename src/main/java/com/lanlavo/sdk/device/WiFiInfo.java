/*
 * Wraps one SSID set at construction; getSSID returns it as given, and toString puts it in single
 * quotes.
 */
package com.lanlavo.sdk.device;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

/**
 * A Wi-Fi network seen by a cloud box (OnWiFiScannedListener).
 */
public class WiFiInfo extends BaseEntity {

    private String ssid;

    public WiFiInfo(String ssid) {
        this.ssid = ssid;
    }

    public String getSSID() {
        return ssid;
    }

    @Override
    public String toString() {
        return "WiFiInfo{ssid='" + ssid + "'}";
    }
}
