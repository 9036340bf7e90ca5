// Stands in for the offline download options of the Mapbox offline plug-in (served only as an AAR):
// e() is the download's id, used as a PendingIntent request code.
package com.mapbox.mapboxsdk.t.c.g;

public class b_2 {
    private final int uuid;

    public b_2(int uuid) {
        this.uuid = uuid;
    }

    public int e() {
        return uuid;
    }
}
