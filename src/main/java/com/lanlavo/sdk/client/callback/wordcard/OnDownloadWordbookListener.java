package com.lanlavo.sdk.client.callback.wordcard;

/**
 * Download callbacks; onSuccess carries a string, while onFailed carries no detail.
 */
public interface OnDownloadWordbookListener {
    void onFailed();
    void onProgress(long j, long j2);
    void onStart(long j);
    void onSuccess(String str);
}
