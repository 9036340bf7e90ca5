/*
 * SDK listener delivering the paper widths the device supports as an int array, one width per
 * element.
 */
package com.lanlavo.sdk.client.callback.device;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

public interface OnDevSupportPaperWidthListener extends OnSDKBaseListener {
    /**
     * 返回当前设备支持的纸张宽度;
     * @param sizes int[] 宽度数组
     */
    void onSupportWidths(int[] sizes);
}
