/*
 * Static Bluetooth printer API that forwards each call to the ClassicPrinter singleton, most
 * methods first passing ApiBase's isNotInitialized check and returning silently, with null, or
 * with a failure report for init when it refuses. Connecting is the longest path: once the printer
 * signals onWaitMessage, a DeviceInfo built from the device is filled by a chain of asynchronous
 * requests, each reply handler issuing the next request. Only the last reply saves that info and
 * reports success to the caller's listener, while connect failures are passed on and the other
 * connect events are only logged.
 */
package com.lanlavo.sdk.client;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import app.util.DebugLog;

import app.printer.classic.ClassicPrinter;

import com.lanlavo.sdk.client.callback.bluetoothstatus.OnBluetoothTurnOffListener;
import com.lanlavo.sdk.client.callback.comm.OnInitStatusListener;
import com.lanlavo.sdk.client.callback.device.OnDevBatteryLevelListener;
import com.lanlavo.sdk.client.callback.printer.OnBTStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusChangedListener;
import com.lanlavo.sdk.client.callback.printer.OnDevConnStatusListener;
import com.lanlavo.sdk.client.callback.printer.OnDevFoundListener;
import com.lanlavo.sdk.client.callback.printer.OnDevNewFirmwareUpdateListener;
import com.lanlavo.sdk.client.callback.printer.OnDevStatusListener;
import com.lanlavo.sdk.device.DeviceInfo;
import com.lanlavo.sdk.device.LanlavoDevice;

import java.util.List;

public class BleApi extends ApiBase {

    /**
     * Delegates straight to ApiBase; every guarded method below reads true as a refusal and does
     * no further work.
     */
    protected static boolean isNotInitialized() {
        return ApiBase.isNotInitialized();
    }


    // Common

    /**
     * 初始化SDK
     *
     * @param context 进程上下文
     * @param l       回调函数
     */
    public static void init(Context context, OnInitStatusListener l) {
        // A failed check refuses the call; a null listener hears nothing.
        if (isNotInitialized()) {
            notifyInitStatus(l, false, "client check failed!!!");
            return;
        }
        // ClassicPrinter reports its outcome asynchronously through the lambda, which hands the
        // success flag and message to notifyInitStatus unchanged.
        ClassicPrinter.getInstance().init(context, (isSuc, msg) -> notifyInitStatus(l, isSuc, msg));
    }

    private static void notifyInitStatus(OnInitStatusListener l, boolean isSuc, String msg) {
        if (l != null) {
            l.initStatus(isSuc, msg);
        }
    }

    // Bluetooth Connect

    /**
     * 获取当前连接的设备
     *
     * @return List<BluetoothDevice> 已连接的设备列表
     */
    public static List<BluetoothDevice> getConnectedDeviceList() {
        // Not guarded by the initialization check, so it answers even when other calls are
        // refused; isConnected(String) guards against a null list from the same call.
        return ClassicPrinter.getInstance().getConnectedDevices();
    }

