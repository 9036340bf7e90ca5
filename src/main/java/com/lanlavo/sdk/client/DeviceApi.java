/*
 * Derives printer dimensions from a device type, either passed in or read from BlePrinter:
 * print-head width in millimetres and pixels via PrintProtocol's model code, paper width, and the
 * paper length a piece of content will use. No method here checks initialization.
 */
package com.lanlavo.sdk.client;

import android.text.TextUtils;

import com.lanlavo.sdk.device.DeviceInfo;

import app.print.protocol.PrintProtocol;
import app.printer.bluetooth.BlePrinter;

/**
 * 设备专属
 */

public class DeviceApi extends ApiBase {

    /**
     * 获取设备打印机头宽（MM）
     */
    public static float getCurrentDevHeadWidth() {
        return PrintProtocol.getHeadWidth(PrintProtocol.getModelCode(BlePrinter.getInstance().getDeviceType()));
    }

    /**
     * 获取当前设备打印机头宽（像素点）
     */
    public static int getCurrentDevHeadWidthPixel() {
        return PrintProtocol.getHeadWidthPixels(PrintProtocol.getModelCode(BlePrinter.getInstance().getDeviceType()));
    }

    /**
     * 获取当前设备打印纸宽（MM）
     */
    public static int getCurrentDevPaperWidth() {
        return DeviceApi.getDevPaperWidth(BlePrinter.getInstance().getDeviceType());
    }

    public static float getDevHeadWidth(String type) {
        return PrintProtocol.getHeadWidth(PrintProtocol.getModelCode(type));
    }

    public static int getDevHeadWidthPixel(String type) {
        return PrintProtocol.getHeadWidthPixels(PrintProtocol.getModelCode(type));
    }

    public static int getDevPaperWidth(String type) {
        DeviceInfo deviceInfo = BlePrinter.getInstance().getDeviceInfo();
        // A non-zero paper width already reported by the connected device wins, but only when type
        // matches the connected device's type; otherwise the model-code table below decides.
        if (deviceInfo != null && deviceInfo.getDevPaperWidth() != 0
                && TextUtils.equals(type, BlePrinter.getInstance().getDeviceType())) {
            return deviceInfo.getDevPaperWidth();
        }
        float devPaperWidth;
        // Model code 68 maps to 110, 83 and 84 to 79, 85 to 1, and any other code to 57.
        switch (PrintProtocol.getModelCode(type)) {
            case 68:
                devPaperWidth = 110;
                break;
            case 83:
            case 84:
                devPaperWidth = 79;
                break;
            case 85:
                devPaperWidth = 1;
                break;
            default:
                devPaperWidth = 57;
                break;
        }
        // The table values are whole numbers, so the cast to int loses nothing.
        return (int) (devPaperWidth);
    }

    /**
     * 获取打印到开始打印时倒出的多余纸长（MM）
     */
    public static float getPrintExtraLength(int protocol) {
        return PrintProtocol.getPrintExtraLength(protocol);
    }

    /**
     * 计算打印页数时纸长（需要设备打印纸宽、内容宽、内容长）
     */
    public static float getPrintPaperLength(int devPaperWidth, int width, int height) {
        // Divides the paper width by width/height: content 384 wide and 768 tall gives percent
        // 0.5, so the result is twice the paper width. Height 0 makes percent infinite and the
        // result 0; width 0 gives infinity.
        float percent = width * 1.0F / height;
        return PrintProtocol.getPaperWidth(devPaperWidth) / percent;
    }

    /**
     * 计算打印页数时纸长（需要设备打印纸宽、内容宽、内容长）
     */
    public static float getPrintPaperLength(DeviceInfo deviceInfo, int width, int height) {
        // The model name is only a fallback; a non-null deviceInfo replaces it with the device's
        // own type.
        String type = PrintProtocol.getModelName();
        if (TextUtils.isEmpty(type)) {
            type = "";
        }
        int devPaperWidth = 0;
        if (deviceInfo != null) {
            devPaperWidth = deviceInfo.getDevPaperWidth();
            type = deviceInfo.getDevType();
            if (TextUtils.equals("", type)
                    || TextUtils.equals("", type)
                    || TextUtils.equals("", type)) {
                return 297.0F;
            }
        }
        int protocol = 0;
        if (deviceInfo != null) {
            protocol = deviceInfo.getProtocol();
        }

        float paperWidth;
        // Reported widths 79 to 81 map to 72, 110 to 112 map to 105, and anything else, including
        // 0 when deviceInfo is null, maps to 48.6.
        switch (devPaperWidth) {
            case 79:
            case 80:
            case 81:
                paperWidth = 72.0F;
                break;
            case 110:
            case 111:
            case 112:
                paperWidth = 105.0F;
                break;
            default:
                paperWidth = 48.6F;
                break;
        }
        float length = 0;
        // Example: devPaperWidth 80, width 576 and height 1152 give 72 / 0.5 = 144 before the
        // extra length is added.
        float percent = width * 1.0F / height;
        paperWidth = paperWidth / percent;
        // Protocol 0 or 1 adds the model's extra length from PrintProtocol, protocol 2 adds a
        // fixed 11, and any other protocol returns 0 whatever the content size.
        switch (protocol) {
            case 0:
            case 1:
                length = getPrintExtraLength(PrintProtocol.getModelCode(type));
                break;
            case 2:
                length = 11;
                break;
            default:
                return 0.0F;
        }
        return paperWidth + length;
    }

    /**
     * Builds a standalone DeviceInfo from a MAC and type; nothing is read from BlePrinter.
     */
    public static DeviceInfo getTasteDeviceInfo(String mac, String devType) {
        DeviceInfo deviceInfo = new DeviceInfo("", mac);
        deviceInfo.setDevType(devType);
        return deviceInfo;
    }

}
