/*
 * Holds the reported state of one device and derives its print geometry from that state. Most
 * setters only store a value, but setDevSupportPaperWidth, setDevPaperWidth, setDevType and
 * setDevVersion chain into each other. A supported-width list picks its largest entry as the
 * current width. The current width then sets the printable dot width, from the dpi or from the hot
 * spot when only one width is known, and the start offset from tpSizeInfoList. Dpi, hot spot and
 * the offset list must therefore be set before the widths, or the derived values stay unfilled,
 * and several getters substitute defaults for empty or zero fields.
 */
package com.lanlavo.sdk.device;

import android.text.TextUtils;

import com.lanlavo.sdk.api.entity.base.BaseEntity;
import com.lanlavo.sdk.client.DeviceApi;

import app.util.AppUtils;
import printkit.core.config.PrintWidthTable;
import app.print.protocol.PrintProtocol;

import java.util.Arrays;
import java.util.List;

public class DeviceInfo extends BaseEntity {

    /**
     * Values compared against devCategory by the is... checks below; a category of 0, the field's
     * default, matches none of them.
     */
    public static final int CATEGORY_THERMAL = 1;
    public static final int CATEGORY_CLOUDBOX = 2;
    public static final int CATEGORY_WORDCARD = 3;
    public static final int CATEGORY_A4PRINTER = 4;

    private int protocol = 0;

    private String devName = "";

    private String devAlias = "";

    private String devMacAddress = "";

    private String devGuid = "";

    private String devVersion = "";

    private String devSN = "";

    private int devDensity;
    private int devBattery;
    private int devPowerDownTime;

    private String devType = "";

    private String devCountryName = "";
    private String devBtModel = "";
    private String devBtVersion = "";
    private String dateTime = "";

    /**
     * Null until set; setDevPaperWidth treats a null or one-entry array as a single-width device
     * and replaces it with that one width.
     */
    private int[] devSupportPaperWidth; // 设备支持的纸张宽度

    private int devPaperWidth;   // 设备当前设置的纸张宽度
    private int devPrintWidth;   // 可打印宽度
    private int devPrintHotSpot; // 一行最大打印的点数
    private int devPrintDpi;     // dpi 200/300

    private int devMaxLen;
    private int devMaxCache;

    private List<TpSizeInfo> tpSizeInfoList; // 各纸张宽度对应的起始偏移
    private int offsetStart;

    /**
     * One entry of tpSizeInfoList, pairing a paper width with the start offset that
     * setDevPaperWidth copies into offsetStart when the widths match.
     */
    public static class TpSizeInfo {
        int paperWidth;
        int offset;

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setPaperWidth(int paperWidth) {
            this.paperWidth = paperWidth;
        }
    }

    private float remainingMileage;

    private int devCategory;

    private List<TpSizeInfo> getTpSizeInfoList() {
        return tpSizeInfoList;
    }

    /**
     * Private because the printable width is only ever derived, by setDevPaperWidth and
     * setDevType, never set from outside.
     */
    private void setDevPrintWidth(int devPrintWidth) {
        this.devPrintWidth = devPrintWidth;
    }

