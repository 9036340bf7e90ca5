/*
 * Callback interface that hands over received alarm tones as one List of Tone objects.
 */
package com.lanlavo.sdk.client.callback.alarm;

import com.lanlavo.sdk.printer.model.timer.tone.Tone;

import java.util.List;

public interface OnAlarmToneRecvListener {
    void onAlarmToneReceived(List<Tone> tone);
}
