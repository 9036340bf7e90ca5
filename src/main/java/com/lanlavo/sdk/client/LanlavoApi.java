/*
 * Starts the client: both init overloads delegate to ClientConfig.init, the short form with an
 * empty device id and uid 0, and the setters overwrite those values later. Success or failure is
 * reported later through the listener, not by init returning.
 */
package com.lanlavo.sdk.client;

import android.content.Context;

import com.lanlavo.sdk.client.callback.comm.OnInitStatusListener;

/**
 * 内部功能
 */

public class LanlavoApi extends ApiBase {

    /**
     * 获取当前SDK版本名
     */
    public static String getSdkVersion() {
        return "1.4.1";
    }

    /**
     * 获取当前SDK版本号
     */
    public static int getSdkVersionCode() {
        return 141;
    }

    public static void init(Context context, OnInitStatusListener initStatusListener) {
        ClientConfig.init(context, "", 0, initStatusListener);
    }

    public static void init(Context context, String deviceId, long uid, OnInitStatusListener initStatusListener) {
        ClientConfig.init(context, deviceId, uid, initStatusListener);
    }

    /**
     * 初始化deviceId
     */
    public static void setDeviceId(String deviceId) {
        ClientConfig.setDeviceId(deviceId);
    }

    /**
     * 初始化uid
     */
    public static void setUId(long uid) {
        ClientConfig.setUid(uid);
    }

}
