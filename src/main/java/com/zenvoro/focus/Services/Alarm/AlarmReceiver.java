package com.zenvoro.focus.Services.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily alarms AlarmUtils sets and hands their id (0 morning, 1 night) to
 * AlarmService, which posts the notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AlarmService.class);
        serviceIntent.putExtra("id", intent.getIntExtra("id", -1));
        AlarmService.enqueueWork(context, serviceIntent);
    }
}
