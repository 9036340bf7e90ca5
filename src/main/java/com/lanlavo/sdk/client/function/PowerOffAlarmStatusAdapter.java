/*
 * Adapts the printer's power-off alarm callback to an OnPowerOffAlarmStatusSentListener, passing
 * each int status through unchanged.
 */
package com.lanlavo.sdk.client.function;

import com.lanlavo.sdk.client.callback.alarm.OnPowerOffAlarmStatusSentListener;

import app.printer.bluetooth.BlePrinter;

public final class PowerOffAlarmStatusAdapter implements BlePrinter.PowerOffAlarmListener {

    private final OnPowerOffAlarmStatusSentListener listener;

    public PowerOffAlarmStatusAdapter(OnPowerOffAlarmStatusSentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPowerOffAlarmStatusSent(int status) {
        // The listener must be non-null, because a null listener throws NullPointerException here
        // when a status arrives.
        listener.onPowerOffAlarmStatusSent(status);
    }

}
