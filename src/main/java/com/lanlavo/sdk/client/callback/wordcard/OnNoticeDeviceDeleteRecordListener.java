/*
 * Callback reporting, as a boolean, whether the device delete-record notice succeeded.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnNoticeDeviceDeleteRecordListener {
    void onNoticeDeviceDeleteRecord(boolean success);
}