    /**
     * 指定地址的设备是否已连接
     *
     * @param address 设备地址
     */
    public static boolean isConnected(String address) {
        List<BluetoothDevice> list = ClassicPrinter.getInstance().getConnectedDevices();
        if (list == null) {
            return false;
        }
        // Linear scan by address; TextUtils.equals treats two nulls as equal, so a null address
        // matches only a device whose address is also null, and any match returns true at once.
        for (BluetoothDevice dev : list) {
            if (TextUtils.equals(dev.getAddress(), address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前设备是否已连接
     *
     * @return boolean true-已连接 false-未连接
     */
    public static boolean isConnected() {
        // Unlike the address form, this asks ClassicPrinter for its own connection state instead
        // of scanning the list, and skips the initialization check.
        return ClassicPrinter.getInstance().isConnected();
    }

    /**
     * 获取已连接设备的信息
     *
     * @return DeviceInfo 设备的详细信息
     */
    public static DeviceInfo getCurrentDeviceInfo() {
        // A refused check yields null rather than a DeviceInfo, so callers must handle null.
        if (isNotInitialized()) {
            return null;
        }
        return ClassicPrinter.getInstance().getDeviceInfo();
    }

    /**
     * 连接蓝牙设备
     */
    public static void connDevice(Context context, BluetoothDevice btDev, OnDevConnStatusListener l) {
        if (isNotInitialized()) {
            return;
        }
        // Returns before the connection completes; the outcome arrives only through this callback,
        // and a refused check leaves the listener unnotified.
        ClassicPrinter.getInstance().connect(context, btDev, new ClassicPrinter.ConnectCallback() {

            @Override
            public void onConnecting(BluetoothDevice device) {
                DebugLog.logWarnWithLocation("BLE onConnecting");
            }

            @Override
            public void onConnected(BluetoothDevice device) {
                DebugLog.logWarnWithLocation("BLE onConnected");
            }


            @Override
            public void onWaitMessage(String address, String name) {
                DebugLog.logWarnWithLocation("BLE onWaitMessage");
                // Built from btDev captured from the outer call, not from the address and name
                // passed here; this one object is written by every step of the query chain and
                // finally saved.
                DeviceInfo deviceInfo = ClassicPrinter.getInstance().createDeviceInfo(btDev);
                // Starts the query chain; the address and name from this event are threaded
                // through each handler so the final success report can carry them.
                ClassicPrinter.getInstance().requestTypeAndCategory((category, type) -> {
                    onTypeReceived(deviceInfo, l, address, name, category, type);
                });
            }

            @Override
            public void onConnectFailed(int status, String message) {
                DebugLog.logWarnWithLocation("BLE onConnectFailed, " + status);
                // Besides final success, this is the only connect event that reaches the listener;
                // status and message pass through unchanged.
                if (l != null)
                    l.onDevConnFailed(status, message);
            }

            @Override
            public void onDisconnecting(BluetoothDevice device) {
                DebugLog.logWarnWithLocation("BLE onDisconnecting");
            }

            @Override
            public void onDisconnected(BluetoothDevice device) {
                DebugLog.logWarnWithLocation("BLE onDisconnected");
            }
        });
    }


    // Device info is queried in the order: type, SN, max length, max cache, battery, version
    private static void onTypeReceived(DeviceInfo deviceInfo, OnDevConnStatusListener l, String address, String name, int category, String type) {
        // Stores category and type, then asks for the serial number; each handler writes one field
        // and issues the next request, so a reply that never arrives stops the chain and no
        // success is reported.
        DebugLog.logWarnWithLocation("BLE getSystemDeviceType");
        deviceInfo.setDevCategory(category);
        deviceInfo.setDevType(type);
        ClassicPrinter.getInstance().requestSn((sn) -> onSnReceived(deviceInfo, l, address, name, sn));
    }

    /**
     * Handlers are declared out of chain order; this one runs fourth, after max length, and leads
     * to the battery request.
     */
    private static void onMaxCacheReceived(DeviceInfo deviceInfo, OnDevConnStatusListener l, String address, String name, int len) {
        DebugLog.logWarnWithLocation("BLE getSystemDeviceMaxCache");
        deviceInfo.setDevMaxCache(len);
        ClassicPrinter.getInstance().requestBattery((battery) -> onBatteryReceived(deviceInfo, l, address, name, battery));
    }

    /**
     * Last link: the session is reset, the fully populated DeviceInfo is saved, and only then does
     * the listener hear success, with the constant 1 as the second argument.
     */
    private static void onVersionReceived(DeviceInfo deviceInfo, OnDevConnStatusListener l, String address, String name, String version) {
        DebugLog.logWarnWithLocation("BLE getDeviceVersion");
        deviceInfo.setDevVersion(version);
        ClassicPrinter.getInstance().resetSession();
        ClassicPrinter.getInstance().saveDeviceInfo(deviceInfo);
        if (l != null)
            l.onDevConnSuccess(deviceInfo, 1, address, name);
    }

    /**
     * Third link, after the serial number; stores the maximum length and asks for the maximum
     * cache.
     */
    private static void onMaxLenReceived(DeviceInfo deviceInfo, OnDevConnStatusListener l, String address, String name, int len) {
        DebugLog.logWarnWithLocation("BLE getSystemDeviceMaxLen");
        deviceInfo.setDevMaxLen(len);
        ClassicPrinter.getInstance().requestMaxCache((cache) -> onMaxCacheReceived(deviceInfo, l, address, name, cache));
    }

    /**
     * Second link; stores the serial number and asks for the maximum length.
     */
    private static void onSnReceived(DeviceInfo deviceInfo, OnDevConnStatusListener l, String address, String name, String sn) {
        DebugLog.logWarnWithLocation("BLE getDeviceSN");
        deviceInfo.setDevSN(sn);
        ClassicPrinter.getInstance().requestMaxLen((len) -> onMaxLenReceived(deviceInfo, l, address, name, len));
    }

    /**
     * Fifth link; the battery value recorded here is part of the DeviceInfo that onVersionReceived
     * saves.
     */
    private static void onBatteryReceived(DeviceInfo deviceInfo, OnDevConnStatusListener l, String address, String name, int battery) {
        DebugLog.logWarnWithLocation("BLE getSystemDeviceBattery");
        deviceInfo.setDevBattery(battery);
        ClassicPrinter.getInstance().requestVersion((version) -> onVersionReceived(deviceInfo, l, address, name, version));
    }

    /**
     * 连接蓝牙设备
     */
    public static void connDevice(Context context, LanlavoDevice device, OnDevConnStatusListener l) {
        // device must not be null, since its Bluetooth device is read before delegating; the
        // delegate repeats the same check.
        if (isNotInitialized()) {
            return;
        }
        connDevice(context, device.getBtDevice(), l);
    }

    /**
     * 断开当前连接的蓝牙设备
     */
    public static void disconnDevice() {
        if (isNotInitialized()) {
            return;
        }
        ClassicPrinter.getInstance().disconnect();
    }

    /**
     * 设置蓝牙断开/连接监听
     */
    public static void setOnBTStatusChangedListener(OnBTStatusChangedListener l) {
        // Set without the initialization check, unlike the other listener setters; the listener
        // goes to ClassicPrinter as given.
        ClassicPrinter.getInstance().setBtStatusListener(l);
    }

    /**
     * 设置蓝牙连接状态监听
     *
     * @param l 监听器
     */
    public static void setOnBleConnStatusListener(OnDevConnStatusChangedListener l) {
        if (isNotInitialized()) {
            return;
        }
        ClassicPrinter.getInstance().setConnStatusListener(l);
    }

    /**
     * 设置打印机状态监听
     *
     * @param l 监听器
     */
    public static void setOnDevStatusChangedListener(OnDevStatusListener l) {
        if (isNotInitialized()) {
            return;
        }
        ClassicPrinter.getInstance().setDevStatusListener(l);
    }


    // About search

    /**
     * 查询设备
     */
    public static void searchDevice(OnDevFoundListener l) {
        if (isNotInitialized()) {
            return;
        }
        // Only found devices are forwarded, batch by batch; the start and end events are dropped,
        // so the listener gets no signal when a search ends.
        ClassicPrinter.getInstance().startSearch(new ClassicPrinter.SearchCallback() {
            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchEnd() {
            }

            @Override
            public void onDevicesFound(List<LanlavoDevice> devices) {
                if (l != null) {
                    l.onDevFound(devices);
                }
            }
        });
    }


    public static void stopSearchDevice() {
        if (isNotInitialized()) {
            return;
        }
        ClassicPrinter.getInstance().stopSearch();
    }

    /**
     * 更新设备固件
     */
    public static void updateFirmware(byte[] bytes, OnDevNewFirmwareUpdateListener l) {
        if (isNotInitialized()) {
            return;
        }
        // The firmware bytes and listener go to ClassicPrinter unchanged, and progress and results
        // come from it rather than from this class.
        ClassicPrinter.getInstance().updateFirmware(bytes, l);
    }


    /**
     * 设备电池信息获取监听
     */
    public static void getBatteryLevel(OnDevBatteryLevelListener l) {
        if (isNotInitialized()) {
            return;
        }
        // The reply goes through notifyBatteryLevel, which also updates the stored device info; a
        // refused check sends nothing.
        ClassicPrinter.getInstance().requestBattery(battery -> {
            notifyBatteryLevel(l, battery);
        });
    }

    private static void notifyBatteryLevel(OnDevBatteryLevelListener l, int battery) {
        // Updates the battery in the printer's current DeviceInfo before the listener runs, so
        // getCurrentDeviceInfo reflects the new level even when l is null.
        ClassicPrinter.getInstance().getDeviceInfo().setDevBattery(battery);
        if (l != null) {
            l.onBatteryLevel(battery);
        }
    }

    public static void setDevBluetoothSwitchOFF(OnBluetoothTurnOffListener l) {
        if (isNotInitialized()) {
            return;
        }
        // Success and failure are each relayed only to a non-null listener; a refused check
        // reports neither.
        ClassicPrinter.getInstance().turnOffBluetooth(new ClassicPrinter.TurnOffCallback() {
            @Override
            public void onSuccess() {
                if (l != null)
                    l.onSuccess();
            }

            @Override
            public void onFailed(int code, String msg) {
                if (l != null)
                    l.onFailed(code, msg);
            }
        });
    }
}
