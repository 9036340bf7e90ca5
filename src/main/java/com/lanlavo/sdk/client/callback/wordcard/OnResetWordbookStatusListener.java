/*
 * Callback reporting, as a boolean, whether resetting the wordbook status succeeded.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnResetWordbookStatusListener {
    void onResetStatus(boolean success);
}