    /**
     * Records the creation time as a formatted timestamp in dateTime; every other field keeps its
     * default until a setter runs.
     */
    public DeviceInfo(String devName, String devMacAddress) {
        this.devName = devName;
        this.devMacAddress = devMacAddress;
        this.dateTime = AppUtils.formatNow("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Falls back to the device name while no alias is set, so an alias cleared to empty, or to
     * whitespace that setDevAlias trims away, shows the name again.
     */
    public String getDevAlias() {
        if (TextUtils.isEmpty(devAlias))
            return devName;
        return devAlias;
    }

    /**
     * Readings of 95 or more are reported as full: 96 returns 100, while 94 is returned unchanged.
     */
    public int getDevBattery() {
        if (devBattery >= 95) return 100;
        return devBattery;
    }

    public String getDevBtModel() {
        return devBtModel;
    }

    public String getDevBtVersion() {
        return devBtVersion;
    }

    public int getDevCategory() {
        return devCategory;
    }

    public String getDevCountryName() {
        return devCountryName;
    }

    public int getDevDensity() {
        if (devDensity == 0) { // 默认打印浓度 75%
            return 75;
        }
        return devDensity;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getDevMacAddress() {
        return devMacAddress;
    }

    public int getDevMaxCache() {
        return devMaxCache;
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

    /**
     * Treats the stored value as seconds and truncates to whole minutes: 0 gives "Never", 90 gives
     * "1 min(s)", 600 gives "10 min(s)".
     */
    public String getDevPowerDownTimeStr() {
        if (devPowerDownTime == 0) return "Never";
        return devPowerDownTime / 60 + " min(s)";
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

    /**
     * A null or empty serial is shown as a fixed twelve-character placeholder.
     */
    public String getDevSN() {
        return TextUtils.isEmpty(devSN) ? "XXXXXXXXXXXX" : devSN;
    }

    public int[] getDevSupportPaperWidth() {
        return devSupportPaperWidth;
    }

    /**
     * When no type was reported, derives a label from the device name through PrintProtocol.
     */
    public String getDevType() {
        return TextUtils.isEmpty(devType) ? PrintProtocol.getModelLabel(devName) : devType;
    }

    /**
     * Only null gets the "0.0.0" fallback; an empty string is returned as is.
     */
    public String getDevVersion() {
        return devVersion == null ? "0.0.0" : devVersion;
    }

    public int getOffsetStart() {
        return offsetStart;
    }

    public int getProtocol() {
        return protocol;
    }

    public float getRemainingMileage() {
        return remainingMileage;
    }

    public boolean isA4Printer() {
        return devCategory == CATEGORY_A4PRINTER;
    }

    public boolean isCloudDevice() {
        return devCategory == CATEGORY_CLOUDBOX;
    }

    public boolean isThermalPrinter() {
        return devCategory == CATEGORY_THERMAL;
    }

    public boolean isWordCard() {
        return devCategory == CATEGORY_WORDCARD;
    }

    /**
     * Trims surrounding whitespace before storing; a null argument throws NullPointerException.
     */
    public void setDevAlias(String devAlias) {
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

    public void setDevCategory(int devCategory) {
        this.devCategory = devCategory;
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

    public void setDevMaxCache(int devMaxCache) {
        this.devMaxCache = devMaxCache;
    }

    public void setDevMaxLen(int devMaxLen) {
        this.devMaxLen = devMaxLen;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    /**
     * Stores the width, then re-derives print width and start offset. A null or single-entry
     * support list is replaced by just this width, and a nonzero hot spot becomes the print width;
     * that setDevSupportPaperWidth call does not come back here because the new array has one
     * entry.
     */
    public void setDevPaperWidth(int devPaperWidth) {
        this.devPaperWidth = devPaperWidth;
        if (getDevSupportPaperWidth() == null || getDevSupportPaperWidth().length <= 1) {
            setDevSupportPaperWidth(new int[]{devPaperWidth});
            if (devPrintHotSpot != 0)
                setDevPrintWidth(devPrintHotSpot);
        } else { // 按纸张宽度和 dpi 设置可打印宽度
            // For a multi-width device the print width comes from width and dpi: 57 gives 384 at
            // 200 dpi or 576 at 300, 79 or 80 gives 576 or 864, 110 to 112 gives 1248 only at 300
            // dpi, and 210 gives 2592 at any dpi. Any other width or dpi leaves the previous print
            // width in place.
            switch (devPaperWidth) {
                case 57: // 纸张 57mm
                    if (devPrintDpi == 200) {
                        setDevPrintWidth(384);
                    } else if (devPrintDpi == 300) {
                        setDevPrintWidth(576);
                    }
                    break;
                case 110:
                case 112:
                case 111:
                    if (devPrintDpi == 300) {
                        setDevPrintWidth(1248);
                    }
                    break;
                case 210: {
                    setDevPrintWidth(2592);
                    break;
                }
                case 80:
                case 79:
                    if (devPrintDpi == 200) {
                        setDevPrintWidth(576);
                    } else if (devPrintDpi == 300) {
                        setDevPrintWidth(864);
                    }
                    break;
                default:
                    break;
            }
        }
        // Scans every entry and skips nulls; the last entry whose width equals the new width sets
        // offsetStart, and with no match the previous offset stays.
        if (tpSizeInfoList != null)
            for (int i = 0; i < tpSizeInfoList.size(); i++) {
                TpSizeInfo tpSizeInfo = tpSizeInfoList.get(i);
                if (tpSizeInfo != null) {
                    if (devPaperWidth == tpSizeInfo.paperWidth) {
                        setOffsetStart(tpSizeInfo.offset);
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
     * With two or more entries, the largest becomes the current width, so {57, 80} selects 80. A
     * single entry changes nothing else, and a null argument throws at the length check.
     */
    public void setDevSupportPaperWidth(int[] devSupportPaperWidth) {
        this.devSupportPaperWidth = devSupportPaperWidth;
        // 设置当前设备 为 支持 的 最大的 纸张尺寸
        int topSize = devSupportPaperWidth.length > 1 ? devSupportPaperWidth[0] : 0;
        if (devSupportPaperWidth.length > 1) {
            for (int i : devSupportPaperWidth) {
                topSize = topSize < i ? i : topSize;
            }
            // Re-enters setDevPaperWidth, which sees the multi-entry list and takes the
            // width-and-dpi branch, so dpi must already be set.
            setDevPaperWidth(topSize);
        }
    }

    /**
     * Fills in widths only while no paper width is known. It takes the print width from
     * PrintWidthTable for this type, then the paper width from DeviceApi, whose setter may replace
     * that print width again.
     */
    public void setDevType(String devType) {
        this.devType = devType;
        if (devPaperWidth == 0) {
            setDevPrintWidth(PrintWidthTable.getPrintWidth(devType));
            setDevPaperWidth(DeviceApi.getDevPaperWidth(devType));
        }
    }

    public void setDevVersion(String devVersion) {
        this.devVersion = devVersion;
        // For one specific device name with no type yet, a version report sets the type to "P1",
        // which in turn fills in default widths if none are set.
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

    public void setRemainingMileage(float remainingMileage) {
        this.remainingMileage = remainingMileage;
    }

    public void setTpSizeInfoList(List<TpSizeInfo> tpSizeInfoList) {
        this.tpSizeInfoList = tpSizeInfoList;
    }

    @Override
    public String toString() {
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
                ", devMaxCache=" + devMaxCache +
                ", tpSizeInfoList=" + tpSizeInfoList +
                ", offsetStart=" + offsetStart +
                ", remainingMileage=" + remainingMileage +
                ", devCategory=" + devCategory +
                '}';
    }

}
