/*
 * Extends the base device description with four string fields and marks the object as the cloud
 * series. Paper and print width handling, the getter defaults and the setter chain all come
 * unchanged from BaseDeviceInfo.
 */
package com.lanlavo.sdk.device;

import java.util.Arrays;

public class CloudDeviceInfo extends BaseDeviceInfo{

    private String randomCode;
    private String md5;
    private String linkState;
    private String macAddress_LAN;

    /**
     * Uses the two-argument base constructor, which stores devType without upper-casing and leaves
     * address, guid and version unset. seriesType is fixed to SERIES_CLOUD here.
     */
    public CloudDeviceInfo(String devName, String devType) {
        super(devName, devType);
        this.seriesType = SERIES_CLOUD;
    }

    public String getLinkState() {
        return linkState;
    }

    public String getMacAddress_LAN() {
        return macAddress_LAN;
    }

    public String getMd5() {
        return md5;
    }

    public String getRandomCode() {
        return randomCode;
    }

    public void setLinkState(String linkState) {
        this.linkState = linkState;
    }

    public void setMacAddress_LAN(String macAddress_LAN) {
        this.macAddress_LAN = macAddress_LAN;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    @Override
    public String toString() {
        // Lists the four cloud fields first, then seriesType, which the base toString omits. The
        // base fields follow as raw values, so getter defaults such as density 75 or version
        // "0.0.0" do not appear.
        return "CloudDeviceInfo{" +
                "randomCode='" + randomCode + '\'' +
                ", md5='" + md5 + '\'' +
                ", linkState='" + linkState + '\'' +
                ", macAddress_LAN='" + macAddress_LAN + '\'' +
                ", seriesType=" + seriesType +
                ", protocol=" + protocol +
                ", devName='" + devName + '\'' +
                ", devAlias='" + devAlias + '\'' +
                ", devMacAddress='" + devMacAddress + '\'' +
                ", devGuid='" + devGuid + '\'' +
                ", devVersion='" + devVersion + '\'' +
                ", devSN='" + devSN + '\'' +
                ", devDensity=" + devDensity +
                ", devBattery=" + devBattery +
                ", devPowerDownTime=" + devPowerDownTime +
                ", devType='" + devType + '\'' +
                ", devCountryName='" + devCountryName + '\'' +
                ", devBtModel='" + devBtModel + '\'' +
                ", devBtVersion='" + devBtVersion + '\'' +
                ", devSupportPaperWidth=" + Arrays.toString(devSupportPaperWidth) +
                ", devPaperWidth=" + devPaperWidth +
                ", devPrintWidth=" + devPrintWidth +
                ", devPrintHotSpot=" + devPrintHotSpot +
                ", devPrintDpi=" + devPrintDpi +
                ", devMaxLen=" + devMaxLen +
                ", tpSizeInfoList=" + tpSizeInfoList +
                ", offsetStart=" + offsetStart +
                '}';
    }
}
