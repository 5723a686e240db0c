/*
 * sendNotification makes sure the channel exists on API 26 (O) and later and builds a tap intent
 * that opens MainActivity. It then posts the notification under an id taken from a static counter
 * shared by all instances; each instance only wraps a context.
 */
package com.zenvoro.focus.Utils.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenvoro.focus.Interfaz.MainActivity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts the plan and goal reminders on their own channel; a tap opens MainActivity.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "NOTIFY_RECORDATORIOS";
    // Reminders due together each keep their own notification.
    private static final AtomicInteger nextId = new AtomicInteger((int) (new Date().getTime() / 1000L % Integer.MAX_VALUE));

    private final Context mContext;

    public NotificationUtil(Context context) {
        mContext = context;
    }

    public void sendNotification(String title, String message, int drawableId) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset the user's settings for it, so
            // this can run on every call.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Reminders",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Reminders of your plans and goals");
            notificationManager.createNotificationChannel(mChannel);
        }

        Intent intent = new Intent(mContext, MainActivity.class);
        // NEW_TASK allows starting from a non-activity context such as a service; SINGLE_TOP
        // reuses MainActivity when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, refreshed on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mNotifyBuilder =
                new NotificationCompat.Builder(mContext, CHANNEL_ID)
                        .setSmallIcon(drawableId)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setColor(Color.parseColor("#3F5996"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        // The counter is seeded with the clock in seconds modulo Integer.MAX_VALUE when the class
        // loads; getAndIncrement then hands out the next id, e.g. a seed of 1000 gives 1000, then
        // 1001.
        notificationManager.notify(nextId.getAndIncrement(), mNotifyBuilder.build());
    }
}
