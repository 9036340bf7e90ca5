/*
 * Callback receiving study mode state as a list of WordbookStatus entries.
 */
package com.lanlavo.sdk.client.callback.wordcard;

import com.lanlavo.sdk.printer.entity.wordcard.WordbookStatus;

import java.util.List;

public interface OnGetStudyModeListener {
    void onStudyModeReceived(List<WordbookStatus> list);
}
