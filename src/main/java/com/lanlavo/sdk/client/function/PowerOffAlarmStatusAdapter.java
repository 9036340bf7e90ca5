package com.lanlavo.sdk.client.function;

import com.lanlavo.sdk.client.callback.alarm.OnPowerOffAlarmStatusSentListener;

import core.printer.device.protocol.channel.ble.manager.BlePrinter;

/**
 * Holds the listener given at construction. No null check is made.
 */
public final class PowerOffAlarmStatusAdapter implements BlePrinter.PowerOffAlarmListener {

    private final OnPowerOffAlarmStatusSentListener listener;

    public PowerOffAlarmStatusAdapter(OnPowerOffAlarmStatusSentListener listener) {
        this.listener = listener;
    }

}
