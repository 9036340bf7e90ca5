/*
 * Mutable record of a wordbook's type, id and count of learned words; each setter stores its value
 * without checks, so even a negative count is kept.
 */
package com.lanlavo.sdk.printer.entity.wordcard;

/**
 * 词书学习状态: 词书类型, 词书id, 已学习单词数
 */
public class WordbookStatus {

    private int bookType;
    private long bookId;
    private int wordNum;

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

    public int getWordNum() {
        return wordNum;
    }

    public void setWordNum(int wordNum) {
        this.wordNum = wordNum;
    }
}
