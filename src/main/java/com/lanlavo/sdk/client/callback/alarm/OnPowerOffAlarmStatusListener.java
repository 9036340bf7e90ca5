/*
 * Callback interface passing the power-off alarm status as a single boolean.
 */
package com.lanlavo.sdk.client.callback.alarm;

public interface OnPowerOffAlarmStatusListener {
    void onPowerOffAlarmON(boolean status);
}
