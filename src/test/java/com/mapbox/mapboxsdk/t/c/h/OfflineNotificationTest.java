/*
 * Checks a download notification built by b.a against the Android fields it ends up with: channel
 * id, title, text, category, small icon, the alert-once flag, the content intent and a single
 * cancel action. Robolectric shadows expose the Intent and request code saved inside that action's
 * PendingIntent.
 */
package com.mapbox.mapboxsdk.t.c.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.t.c.c;
import com.mapbox.mapboxsdk.t.c.g.a;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfflineNotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buildsDownloadNotificationWithCancelAction() {
        // Mapbox is initialised with a token before anything else runs.
        Mapbox.getInstance(app, "token");
        b.a();
        // The test expects a channel with id offline to exist after b.a(), at default importance.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("offline");
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

        // FLAG_IMMUTABLE is passed because Android 12 and later reject a PendingIntent that has no
        // mutability flag.
        PendingIntent content = PendingIntent.getActivity(app, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
        Intent cancel = new Intent("cancel-download");
        Notification n = b.a(app, new com.mapbox.mapboxsdk.t.c.g.b(42), content,
                new a(android.R.drawable.stat_sys_download, "Downloading", "Region 1", "Cancel"), cancel).build();

        assertEquals("offline", n.getChannelId());
        assertEquals("Downloading", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Region 1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.CATEGORY_PROGRESS, n.category);
        assertEquals(android.R.drawable.stat_sys_download, n.getSmallIcon().getResId());
        // The mask isolates the alert-once bit, so other flags set on the notification do not
        // affect the check.
        assertEquals(Notification.FLAG_ONLY_ALERT_ONCE, n.flags & Notification.FLAG_ONLY_ALERT_ONCE);
        assertEquals(content, n.contentIntent);
        assertEquals(1, n.actions.length);
        assertEquals("Cancel", n.actions[0].title.toString());
        // The cancel action's icon must be the library's own cancel drawable, not the small icon
        // passed in.
        assertEquals(c.ic_cancel, n.actions[0].getIcon().getResId());
        assertNotNull(n.actions[0].actionIntent);
        assertEquals("cancel-download", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        // The 42 given to the constructor above is expected back as the cancel PendingIntent's
        // request code.
        assertEquals(42, shadowOf(n.actions[0].actionIntent).getRequestCode());
    }
}
