/*
 * Mutable record of whether a wordbook needs syncing, plus its type and id; a new instance starts
 * at false, 0 and 0, so an unset entry reads as needing no sync.
 */
package com.lanlavo.sdk.printer.entity.wordcard;

/**
 * 需要同步的词书: 是否需要同步, 词书类型, 词书id
 */
public class WordbookNeedSync {

    private boolean needSync;
    private int bookType;
    private long bookId;

    public boolean isNeedSync() {
        return needSync;
    }

    public void setNeedSync(boolean needSync) {
        this.needSync = needSync;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }
}
