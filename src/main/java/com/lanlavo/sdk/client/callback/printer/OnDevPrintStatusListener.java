package com.lanlavo.sdk.client.callback.printer;

import com.lanlavo.sdk.client.callback.base.OnSDKBaseListener;

/**
 * 打印的回调监听
 */
public abstract class OnDevPrintStatusListener implements OnSDKBaseListener {
    /**
     * 打印机发送数据完成,该步骤不代表打印完成
     */
    public void onDevDataSendFinish() {
    }

    /**
     * 打印机发送数据失败
     * @param errorCode 错误码
     * @param errorMsg 错误码描述
     */
    public void onDevDataSendFailed(int errorCode, String errorMsg) {
    }

    /**
     * 打印机完成打印
     */
    public void onDevPrintFinish() {
    }
}
