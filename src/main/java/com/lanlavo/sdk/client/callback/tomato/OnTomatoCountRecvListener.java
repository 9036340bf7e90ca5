/*
 * Callback handed the Tomatoes records that a tomato count query returns.
 */
package com.lanlavo.sdk.client.callback.tomato;

import com.lanlavo.sdk.printer.model.timer.tomato.Tomatoes;

import java.util.List;

public interface OnTomatoCountRecvListener {
    void onTomatoCountListReceived(List<Tomatoes> tomatoes);
}
