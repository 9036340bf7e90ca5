/*
 * Callback interface reporting the outcome of sending an alarm note as an int result.
 */
package com.lanlavo.sdk.client.callback.alarm;

public interface OnAlarmNoteSentListener {
    void onAlarmNoteSent(int result);
}
