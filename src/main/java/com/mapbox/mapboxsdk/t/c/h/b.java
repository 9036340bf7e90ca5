/*
 * Builds the notification for the "offline" channel and registers that channel. The first a fills
 * a NotificationCompat builder with a title, text, a cancel action that starts a service through
 * cancelIntent, a small icon and the given content intent, and returns the builder without posting
 * it. The second a creates the channel that builder names; on API 26 and later it must exist
 * before such a notification is shown.
 */
package com.mapbox.mapboxsdk.t.c.h;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.t.c.c;

public class b {

  public static NotificationCompat.Builder a(Context context, com.mapbox.mapboxsdk.t.c.g.b downloadOptions,
                                             PendingIntent pending,
                                             com.mapbox.mapboxsdk.t.c.g.a notificationOptions,
                                             Intent cancelIntent) {

    // Title, text and category
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "offline");
    builder.setContentTitle(notificationOptions.c())
      .setContentText(notificationOptions.b())
      .setCategory("progress");

    // No action icon below Lollipop
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code and an
      // equal intent before this one is created.
      builder.addAction(0, notificationOptions.a(), PendingIntent.getService(context, downloadOptions.e(), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    } else {
      // From Lollipop on, the action carries the ic_cancel icon; both branches use the request
      // code from downloadOptions, so calls with the same code and an equal cancelIntent share one
      // PendingIntent.
      builder.addAction(c.ic_cancel, notificationOptions.a(), PendingIntent.getService(context, downloadOptions.e(), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT));
    }
    // setOnlyAlertOnce keeps later updates of the same notification from sounding or vibrating
    // again after the first.
    builder.setSmallIcon(notificationOptions.f())
      .setOnlyAlertOnce(true)
      .setContentIntent(pending);

    // Nothing is built or posted here; the caller does that with the returned builder.
    return builder;
  }

  /**
   * Registers the "offline" channel that the builder above posts to. NotificationChannel exists
   * only from API 26, so call this only on API 26 or later.
   */
  public static void a() {
    // The context comes from Mapbox.getApplicationContext, not from a parameter.
    NotificationManager notificationManager = (NotificationManager)
      Mapbox.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

    NotificationChannel offlineChannel =
      new NotificationChannel("offline", "Offline",
        NotificationManager.IMPORTANCE_DEFAULT);
    offlineChannel.setLightColor(Color.GREEN);
    // VISIBILITY_PRIVATE shows the notification on a secure lock screen with its contents hidden.
    offlineChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    // Creating a channel whose id already exists leaves its importance unchanged.
    notificationManager.createNotificationChannel(offlineChannel);
  }
}
