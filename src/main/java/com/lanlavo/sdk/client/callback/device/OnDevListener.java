package com.lanlavo.sdk.client.callback.device;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

/**
 * 设备状态、信息回调的基类
 */
public abstract class OnDevListener implements OnSDKBaseListener {

}
