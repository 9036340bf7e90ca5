// Stands in for com.google.firebase.perf.network.FirebasePerfOkHttpClient (Firebase Performance, served only as an AAR):
// enqueue hands the call to OkHttp; the performance trace it adds is left out.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    public static void enqueue(Call call, Callback callback) {
        // No network trace is recorded, unlike in Firebase Performance.
        call.enqueue(callback);
    }
}
