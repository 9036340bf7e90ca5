/*
 * Callback reporting, as a boolean, whether the device entered deep sleep.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnDevEnterDeepSleepListener {
    void onDevDeepSleepStatus(boolean success);
}
