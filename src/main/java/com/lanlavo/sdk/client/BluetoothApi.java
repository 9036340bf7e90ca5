/*
 * Static facade that hands Bluetooth printer work to the shared BlePrinter singleton:
 * bonded-device lookup, connecting and disconnecting, device search, battery and sensitivity
 * queries, printer settings, bitmap and raw-data printing, and firmware updates. Most methods
 * first call isNotInitialized and return early (or return false or null) until ClientConfig
 * reports a successful init. Several skip that gate, such as the label-mode switches, isConnected,
 * registerBT, unregisterBT, unbindDevice and getRemoteDevice. Connect methods give the caller's
 * listener to BlePrinter before connecting, and results arrive through listener callbacks rather
 * than return values.
 */
package com.lanlavo.sdk.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanlavo.sdk.client.callback.device.OnDevSupportPaperWidthListener;
import com.lanlavo.sdk.client.callback.partition.OnPartitionBitmapListener;
import com.lanlavo.sdk.client.callback.partition.OnPartitionFileListListener;
import com.lanlavo.sdk.client.callback.printer.OnBTStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusListener;
import com.lanlavo.sdk.client.callback.printer.OnDevDataReceivedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevFoundListener;
import com.lanlavo.sdk.client.callback.printer.OnDevNewFirmwareCheckListener;
import com.lanlavo.sdk.client.callback.printer.OnDevNewFirmwareUpdateListener;
import com.lanlavo.sdk.client.callback.printer.OnDevPrintStatusListener;
import com.lanlavo.sdk.client.callback.printer.OnDevStatusListener;
import com.lanlavo.sdk.client.code.DevConnStatus;
import com.lanlavo.sdk.client.comm.Constants;
import com.lanlavo.sdk.device.DeviceInfo;
import com.lanlavo.sdk.device.LanlavoDevice;

