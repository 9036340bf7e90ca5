/*
 * Callback for a wordbook download: start with total, progress, success path, failure.
 */
package com.lanlavo.sdk.client.callback.wordcard;

public interface OnDownloadWordbookListener {
    void onFailed();
    void onProgress(long progress, long total);
    void onStart(long total);
    void onSuccess(String path);
}
