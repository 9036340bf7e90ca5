/*
 * Callback interface reporting the outcome of an alarm delete as one int result.
 */
package com.lanlavo.sdk.client.callback.alarm;

public interface OnAlarmDeleteListener {
    void onAlarmDelete(int result);
}
