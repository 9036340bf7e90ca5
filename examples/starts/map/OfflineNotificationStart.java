/*
 * Runs under Robolectric: it initializes Mapbox with a token, calls b.a(), then reads back the
 * notification channel registered under the id offline and prints its id, name, importance,
 * lock-screen visibility and light colour. It then passes an open-map PendingIntent, an a options
 * object (icon, title, text, cancel label) and a cancel-download Intent to b.a. It builds the
 * result and prints the notification's channel, category, icon, alert-once flag, texts and every
 * action with the intent that action fires.
 */
package starts.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.t.c.g.a;
import com.mapbox.mapboxsdk.t.c.h.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start of the map notification helper: the "offline" channel, then the download-progress notification. */
@RunWith(RobolectricTestRunner.class)
public class OfflineNotificationStart {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Mapbox.getInstance(app, "example-token");
        b.a();
        // getNotificationChannel returns null when no channel has that id, so the print below
        // needs the channel to exist once b.a() has run.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("offline");
        System.out.println("channel: id=" + channel.getId() + " name=" + channel.getName() + " importance="
                + channel.getImportance() + " lockscreen=" + channel.getLockscreenVisibility()
                + " light=#" + Integer.toHexString(channel.getLightColor()));

        // Android 12 and later require a mutability flag on every PendingIntent, and this one is
        // made immutable.
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("open-map"), PendingIntent.FLAG_IMMUTABLE);
        a options = new a(android.R.drawable.stat_sys_download, "Downloading Lisbon", "12 of 48 tiles", "Cancel");
        Notification n = b.a(app, new com.mapbox.mapboxsdk.t.c.g.b(7), open, options,
                new Intent("cancel-download")).build();
        // FLAG_ONLY_ALERT_ONCE is tested as a single bit of the flags mask.
        System.out.println("notification: channel=" + n.getChannelId() + " category=" + n.category
                + " smallIcon=" + n.getSmallIcon().getResId() + " onlyAlertOnce="
                + ((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0));
        System.out.println("title: " + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("text: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // A PendingIntent does not expose its Intent, but the Robolectric shadow keeps the one it
        // was made from, so its action can be printed.
        System.out.println("content intent: " + shadowOf(n.contentIntent).getSavedIntent().getAction());
        for (Notification.Action action : n.actions) {
            System.out.println("action: " + action.title + " icon=" + action.getIcon().getResId() + " intent="
                    + shadowOf(action.actionIntent).getSavedIntent().getAction() + " requestCode="
                    + shadowOf(action.actionIntent).getRequestCode());
        }
    }
}
