/*
 * SDK listener for phone Bluetooth adapter changes, passing the previous state as an int and the
 * previous name.
 */
package com.lanlavo.sdk.client.callback.printer;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

/**
 * {@link android.bluetooth.BluetoothAdapter}的状态改变监听
 */
public interface OnBTStatusChangedListener extends OnSDKBaseListener {
    void onMobileBTStatusChanged(int previousState, String previousName);
}