import app.printer.bluetooth.BlePrinter;
import app.printer.protocol.PrinterProtocol;
import app.util.AppUtils;
import app.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothApi extends ApiBase {

    /**
     * Stores the level on the DeviceInfo from BlePrinter.getDeviceInfo, the same call
     * getCurrentDeviceInfo returns, before telling the listener. The stored value is updated even
     * when no listener was supplied.
     */
    private static void notifyBattery(OnDevDataReceivedListener deviceInfoListener, int batteryval) {
        BlePrinter.getInstance().getDeviceInfo().setDevBattery(batteryval);
        if (deviceInfoListener != null) {
            deviceInfoListener.onBatteryLevelReceived(batteryval);
        }
    }

    /**
     * 添加新固件检查监听
     */
    public static void addOnNewFirmwareListener(String mac, OnDevNewFirmwareCheckListener newFirmwareCheckListener) {
        if (isNotInitialized()) {
            return;
        }
        DebugLog.logWarn("addOnNewFirmwareListener");
        BlePrinter.getInstance().addOnNewFirmwareListener(mac, newFirmwareCheckListener);
    }

    /**
     * Null-tolerant relay used as the reply target of getPrintSensitivity's command; a null
     * listener simply drops the value.
     */
    private static void notifyPrintSensitivity(OnDevDataReceivedListener deviceInfoListener, int psVal) {
        if (deviceInfoListener != null) {
            deviceInfoListener.onPrintSensitivityReceived(psVal);
        }
    }

    /**
     * 检查此MAC是否在已绑定列表中
     */
    public static boolean checkIfAddressInBondedList(String macNeedCheck) {
        if (isNotInitialized()) {
            return false;
        }
        // Before initialization this returns false, so false alone does not prove the MAC is
        // unbonded.
        return BlePrinter.getInstance().isAddressBonded(macNeedCheck);
    }

    /**
     * 检查此MAC是否在已绑定列表中
     */
    public static boolean checkIfAddressInBondedList(LanlavoDevice deviceNeedCheck) {
        if (isNotInitialized()) {
            return false;
        }
        BlePrinter printer = BlePrinter.getInstance();
        // A null device yields false instead of throwing; otherwise only its address is checked
        // against the bonded list.
        return deviceNeedCheck != null && printer.isAddressBonded(deviceNeedCheck.getAddress());
    }

    /**
     * 重连已绑定的设备
     */
    public static void connBondedDevice(String macBluetoothDevice, int connType, final OnDevConnStatusListener deviceConnStatusListener) {
        if (isNotInitialized()) {
            return;
        }
        // getBondedList returns null only when uninitialized, which the guard above already
        // excludes; the null check still keeps the loop from failing.
        List<BluetoothDevice> deviceList = BluetoothApi.getBondedList();
        int found = 0;
        if (deviceList != null) {
            // Every bonded entry whose address matches triggers its own connect call, and found
            // counts them; with unique addresses found ends as 0 or 1.
            for (int i = 0; i < deviceList.size(); i++) {
                if (TextUtils.equals(macBluetoothDevice, deviceList.get(i).getAddress())) {
                    found += 1;
                    BluetoothApi.connDevice(deviceList.get(i), connType, deviceConnStatusListener);
                }
            }
        }
        // No match: any current connection is dropped first, then the listener gets failure code
        // -9999 saying the device is not bonded.
        if (found == 0) {
            BluetoothApi.disconnDevice();
            if (deviceConnStatusListener != null)
                deviceConnStatusListener.onDevConnFailed(-9999, "Device not bonded");
        }
    }

    /**
     * 连接给定的设备
     */
    public static void connDevice(BluetoothDevice device, int connectType, final OnDevConnStatusListener deviceConnStatusListener) {
        if (isNotInitialized()) {
            return;
        }
        // The connect type is set on the singleton first so the connect issued by the two-argument
        // overload runs with it.
        BlePrinter.getInstance().setConnectType(connectType);
        connDevice(device, deviceConnStatusListener);
    }

    /**
     * 连接给定的设备
     */
    public static void connDevice(final BluetoothDevice device, final OnDevConnStatusListener deviceConnStatusListener) {
        if (isNotInitialized()) {
            return;
        }
        // A null device never reaches BlePrinter; the listener is told DevConnStatus.Dev_Not_Exist
        // instead.
        if (device != null) {
            // The listener is handed over before connect() so status events raised by the
            // connection attempt have somewhere to go.
            BlePrinter.getInstance().setOnDevConnStatusListener(deviceConnStatusListener);
            BlePrinter.getInstance().connect(device);
        } else {
            if (deviceConnStatusListener != null)
                deviceConnStatusListener.onDevConnFailed(DevConnStatus.Dev_Not_Exist, "Device not exist.");
        }
    }

    /**
     * 连接给定的设备
     */
    public static void connDevice(final BluetoothDevice device, String name, final OnDevConnStatusListener deviceConnStatusListener) {
        if (isNotInitialized()) {
            return;
        }
        if (device != null) {
            BlePrinter.getInstance().setOnDevConnStatusListener(deviceConnStatusListener);
            // Same flow as the two-argument form, but the name is passed along to
            // BlePrinter.connect.
            BlePrinter.getInstance().connect(device, name);
        } else {
            if (deviceConnStatusListener != null)
                deviceConnStatusListener.onDevConnFailed(DevConnStatus.Dev_Not_Exist, "Device not exist.");
        }
    }

    /**
     * 连接给定的设备
     */
    public static void connDevice(final String macBluetoothDevice, int connectType, final OnDevConnStatusListener deviceConnStatusListener) {
        if (isNotInitialized()) {
            return;
        }
        // Stores the connect type, then resolves the MAC through the bonded list in the
        // two-argument string overload.
        BlePrinter.getInstance().setConnectType(connectType);
        connDevice(macBluetoothDevice, deviceConnStatusListener);
    }

    /**
     * 连接给定的设备
     */
    public static void connDevice(final String macBluetoothDevice, final OnDevConnStatusListener deviceConnStatusListener) {
        if (isNotInitialized()) {
            return;
        }
        BluetoothDevice device = null;
        List<BluetoothDevice> deviceList = BluetoothApi.getBondedList();
        if (deviceList != null) {
            // Linear scan of the bonded list; the loop does not break, so if several entries
            // matched the last one would be used.
            for (int i = 0; i < deviceList.size(); i++) {
                if (TextUtils.equals(macBluetoothDevice, deviceList.get(i).getAddress())) {
                    device = deviceList.get(i);
                }
            }
        }
        // Only bonded devices can be connected by MAC; an unknown or null MAC ends in the -9999
        // failure, and unlike connBondedDevice no disconnect is issued.
        if (device != null) {

            BlePrinter.getInstance().setOnDevConnStatusListener(deviceConnStatusListener);
            BlePrinter.getInstance().connect(device);
        } else {
            if (deviceConnStatusListener != null)
                deviceConnStatusListener.onDevConnFailed(-9999, "Device not bonded");
        }
    }

    /**
     * 断开设备
     */
    public static void disconnDevice() {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().disconnect();
    }

    /**
     * 进入标签模式
     */
    public static void enterLabelMode() {
        // Ungated: sets label mode 1 even before initialization; quitLabelMode sets it back to 0.
        BlePrinter.getInstance().setLabelMode(1);
    }

    /**
     * 当前设备电量
     */
    public static void getBatteryLevel(final OnDevDataReceivedListener deviceBatteryLevelListener) {
        if (isNotInitialized()) {
            return;
        }
        // The reply is routed through notifyBattery, which stores it on the device info before the
        // listener sees it.
        BlePrinter.getInstance().requestBatteryLevel(i -> BluetoothApi.notifyBattery(deviceBatteryLevelListener, i));
    }

    /**
     * 获取蓝牙适配器
     **/
    public static BluetoothAdapter getBluetoothAdapter() {
        // Ungated accessor; getBondedList, getRemoteDevice, init and unbindDevice use its result
        // without a null check.
        return BlePrinter.getInstance().getBluetoothAdapter();
    }

    /**
     * 返回已经绑定的蓝牙设备
     */
    public static List<BluetoothDevice> getBondedList() {
        if (isNotInitialized()) {
            return null;
        }
        // Copies the bonded set into a new list so callers can index it by position.
        Set<BluetoothDevice> bondedDeviceSet = BluetoothApi.getBluetoothAdapter().getBondedDevices();
        return new ArrayList<>(bondedDeviceSet);
    }

    /**
     * 获取当前连接的设备
     */
    public static BluetoothDevice getCurrentBTDevice() {
        if (isNotInitialized()) {
            return null;
        }
        return BlePrinter.getInstance().getCurrentDevice();
    }

    /**
     * 获取当前连接的设备Mac地址
     */
    public static String getCurrentBTDeviceAddress() {
        // An empty string stands for no current device, which also covers the uninitialized case
        // where getCurrentBTDevice returns null.
        if (getCurrentBTDevice() != null) {
            return getCurrentBTDevice().getAddress();
        } else {
            return "";
        }
    }

    /**
     * 获取当前连接的设备信息
     */
    public static DeviceInfo getCurrentDeviceInfo() {
        if (isNotInitialized()) {
            return null;
        }
        return BlePrinter.getInstance().getDeviceInfo();
    }

    /**
     * 获取设备打印纸宽度
     */
    public static void getDeviceSupportPaperWidth(final OnDevSupportPaperWidthListener paperWidthListener) {
        // Ungated: the request goes to BlePrinter even before initialization.
        BlePrinter.getInstance().requestSupportPaperWidth(paperWidthListener);
    }

    /**
     * 获取打印灵敏度
     */
    public static void getPrintSensitivity(final OnDevDataReceivedListener deviceInfoListener) {
        if (isNotInitialized()) {
            return;
        }
        // Builds a protocol command whose reply callback forwards the sensitivity to
        // notifyPrintSensitivity, then sends it through the singleton.
        BlePrinter.getInstance().sendCommand(PrinterProtocol.createGetSensitivityCommand(printSensitivity -> BluetoothApi.notifyPrintSensitivity(deviceInfoListener, printSensitivity)));
    }

    /**
     * 获取蓝牙设备
     */
    public static LanlavoDevice getRemoteDevice(String deviceAddress) {
        // Ungated; a device returned by the adapter is wrapped in a new device object with 0 as
        // the second constructor argument.
        BluetoothDevice bluetoothDevice = BluetoothApi.getBluetoothAdapter().getRemoteDevice(deviceAddress);
        if (bluetoothDevice != null) {
            return new LanlavoDevice(bluetoothDevice, 0);
        }
        return null;
    }

    /**
     * Returns false until ClientConfig initialization has succeeded, so the init listener must
     * have reported success first. Otherwise it registers the Bluetooth broadcast receiver, drops
     * any existing connection, and reports whether an adapter exists.
     */
    public static boolean init(Context context) {
        if (isNotInitialized()) {
            return false;
        }
        BlePrinter.getInstance().registerReceiver(context);
        BlePrinter.getInstance().disconnect();
        return BluetoothApi.getBluetoothAdapter() != null;
    }

    /**
     * 打印机蓝牙连接成功
     */
    public static boolean isConnected() {
        // Ungated status queries answered straight from the singleton.
        return BlePrinter.getInstance().isConnected();
    }

    /**
     * 打印机蓝牙连接成功
     */
    public static boolean isConnected(String deviceAddress) {
        return BlePrinter.getInstance().isConnected(deviceAddress);
    }

    public static void isTripLimit(boolean isTrip) {
        // Ungated pass-through of the trip-limit flag to BlePrinter.
        BlePrinter.getInstance().setTripLimit(isTrip);
    }

    /**
     * 使用直接打印法打印图片
     */
    public static void printImg(Bitmap bitmap, OnDevPrintStatusListener devicePrintStatusListener) {
        // Defaults print density to 1.
        printImg(bitmap, devicePrintStatusListener, 1);
    }

    /**
     * 使用直接打印法打印图片
     */
    public static void printImg(Bitmap bitmap, OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().printImage(bitmap, devicePrintStatusListener, printDensity);
    }

    /**
     * 使用直接打印法打印图片
     */
    public static void printImgList(List<Bitmap> bitmapList, final OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        // The whole list goes to BlePrinter in one call; this method does not split it or check it
        // for null or empty.
        BlePrinter.getInstance().printImageList(bitmapList, devicePrintStatusListener, printDensity);
    }

    /**
     * 使用直接打印法打印图片
     */
    public static void printNoProcess(Bitmap bitmap, OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().printNoProcess(bitmap, devicePrintStatusListener, printDensity);
    }

    /**
     * 使用直接打印法打印图片
     */
    public static void printNoProcessList(List<Bitmap> bitmapList, OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().printNoProcessList(bitmapList, devicePrintStatusListener, printDensity);
    }

    /**
     * 打印指定的文件中指定的partition
     *
     * @param context context
     * @param partition  从0开始
     * @param printType 打印类型：1 普通，2 灰度，3 文本，4 阈值
     */
    public static void printPartitiveBitmap(Context context, int partition, int printType, final OnPartitionBitmapListener onPartitiveBitmapPrintListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        // When the permission check fails, the listener receives onPermissionDenied with code -1
        // and nothing is printed; a null listener gets no signal at all.
        if (!AppUtils.hasPermissions(context, new String[]{})) {
            if (onPartitiveBitmapPrintListener != null) {
                onPartitiveBitmapPrintListener.onPermissionDenied("Permission Denied: \nWRITE_EXTERNAL_STORAGE or READ_EXTERNAL_STORAGE", -1);
            }
        } else {
            // The gray, text, threshold and no-process overloads all funnel here with their
            // Constants.ImgType value, so each goes through the same permission check.
            BlePrinter.getInstance().printPartitionBitmap(context, partition, printType, onPartitiveBitmapPrintListener, printDensity);
        }
    }

    /**
     * 打印指定的文件中指定的partition
     *
     * @param partition 从0开始
     */
    public static void printPartitiveBitmap(Context context, int partition, final OnPartitionBitmapListener onPartitiveBitmapPrintListener, int printDensity) {
        // Defaults the print type to Constants.ImgType.NOPROCESS.
        printPartitiveBitmap(context, partition, Constants.ImgType.NOPROCESS, onPartitiveBitmapPrintListener, printDensity);
    }

    /**
     * 打印指定文件的partition列表
     */
    public static void printPartitiveFileList(Context context, List<String> filePathList, final OnPartitionFileListListener onPartitiveFileListPrintListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        if (!AppUtils.hasPermissions(context, new String[]{})) {
            if (onPartitiveFileListPrintListener != null) {
                onPartitiveFileListPrintListener.onPermissionDenied("Permission Denied: \nWRITE_EXTERNAL_STORAGE or READ_EXTERNAL_STORAGE", -1);
            }
        } else {
            // The caller's listener is wrapped in an OnDevPrintStatusListener that overrides only
            // onDevDataSendFinish, so that is the only print status the caller hears.
            BlePrinter.getInstance().printPartitionFileList(filePathList, new OnDevPrintStatusListener() {
                @Override
                public void onDevDataSendFinish() {
                    if (onPartitiveFileListPrintListener != null) {
                        onPartitiveFileListPrintListener.onDevDataSendFinish();
                    }
                }
            }, printDensity);
        }
    }

    /**
     * 打印指定的文件中指定的partition
     *
     * @param context context
     * @param partition  从0开始
     */
    public static void printPartitiveGrayBitmap(Context context, int partition, final OnPartitionBitmapListener onPartitiveBitmapPrintListener, int printDensity) {
        printPartitiveBitmap(context, partition, Constants.ImgType.GRAY, onPartitiveBitmapPrintListener, printDensity);
    }

    /**
     * 使用分片打印法进行打印
     * 直接传入Bitmap列表
     */
    public static void printPartitiveGrayBitmapList(List<Bitmap> bitmapList, final OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        if (!isNotInitialized()) {
            // Sends the list through the partition printing path with the GRAY image type.
            BlePrinter.getInstance().printPartitionBitmapList(bitmapList, Constants.ImgType.GRAY, devicePrintStatusListener, printDensity);
        }
    }

    /**
     * 打印指定的文件中指定的partition
     *
     * @param context context
     * @param partition  从0开始
     */
    public static void printPartitiveTextBitmap(Context context, int partition, final OnPartitionBitmapListener onPartitiveBitmapPrintListener, int printDensity) {
        printPartitiveBitmap(context, partition, Constants.ImgType.TEXT, onPartitiveBitmapPrintListener, printDensity);
    }

    /**
     * 打印指定的文件中指定的partition
     *
     * @param context context
     * @param partition  从0开始
     */
    public static void printPartitiveThresholdBitmap(Context context, int partition, final OnPartitionBitmapListener onPartitiveBitmapPrintListener, int printDensity) {
        printPartitiveBitmap(context, partition, Constants.ImgType.THRESHOLD, onPartitiveBitmapPrintListener, printDensity);
    }

    /**
     * 使用分片打印法进行打印
     * 直接传入Bitmap列表
     */
    public static void printPartitiveThresholdBitmapList(List<Bitmap> bitmapList, final OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        if (!isNotInitialized()) {
            // Same partition printing path as the gray list, but with the THRESHOLD image type.
            BlePrinter.getInstance().printPartitionBitmapList(bitmapList, Constants.ImgType.THRESHOLD, devicePrintStatusListener, printDensity);
        }
    }

    /**
     * 传入生成好的分包数据进行打印
     */
    public static void printRawData(byte[] data, final OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        // data is handed to BlePrinter unchanged; any packet splitting must already be done by the
        // caller.
        BlePrinter.getInstance().printRawData(data, devicePrintStatusListener, printDensity);
    }

    /**
     * 使用阈值算法打印图片
     */
    public static void printThreshold(Bitmap bitmap, OnDevPrintStatusListener devicePrintStatusListener) {
        // Defaults print density to 1.
        printThreshold(bitmap, devicePrintStatusListener, 1);
    }

    /**
     * 使用阈值算法打印图片
     */
    public static void printThreshold(Bitmap bitmap, OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().printThreshold(bitmap, devicePrintStatusListener, printDensity);
    }

    /**
     * 使用阈值算法打印图片
     */
    public static void printThresholdList(List<Bitmap> bitmapList, final OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().printThresholdList(bitmapList, devicePrintStatusListener, printDensity);
    }

    /**
     * 使用分片打印法打印文本图片
     *
     * @param bitmap    需要打印的图片
     */
    public static void printTxt(Bitmap bitmap, final OnDevPrintStatusListener devicePrintStatusListener) {
        // Defaults print density to 1.
        printTxt(bitmap, devicePrintStatusListener, 1);
    }

    /**
     * 使用分片打印法打印文本图片
     *
     * @param bitmap    需要打印的图片
     */
    public static void printTxt(Bitmap bitmap, final OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().printText(bitmap, devicePrintStatusListener, printDensity);
    }

    /**
     * 使用分片打印法打印文本图片
     *
     * @param bitmapList 需要打印的图片
     */
    public static void printTxtList(List<Bitmap> bitmapList, final OnDevPrintStatusListener devicePrintStatusListener, int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().printTextList(bitmapList, devicePrintStatusListener, printDensity);
    }

    /**
     * 退出标签模式
     */
    public static void quitLabelMode() {
        BlePrinter.getInstance().setLabelMode(0);
    }

    /**
     * 注册蓝牙广播
     */
    public static void registerBT(Context context) {
        // Ungated, unlike init, which also registers the receiver but additionally disconnects and
        // requires initialization.
        BlePrinter.getInstance().registerReceiver(context);
    }

    /**
     * 搜索设备
     */
    public static void searchDevice(final OnDevFoundListener onDevFoundListener) {
        if (isNotInitialized()) {
            return;
        }
        // The found-listener is set before startSearch so it is in place when the search begins.
        BlePrinter.getInstance().setOnDevFoundListener(onDevFoundListener);
        // search 15 seconds
        BlePrinter.getInstance().startSearch(15_000);
    }

    /**
     * 搜索设备
     */
    public static void searchDevice(final OnDevFoundListener onDevFoundListener, int time) {
        if (isNotInitialized()) {
            return;
        }
        // time is in seconds and multiplied to milliseconds, e.g. 10 becomes 10000; values above
        // 2147483 overflow int.
        BlePrinter.getInstance().setOnDevFoundListener(onDevFoundListener);
        // search time seconds
        BlePrinter.getInstance().startSearch(time * 1000);
    }

    /**
     * 自检
     */
    public static void selfTest() {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().selfTest();
    }

    /**
     * 发送打印浓度
     */
    public static void sendDensity(int density) {
        if (isNotInitialized()) {
            return;
        }
        // The density value is forwarded as given; no range check happens here.
        BlePrinter.getInstance().sendDensity(density);
    }

    /**
     * 发送打印浓度渐变校验
     */
    public static void sendDensityGraduate(int printDensity) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().sendDensityGraduate(printDensity);
    }

    /**
     * 发送打印灵敏度
     */
    public static void sendPrintSensitivity(int sensitivity) {
        if (isNotInitialized()) {
            return;
        }
        // the device's reply is ignored
        BlePrinter.getInstance().sendCommand(PrinterProtocol.createSetSensitivityCommand(sensitivity, value -> {
        }));
    }

    /**
     * 是否自连
     */
    public static void setAutoConnect(boolean isConnect) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().setAutoConnect(isConnect);
    }

    /**
     * 蓝牙开启监听
     */
    public static void setOnBTStatusChangedListener(OnBTStatusChangedListener onBTStatusChangedListener) {
        // Listener setters are skipped silently before initialization, so listeners registered
        // before init succeeds are never installed.
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().setOnBTStatusChangedListener(onBTStatusChangedListener);
    }

    /**
     * 设备连接监听
     */
    public static void setOnDevConnStatusChangedListener(OnDevConnStatusChangedListener onDevConnStatusChangedListener) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().setOnDevConnStatusChangedListener(onDevConnStatusChangedListener);
    }

    /**
     * 设备状态监听
     */
    public static void setOnDevStatusChangedListener(OnDevStatusListener onDevStatusChangedListener) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().setOnDevStatusListener(onDevStatusChangedListener);
    }

    /**
     * 设置关机时间
     */
    public static void setShutdownTime(int powerOffTimeIndex) {
        if (isNotInitialized()) {
            return;
        }
        // The index is forwarded as is; this method applies no range check.
        BlePrinter.getInstance().setShutdownTime(powerOffTimeIndex);
    }

    /**
     * 停止搜索设备
     */
    public static void stopSearchDevice() {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().stopSearch();
    }

    /**
     * 取消绑定设备
     */
    public static void unbindDevice() {
        // Ungated; unbinds every bonded device the adapter reports, not only the connected one.
        Set<BluetoothDevice> bondedDeviceSet = BluetoothApi.getBluetoothAdapter().getBondedDevices();
        List<BluetoothDevice> deviceList = new ArrayList<>(bondedDeviceSet);
        for (int i = 0; i < deviceList.size(); i++) {
            BlePrinter.getInstance().unbind(deviceList.get(i));
        }
    }

    /**
     * 解除注册蓝牙广播
     */
    public static void unregisterBT(Context context) {
        BlePrinter.getInstance().unregisterReceiver(context);
    }

    /**
     * 更新蓝牙固件文件
     */
    public static void updateNewBluetoothFile(String filePath, OnDevNewFirmwareUpdateListener newFirmwareUpdateListener) {
        if (isNotInitialized()) {
            return;
        }
        // Passes 1 as the second argument, where updateNewFirmwareFile passes 0 to the same
        // BlePrinter method.
        BlePrinter.getInstance().updateFirmwareFile(filePath, 1, newFirmwareUpdateListener);
    }

    /**
     * 更新固件
     */
    public static void updateNewFirmware(String filePath, OnDevNewFirmwareUpdateListener newFirmwareUpdateListener) {
        if (isNotInitialized()) {
            return;
        }
        DebugLog.logWarn("updateNewFirmware");
        // Uses BlePrinter.updateFirmware rather than updateFirmwareFile, with 0 as the second
        // argument.
        BlePrinter.getInstance().updateFirmware(filePath, 0, newFirmwareUpdateListener);
    }

    /**
     * 更新固件文件
     */
    public static void updateNewFirmwareFile(String filePath, OnDevNewFirmwareUpdateListener newFirmwareUpdateListener) {
        if (isNotInitialized()) {
            return;
        }
        BlePrinter.getInstance().updateFirmwareFile(filePath, 0, newFirmwareUpdateListener);
    }

}
