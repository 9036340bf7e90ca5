/*
 * Callback interface reporting the outcome of sending the power-off alarm status as an int.
 */
package com.lanlavo.sdk.client.callback.alarm;

public interface OnPowerOffAlarmStatusSentListener {
    void onPowerOffAlarmStatusSent(int result);
}
