package com.lanlavo.sdk.printer.entity.wordcard;

/**
 * 设备上已有的词书 (OnGetExistWordbookListListener 的列表项)
 */
public class WordbookExist {
}
