/*
 * Describes a printer device: identity strings, battery, density, power-down time, and paper and
 * print widths. Several getters return a default when the field is unset, while toString prints
 * the raw fields. The setters for version, type, paper width and supported widths call each other.
 * setDevVersion can call setDevType, which calls setDevPaperWidth. setDevPaperWidth derives
 * devPrintWidth and may replace the supported-width list, and setDevSupportPaperWidth may call
 * setDevPaperWidth with the largest width. setDevPaperWidth reads devPrintDpi and devPrintHotSpot,
 * so set those first; otherwise the print width is not derived from them.
 */
package com.lanlavo.sdk.device;

import android.text.TextUtils;

import printkit.core.config.PrintWidthTable;
import app.print.protocol.PrintProtocol;
import app.util.AppUtils;
import com.lanlavo.sdk.api.entity.base.BaseEntity;
import com.lanlavo.sdk.client.DeviceApi;

import java.util.Arrays;
import java.util.List;

class BaseDeviceInfo extends BaseEntity {


    /**
     * Values for seriesType; CloudDeviceInfo assigns SERIES_CLOUD in its constructor.
     */
    public static final int SERIES_BLUETOOTH = 1;
    public static final int SERIES_CLOUD = 2;

    protected int protocol = 0;
    protected String devName;
    protected String devAlias;
    protected String devMacAddress;
    protected String devGuid;
    protected String devVersion;
    protected String devSN;
    protected int devDensity;
    protected int devBattery;
    protected int devPowerDownTime;//second
    protected String devType;//P1 P2
    protected String devCountryName;
    protected String devBtModel;
    protected String devBtVersion;
    protected int[] devSupportPaperWidth;//设备支持的纸宽
    protected int devPaperWidth;//实体纸宽
    protected int devPrintWidth;
    protected int devPrintHotSpot;//打印热点
    protected int devPrintDpi;//打印精度
    protected int devMaxLen;
    protected List<TpSizeInfo> tpSizeInfoList;
    /**
     * 请参考{@link BaseDeviceInfo#SERIES_BLUETOOTH} 和 {@link BaseDeviceInfo#SERIES_CLOUD}
     */
    protected int seriesType;
    /**
     * Changed by setDevPaperWidth only when the new width is 0 and tpSizeInfoList has a non-null
     * entry; otherwise it changes only through setOffsetStart.
     */
    protected int offsetStart;


    /**
     * Stores devType without the upper-casing that setDevType applies; getDevType upper-cases it
     * on read.
     */
    public BaseDeviceInfo(String devName, String devType) {
        this.devName = devName;
        this.devType = devType;
    }

    public BaseDeviceInfo(String devName, String devMacAddress, String devGuid) {
        this.devName = devName;
        this.devMacAddress = devMacAddress;
        this.devGuid = devGuid;
    }

    /**
     * Sets devName before calling setDevVersion because that setter reads devName to decide
     * whether to assign a default type.
     */
    public BaseDeviceInfo(String devName, String devMacAddress, String version, String devAlias) {
        this.devName = devName;
        this.devMacAddress = devMacAddress;
        this.devAlias = devAlias;
        setDevVersion(version);
    }


    private List<TpSizeInfo> getTpSizeInfoList() {
        return tpSizeInfoList;
    }

    /**
     * Private, so callers can change the print width only through setDevPaperWidth or setDevType.
     */
    private void setDevPrintWidth(int devPrintWidth) {
        this.devPrintWidth = devPrintWidth;
    }

    public String getDevAlias() {
        // A null or empty alias falls back to devName, including an alias that setDevAlias trimmed
        // down to empty.
        if(TextUtils.isEmpty(devAlias)){
            return devName;
        }
        return devAlias;
    }

    public int getDevBattery() {
        // Readings of 95 or more are reported as 100; for example 94 stays 94 and 96 becomes 100.
        return devBattery < 95 ? devBattery : 100;
    }

    public String getDevBtModel() {
        return devBtModel;
    }

