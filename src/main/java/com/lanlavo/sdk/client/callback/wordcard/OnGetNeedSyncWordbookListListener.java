/*
 * Callback receiving the WordbookNeedSync entries from a sync-needed wordbook query.
 */
package com.lanlavo.sdk.client.callback.wordcard;

import com.lanlavo.sdk.printer.entity.wordcard.WordbookNeedSync;

import java.util.List;

public interface OnGetNeedSyncWordbookListListener {
    void onBookListNeedSync(List<WordbookNeedSync> list);
}
