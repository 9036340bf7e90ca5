/*
 * Mutable pair of a wordbook's type and id with plain getters and setters; a new instance starts
 * with type 0 and id 0.
 */
package com.lanlavo.sdk.printer.entity.wordcard;

/**
 * 设备上已有的词书 (OnGetExistWordbookListListener 的列表项)
 */
public class WordbookExist {
    private int bookType;
    private long bookId;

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
