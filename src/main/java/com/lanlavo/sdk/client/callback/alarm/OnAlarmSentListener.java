/*
 * Callback interface reporting the outcome of sending alarms as an int result.
 */
package com.lanlavo.sdk.client.callback.alarm;

public interface OnAlarmSentListener {
    void onAlarmSent(int result);
}
