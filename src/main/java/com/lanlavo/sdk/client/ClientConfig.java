/*
 * Holds process-wide static client settings: the app credentials read from manifest meta-data,
 * package name, device id, user id, and the initialized flag the API facades check. init records
 * the ids, reads the credentials, then sends a token request. The flag is set afterwards by
 * TokenCallback and NamesCallback when the server answers.
 */
package com.lanlavo.sdk.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.lanlavo.sdk.api.entity.model.TokenRequest;
import com.lanlavo.sdk.client.callback.comm.OnInitStatusListener;

import app.api.ApiClient;
import app.util.AppUtils;

public class ClientConfig {

    private static final String logTag = AppUtils.logTag(ClientConfig.class);

    /**
     * app id
     */
    private static String appId = "";
    /**
     * apk key
     */
    private static String appKey = "";
    /**
     * apk secret
     */
    private static String appSecret = "";
    /**
     * 包名
     */
    private static String packageName = "";
    /**
     * 设备ID
     */
    private static String deviceId;
    /**
     * 用户UID
     */
    private static long uid;

    /**
     * 是否初始化成功
     */
    static boolean initialized;

    public static void setUid(long uid) {
        ClientConfig.uid = uid;
    }

    static String getLogTag() {
        return logTag;
    }

    /**
     * Looks the value up under packageName, so init must set packageName first. A missing package,
     * meta-data bundle or key (the NullPointerException case) is logged and yields an empty
     * string.
     */
    private static String readMetaData(Context context, String name) {
        String res = "";
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            res = appInfo.metaData.get(name).toString();
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Log.e(logTag, "Do you have correct <meta> tag [" + name + "] in AndroidManifest?");
        }
        return res;
    }

    static void init(Context context, String deviceId, long uid, OnInitStatusListener initStatusListener) {
        // Must come before the readMetaData calls, which look up this package's application info.
        packageName = context.getPackageName();

        ClientConfig.deviceId = deviceId;
        ClientConfig.uid = uid;

        appId = readMetaData(context, "LANLAVO_AppId");
        appKey = readMetaData(context, "LANLAVO_AppKey");
        appSecret = readMetaData(context, "LANLAVO_AppSecret");

        final TokenCallback callback = new TokenCallback(initStatusListener);
        final TokenRequest request = new TokenRequest();
        // The outcome arrives in TokenCallback, which sets the initialized flag and chains the
        // names request; initStatusListener is notified from those callbacks, not here.
        ApiClient.getInstance().request("/api/oauth/token", request, callback);
    }

    public static void setDeviceId(String deviceId) {
        ClientConfig.deviceId = deviceId;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static long getUid() {
        return uid;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
