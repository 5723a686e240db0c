/*
 * Builds and posts a daily reminder notification from queued background work. Callers hand an
 * intent to enqueueWork, which queues it under one fixed job id. onHandleWork picks a title and a
 * random quote according to the intent's "id" extra, then passes both to sendNotification.
 * sendNotification stores the NotificationManager in a field before calling
 * createNotificationChannel, which reads that field, so those two steps must keep this order.
 */
package com.zenvoro.focus.Services.Alarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.zenvoro.focus.Interfaz.MainActivity;
import com.zenvoro.focus.R;

import java.util.Date;
import java.util.Random;

public class AlarmService extends JobIntentService {

    private static final String TAG = "FOCUSALARM";
    private static final String CHANNEL_ID = "NOTIFY_PLANES";
    private static final int JOB_ID = 13;
    private static final int NOTIFICATION_ID = 101;

    NotificationManager notificationManager;
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, AlarmService.class, JOB_ID, intent);
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        String titulo = "";
        String frase = "";

        // An id of 1 selects the reflection title and the habit quotes; any other value, including
        // the -1 default when the extra is absent, selects the planning title and the plan quotes.
        int id = intent.getIntExtra("id",-1);

        if(id==1){
            titulo = getString(R.string.reflexiona_dia);
            String[] frases = getResources().getStringArray(R.array.habitQuotes);
            int fraseRandom = new Random().nextInt(frases.length);
            frase = frases[fraseRandom];
        }else{
            titulo = getString(R.string.organiza_dia);
            String[] frases = getResources().getStringArray(R.array.planesQuotes);
            int fraseRandom = new Random().nextInt(frases.length);
            frase = frases[fraseRandom];
        }
        sendNotification(titulo,frase);
    }

    private void sendNotification(String title,String alarmMessage){

        // Assigned here because createNotificationChannel reads this field; calling that method
        // first would dereference null on Android O and later.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // PREPARACION DE LA NOTIFICACION
        Intent intent=new Intent(this, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NotificationOpen","Opened");
        intent.putExtras(bundle);
        // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP lets a
        // MainActivity already on top of its task receive the intent instead of a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        Uri defaultUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel must exist before notify on Android O and later. The builder below is
        // created with TAG, but setChannelId replaces that with CHANNEL_ID, so it posts to the
        // channel created here.
        createNotificationChannel();

        //BUILDER NOTIFICACION
        NotificationCompat.Builder mNotifyBuilder =
                new NotificationCompat.Builder(this,TAG)
                        .setSmallIcon(R.drawable.logo_isotipo_transparente)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.logo_isotipo_transparente))
                        .setContentTitle(title)
                        .setContentText(alarmMessage)
                        .setAutoCancel(true)
                        .setSound(defaultUri)
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setOnlyAlertOnce(true)
                        .setChannelId(CHANNEL_ID)
                        .setColor(Color.parseColor("#3F5996"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(alarmMessage));

        // Seconds since the epoch, reduced modulo Integer.MAX_VALUE to fit an int, so reminders
        // posted in different seconds get distinct ids and stack rather than replace each other;
        // e.g. a time of 5,000,123 ms gives id 5000.
        int identifier = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
        notificationManager.notify(identifier, mNotifyBuilder.build());
    }

    private void createNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs before every notification; registering a channel id that already exists does
            // not create a second channel.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Daily reminder",
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Daily notifications to keep you focused");
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
