/*
 * Callback reporting, as one boolean, whether a wordbook delete succeeded.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnDeleteWordbookStatusListener {
    void onDeleteStatus(boolean success);
}
