/*
 * Shared guard for the API facades: logs an error and returns true while client initialization has
 * not succeeded.
 */
package com.lanlavo.sdk.client;

import android.util.Log;

class ApiBase {

    protected static boolean isNotInitialized() {
        final boolean isOk = ClientConfig.isInitialized();
        if (!isOk) {
            Log.e("LANLAVO.Api", "client check failed!!!");
        }
        return !isOk;
    }
}
