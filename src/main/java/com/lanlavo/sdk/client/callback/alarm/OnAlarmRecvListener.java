/*
 * Callback interface that hands over received alarms as one List of Alarm objects.
 */
package com.lanlavo.sdk.client.callback.alarm;

import com.lanlavo.sdk.printer.model.timer.alarm.Alarm;

import java.util.List;

public interface OnAlarmRecvListener {
    void onAlarmReceived(List<Alarm> alarm);
}
