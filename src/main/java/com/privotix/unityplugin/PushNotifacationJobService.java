/*
 * Runs as a scheduled job that waits one second and then posts a local notification built from the
 * job's extras. It does nothing while the app's main or ":UnityKillsMe" process is in the
 * foreground. Without image addresses it sends a plain notification at once; otherwise it sends
 * from PushNotifacationManager.GetImage's callback. DoSendNotification takes the channel, tap
 * intent and id from PushNotification, and builds with Notification.Builder on O and later or
 * NotificationCompat.Builder before O.
 */
package com.privotix.unityplugin;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.PersistableBundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.muf.sdk.Utile;

import java.util.List;

public class PushNotifacationJobService extends JobService {

    private static final String TAG = "PushNotifacationJobService";

    /**
     * Static, so it is shared by every instance in the process; DoSendNotification overwrites it
     * with each body and resetNotifacation empties it.
     */
    private static String notifacationText = "";


    /**
     * Returns true only when a running process named exactly packageName, or packageName plus
     * ":UnityKillsMe", has IMPORTANCE_FOREGROUND. A missing ActivityManager or a null process list
     * counts as background. For package "a.b", a foreground "a.b:UnityKillsMe" gives true, but
     * "a.b:other" does not.
     */
    public boolean isAppOnForeground(String packageName) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if (runningProcesses == null) return false;
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.processName.equals(packageName) &&
                    processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
            if (processInfo.processName.equals(packageName + ":UnityKillsMe") &&
                    processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return true;
        }
        return false;
    }

    private void resetNotifacation () {
        notifacationText = "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        resetNotifacation ();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Handler() binds to the current thread's looper, so the delayed Runnable runs on the
        // thread that called onStartJob.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    Context context = getApplicationContext();
                    if (context == null) return;
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if(manager == null) return;
                    String package_name = context.getPackageName();
                    // Skips the notification while the app is in front; the finally block still
                    // ends the job.
                    if(isAppOnForeground(package_name)) {
                        return;
                    }

                    PersistableBundle bundle = params.getExtras();
                    if(bundle == null) return;
                    // A missing name falls back to defaultName, but a missing or empty title or
                    // body drops the notification.
                    final String name = bundle.getString("name", "defaultName");
                    final String title = bundle.getString("title");
                    if (title == null || title.isEmpty()) return;
                    final String body = bundle.getString("body");
                    if (body == null || body.isEmpty()) return;
				    final String pic_addr = bundle.getString("pic_addr", "");
                    final String pic_addr_local = bundle.getString("pic_addr_local","");
                    // Both image keys default to empty strings. Only when both are empty is the
                    // notification sent immediately with no picture; otherwise sending waits for
                    // OnImageResult.
                    if(pic_addr.isEmpty() && pic_addr_local.isEmpty())
                    {
                        DoSendNotification(context, manager, package_name, name, title, body, null);
                    }
                    else {
                        PushNotifacationManager.GetImage(pic_addr_local, pic_addr,
                            new PushNotifacationManager.ImageResult() {
                                @Override
                                public void OnImageResult(Bitmap bmp) {
                                    DoSendNotification(context, manager, package_name, name, title, body, bmp);
                                }
                            });

                    }
                } catch (Exception ex) {
                    if(Utile.isDebug()) Utile.LogDebug(TAG, "onStartJob Exception " + ex);
                    ex.printStackTrace();
                } finally {
                    // Runs on every path, including early returns and exceptions, and passes false
                    // so the job is not rescheduled.
                    jobFinished(params,false);
                }
            }
        }, 1000);
        if(Utile.isDebug()) Utile.LogDebug(TAG, "onStartJob");
        // Returning true keeps the job open past this method until jobFinished is called from the
        // delayed Runnable.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if(Utile.isDebug()) Utile.LogDebug(TAG, "onStopJob");
        // Returning false asks the system not to retry a job that was stopped.
        return false;
    }

    private void DoSendNotification (Context context, NotificationManager manager, String package_name,
                                     String name, String title, String body, Bitmap bmp) {
        // getIdentifier returns 0 when there is no drawable named "not", and the
        // ic_stat_onesignal_default drawable is then tried instead.
        int small_icon = context.getResources().getIdentifier("not", "drawable", package_name);
        if (small_icon == 0) small_icon = context.getResources().getIdentifier("ic_stat_onesignal_default", "drawable", context.getPackageName());
        Notification notifacation;
        String channel = PushNotification.getChannelId(context);
        PendingIntent handlePendingIntent = PushNotification.getHandleNotificationPendingIntent(context, name);
        int notif_id = PushNotification.incNotifacationId();
        notifacationText = body;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notificationBuilder = new Notification.Builder(context,channel)
                .setContentIntent(handlePendingIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(notifacationText)
                .setTicker(title)
                .setSmallIcon(small_icon)
                .setGroup("_NOTIFACATIONS_")
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setChannelId(channel);
            // With a bitmap, a custom RemoteViews layout shows the title, body, small icon and the
            // bitmap as bg; without one the standard layout is used.
            if (bmp != null) {
                RemoteViews notificationLayout = new RemoteViews(getPackageName(), com.muf.sdk.R.layout.remoteviews);
                notificationLayout.setTextViewText(com.muf.sdk.R.id.title, title);
                notificationLayout.setTextViewText(com.muf.sdk.R.id.text, notifacationText);
                notificationLayout.setImageViewResource(com.muf.sdk.R.id.image, small_icon);
                notificationLayout.setImageViewBitmap(com.muf.sdk.R.id.bg, bmp);
                notificationBuilder.setCustomContentView(notificationLayout);
            }

            notifacation = notificationBuilder.build();
        }
        else {
            // Before O, channels do not exist, so this branch omits the channel and adds big-text
            // style and default sound and lights.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentIntent(handlePendingIntent)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(notifacationText)
                .setTicker(title)
                .setSmallIcon(small_icon)
                .setGroup("_NOTIFACATIONS_")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notifacationText))
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            notifacation = notificationBuilder.build();
        }

        // Posting with an id that is already showing replaces that notification.
        manager.notify(notif_id, notifacation);
    }

}
