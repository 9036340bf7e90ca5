/*
 * Callback interface reporting the outcome of sending an alarm tone as an int result.
 */
package com.lanlavo.sdk.client.callback.alarm;

public interface OnAlarmToneSentListener {
    void onAlarmToneSent(int result);
}
