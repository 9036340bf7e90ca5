// Stands in for the drawable ids (R.drawable) of the Mapbox offline plug-in (served only as an AAR):
// ic_cancel hands on to Android's own cancel drawable.
package com.mapbox.mapboxsdk.t.c;

public final class c {
    public static final int ic_cancel = android.R.drawable.ic_menu_close_clear_cancel;

    private c() {
    }
}
