/*
 * Callback receiving the WordbookExist entries from an existing-wordbook list query.
 */
package com.lanlavo.sdk.client.callback.wordcard;

import com.lanlavo.sdk.printer.entity.wordcard.WordbookExist;

import java.util.List;

public interface OnGetExistWordbookListListener {
    void onGetExistWordbookList(List<WordbookExist> list);
}