    public String getDevBtVersion() {
        return devBtVersion;
    }

    public String getDevCountryName() {
        return devCountryName;
    }

    public int getDevDensity() {
        // A stored 0 is treated as unset and reported as 75.
        return devDensity == 0 ? 75 : devDensity;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getDevMacAddress() {
        return devMacAddress;
    }

    public int getDevMaxLen() {
        return devMaxLen;
    }

    public String getDevName() {
        return devName;
    }

    public int getDevPaperWidth() {
        return devPaperWidth;
    }

    public int getDevPowerDownTime() {
        return devPowerDownTime;
    }

    public byte[] getDevPowerDownTimeByte() {
        return AppUtils.shortToBytesLittleEndian(devPowerDownTime);
    }

    public String getDevPowerDownTimeStr() {
        // Integer division truncates, so 90 seconds gives "1 min(s)" and 30 seconds gives "0
        // min(s)"; only 0 gives "Never".
        if (devPowerDownTime != 0) {
            return devPowerDownTime / 60 + " min(s)";
        }else{
            return "Never";
        }
    }

    public int getDevPrintDpi() {
        return devPrintDpi;
    }

    public int getDevPrintHotSpot() {
        return devPrintHotSpot;
    }

    public int getDevPrintWidth() {
        return devPrintWidth;
    }

    public String getDevSN() {
        // A null or empty serial reads as a fixed placeholder of X characters.
        return TextUtils.isEmpty(devSN) ? "XXXXXXXXXXXX" : devSN;
    }

    public int[] getDevSupportPaperWidth() {
        return devSupportPaperWidth;
    }

    public String getDevType() {
        // With no stored type, the label is derived from devName through PrintProtocol. A stored
        // type is upper-cased on every read, which covers values the constructors stored without
        // upper-casing.
        if (TextUtils.isEmpty(devType)) {
            return PrintProtocol.getModelLabel(devName);
        } else {
            return devType.toUpperCase();
        }
    }

    public String getDevVersion() {
        // Only null maps to "0.0.0"; an empty string is returned unchanged.
        return devVersion == null ? "0.0.0" : devVersion;
    }

    public int getOffsetStart() {
        return offsetStart;
    }

    public int getProtocol() {
        return protocol;
    }

    public void setDevAlias(String devAlias) {
        // Trims before storing, so a whitespace-only alias becomes empty; a null argument throws.
        this.devAlias = devAlias.trim();
    }

    public void setDevBattery(int devBattery) {
        this.devBattery = devBattery;
    }

    public void setDevBtModel(String devBtModel) {
        this.devBtModel = devBtModel;
    }

    public void setDevBtVersion(String devBtVersion) {
        this.devBtVersion = devBtVersion;
    }

    public void setDevCountryName(String devCountryName) {
        this.devCountryName = devCountryName;
    }

    public void setDevDensity(int devDensity) {
        this.devDensity = devDensity;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public void setDevMacAddress(String devMacAddress) {
        this.devMacAddress = devMacAddress;
    }

    public void setDevMaxLen(int devMaxLen) {
        this.devMaxLen = devMaxLen;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }


    public void setDevPaperWidth(int devPaperWidth) {
        this.devPaperWidth = devPaperWidth;
        // More than one supported width: known paper sizes map to a print width in dots, depending
        // on dpi.
        if (getDevSupportPaperWidth() != null && getDevSupportPaperWidth().length > 1) {
            // At 200 dpi, 57 gives 384 and 79/80 give 576. At 300 dpi, 57 gives 576, 79/80 give
            // 864 and 110 to 112 give 1248. Any other width or dpi leaves the print width
            // unchanged.
            switch (devPaperWidth) {
                case 57://57mm纸
                    if (this.devPrintDpi == 200) {
                        setDevPrintWidth(384);
                    } else if (this.devPrintDpi == 300) {
                        setDevPrintWidth(576);
                    }
                    break;
                case 79://80mm纸
                case 80://80mm纸
                    if (this.devPrintDpi == 200) {
                        setDevPrintWidth(576);
                    } else if (this.devPrintDpi == 300) {
                        setDevPrintWidth(864);
                    }
                    break;
                case 110://112mm纸
                case 111://112mm纸
                case 112://112mm纸
                    if (this.devPrintDpi == 300) {
                        setDevPrintWidth(1248);
                    }
                    break;
            }
        } else {
            // Zero or one supported width: the list becomes just this width. The one-element array
            // keeps setDevSupportPaperWidth from calling back into this method.
            setDevSupportPaperWidth(new int[]{devPaperWidth});
            // A zero hot spot leaves the earlier print width in place, such as the one set by
            // setDevType.
            if (devPrintHotSpot != 0) {
                setDevPrintWidth(devPrintHotSpot);
            }
        }


        // Resets offsetStart to 0 only when the new width is 0 and at least one list entry is
        // non-null; any other width leaves offsetStart unchanged.
        if (tpSizeInfoList != null) {
            for (int i = 0; i < tpSizeInfoList.size(); i++) {
                TpSizeInfo tpSizeInfo = tpSizeInfoList.get(i);
                if (tpSizeInfo != null) {
                    if (devPaperWidth == 0) {
                        setOffsetStart(0);
                    }
                }

            }
        }

    }

    public void setDevPowerDownTime(int devPowerDownTime) {
        this.devPowerDownTime = devPowerDownTime;
    }

    public void setDevPrintDpi(int devPrintDpi) {
        this.devPrintDpi = devPrintDpi;
    }

    public void setDevPrintHotSpot(int devPrintHotSpot) {
        this.devPrintHotSpot = devPrintHotSpot;
    }

    public void setDevSN(String devSN) {
        this.devSN = devSN;
    }


    /**
     * Needs a non-null array. With more than one entry, the largest becomes the paper width
     * through setDevPaperWidth; for example {57, 80} selects 80, which at 200 dpi gives print
     * width 576. A single entry only replaces the list and leaves paper and print width unchanged.
     */
    public void setDevSupportPaperWidth(int[] devSupportPaperWidth) {
        this.devSupportPaperWidth = devSupportPaperWidth;
        if (devSupportPaperWidth.length > 1) {
            int max = devSupportPaperWidth[0];
            for (int value : devSupportPaperWidth) {
                if (max < value) {
                    max = value;
                }
            }
            setDevPaperWidth(max);
        }

    }

    public void setDevType(String devType) {
        // Stores the upper-cased type but passes the raw argument to both lookups; a null argument
        // throws.
        this.devType = devType.toUpperCase();
        // Runs only while no paper width is known. The print width from PrintWidthTable is set
        // first, then setDevPaperWidth may override it with the hot spot or the dpi table.
        if (devPaperWidth == 0) {
            setDevPrintWidth(PrintWidthTable.getPrintWidth(devType));
            setDevPaperWidth(DeviceApi.getDevPaperWidth(devType));
        }
    }

    public void setDevVersion(String devVersion) {
        this.devVersion = devVersion;
        // When devName equals this fixed literal and no type is set yet, the type becomes P1.
        // Through setDevType, that can also fill in the paper and print width.
        if (TextUtils.equals("MiaoMiaoJi", devName) && TextUtils.isEmpty(devType)) {
            setDevType("P1");
        }
    }

    public void setOffsetStart(int offsetStart) {
        this.offsetStart = offsetStart;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setTpSizeInfoList(List<TpSizeInfo> tpSizeInfoList) {
        this.tpSizeInfoList = tpSizeInfoList;
    }

    @Override
    public String toString() {
        // Prints raw fields rather than getter results, so an unset density shows 0, not 75, and a
        // null version shows null.
        return "DeviceInfo{" +
                "protocol=" + protocol +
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

    /**
     * Has no members; setDevPaperWidth only checks list entries for null.
     */
    public static class TpSizeInfo {


    }
}
