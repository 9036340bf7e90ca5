package com.lanlavo.sdk.client.callback.base;

/**
 * 最基本的回调
 */
public interface OnSDKBaseListener {
}
