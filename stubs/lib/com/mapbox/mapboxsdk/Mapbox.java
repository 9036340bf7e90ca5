// Stands in for com.mapbox.mapboxsdk.Mapbox (Mapbox Maps SDK, served only as an AAR): keeps the application context
// that getInstance is given.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;
    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        if (instance == null) {
            instance = new Mapbox(context.getApplicationContext(), accessToken);
        }
        return instance;
    }

    public static synchronized Context getApplicationContext() {
        // Before getInstance this throws NullPointerException, whereas Mapbox throws
        // MapboxConfigurationException.
        return instance.context;
    }
}
