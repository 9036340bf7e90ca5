// Stands in for the notification options of the Mapbox offline plug-in (served only as an AAR):
// a() cancel text, b() content text, c() content title, f() small icon resource.
package com.mapbox.mapboxsdk.t.c.g;

public class a {
    private final int smallIconRes;
    private final String contentTitle;
    private final String contentText;
    private final String cancelText;

    public a(int smallIconRes, String contentTitle, String contentText, String cancelText) {
        this.smallIconRes = smallIconRes;
        this.contentTitle = contentTitle;
        this.contentText = contentText;
        this.cancelText = cancelText;
    }

    public String a() {
        return cancelText;
    }

    public String b() {
        return contentText;
    }

    public String c() {
        return contentTitle;
    }

    public int f() {
        return smallIconRes;
    }
}
