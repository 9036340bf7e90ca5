/*
 * Callback reporting, as a boolean, whether setting the study mode succeeded.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnSetStudyModeListener {
    void onSetStudyModeStatus(boolean success);
}
