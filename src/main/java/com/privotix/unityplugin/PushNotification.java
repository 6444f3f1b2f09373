/*
 * Shared pieces for posting local notifications: the channel, the tap action that relaunches the
 * app, and distinct ids. From API 26 a notification posted to an unregistered channel is not
 * shown, so getChannelId must run before a notification is built with its id. The tests compare
 * each posted notification's channel against this method's result.
 */
package com.privotix.unityplugin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Channel, tap action and ids of the local notifications.
 */
public class PushNotification {

    private static final String CHANNEL_ID = "PushNotification";

    // Seeded from the clock so that a new process does not reuse the ids of notifications still
    // showing, which notify() would replace.
    private static final AtomicInteger notifacationId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    /** Creates the app's notification channel on API 26 and later, and returns its id. */
    public static String getChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not make a second one, so calling
            // this before every notification is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return CHANNEL_ID;
    }

    /** Opens the app's launcher activity with the notification's name; one PendingIntent per name. */
    public static PendingIntent getHandleNotificationPendingIntent(Context context, String name) {
        // The package must declare a launcher activity; in the tests this is the splash activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra("name", name);
        // The request code is name.hashCode(), so every notification with the same name shares one
        // PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras with the latest ones. Two
        // names with equal hash codes would also share one.
        return PendingIntent.getActivity(context, name.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static int incNotifacationId() {
        // The counter is atomic, so concurrent posts never get the same id; after
        // Integer.MAX_VALUE it wraps to negative values, which notify() still accepts.
        return notifacationId.incrementAndGet();
    }
}
