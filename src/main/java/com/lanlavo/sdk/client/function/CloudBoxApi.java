/*
 * Static helpers for setting up a device's network link, adapting ClassicPrinter singleton
 * callbacks to the SDK listener interfaces. Each adapter forwards an event only when the caller's
 * listener is non-null. Ethernet setup is a chain: getEthernetConnStatus must report connected
 * before a server connection listener is installed, and that listener's connected or timeout event
 * finishes the setup. The Wi-Fi calls are skipped entirely when isNotInitialized() is true.
 */
package com.lanlavo.sdk.client.function;

import android.util.Log;

import com.lanlavo.sdk.client.BleApi;
import com.lanlavo.sdk.client.callback.ethernet.OnEthernetConfigureListener;
import com.lanlavo.sdk.client.callback.ethernet.OnEthernetConnListener;
import com.lanlavo.sdk.client.callback.mmbox.OnDevServerConnListener;
import com.lanlavo.sdk.client.callback.wifi.OnWiFiConfigureListener;
import com.lanlavo.sdk.client.callback.wifi.OnWiFiScannedListener;

import app.printer.classic.ClassicPrinter;

import app.util.AppUtils;

import java.util.List;

public class CloudBoxApi extends BleApi {
    /**
     * Built once from the class; getTag lets the anonymous listeners log under it.
     */
    private static final String TAG = AppUtils.logTag(CloudBoxApi.class);

    /**
     * Passes the raw List reference through untouched; a null listener drops the result.
     */
    private static void notifyWiFiListScanned(OnWiFiScannedListener listener, List list) {
        if (listener != null) {
            listener.onWiFiListScanned(list);
        }
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Link states map as follows: disconnected reports failure code 1 at once, connecting produces
     * no callback, and connected moves on to waiting for the server.
     */
    public static void configEthernet(final OnEthernetConfigureListener listener) {
        getEthernetConnStatus(new OnEthernetConnListener() {
            @Override
            public void onConnected() {
                Log.i(CloudBoxApi.getTag(), "EthernetConnStatus onConnected");
                // Success therefore means both the Ethernet link and the server connection came
                // up, in that order.
                CloudBoxApi.setOnDevServerConnListener(new OnDevServerConnListener() {
                    @Override
                    public void onConnected() {
                        if (listener != null) {
                            Log.i(CloudBoxApi.getTag(), "DevServerConnListener onConnected");
                            listener.onConfigureSuccess();
                        }
                    }
                    @Override
                    public void onConnectTimeout() {
                        if (listener != null) {
                            Log.i(CloudBoxApi.getTag(), "DevServerConnListener onConnectTimeout");
                            listener.onConfigureTimeout();
                        }
                    }
                });
            }
            @Override
            public void onConnecting() {
            }
            @Override
            public void onDisconnect() {
                if (listener != null) {
                    listener.onConfigureFailed(1, "Ethernet-Port no connected");
                }
            }
        });
    }

    /**
     * Hands account and password to ClassicPrinter and maps its outcome onto the listener; when
     * isNotInitialized() is true nothing is sent and the listener is never called.
     */
    public static void configWiFi(String account, String password, final OnWiFiConfigureListener listener) {
        if (!isNotInitialized()) {
            ClassicPrinter.getInstance().configWiFi(account, password, new ClassicPrinter.WiFiConfigCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onConfigureFailed(code, msg);
                    }
                }
                @Override
                public void onSuccess() {
                    if (listener != null) {
                        listener.onConfigureSuccess();
                    }
                }
            });
        }
    }

    /**
     * Has no initialization check, unlike the Wi-Fi methods; each of the three link states is
     * relayed if a listener is given.
     */
    public static void getEthernetConnStatus(final OnEthernetConnListener listener) {
        ClassicPrinter.getInstance().getEthernetConnStatus(new ClassicPrinter.EthernetConnCallback() {
            @Override
            public void onConnected() {
                if (listener != null) {
                    listener.onConnected();
                }
            }
            @Override
            public void onDisconnect() {
                if (listener != null) {
                    listener.onDisconnect();
                }
            }
            @Override
            public void onConnecting() {
                if (listener != null) {
                    listener.onConnecting();
                }
            }
        });
    }

    /**
     * When isNotInitialized() is true no scan is requested and the listener is never called.
     */
    public static void getWiFiList(final OnWiFiScannedListener listener) {
        if (!isNotInitialized()) {
            ClassicPrinter.getInstance().getWiFiList(new ClassicPrinter.WiFiScanCallback() {
                @Override
                public void onWiFiListScanned(List list) {
                    CloudBoxApi.notifyWiFiListScanned(listener, list);
                }
            });
        }
    }

    /**
     * Forwards the connected and the timeout events.
     */
    public static void setOnDevServerConnListener(final OnDevServerConnListener listener) {
        // Installs a new adapter on every call; with a null listener the adapter still registers
        // and drops both events.
        ClassicPrinter.getInstance().setOnDevServerConnListener(new ClassicPrinter.ServerConnCallback() {
            @Override
            public void onConnected() {
                if (listener != null) {
                    listener.onConnected();
                }
            }
            @Override
            public void onConnectTimeout() {
                if (listener != null) {
                    listener.onConnectTimeout();
                }
            }
        });
    }

}
