// Stands in for the offline download options of the Mapbox offline plug-in (served only as an AAR):
// e() is the download's id, used as a PendingIntent request code.
package com.mapbox.mapboxsdk.t.c.g;

public class b {
    private final int uuid;

    public b(int uuid) {
        this.uuid = uuid;
    }

    public int e() {
        return uuid;
    }
}
