/*
 * Schedules and cancels the two daily reminder broadcasts. setAlarms reads the morning and night
 * times from a private preferences file, registers one inexact daily RTC_WAKEUP alarm per time
 * aimed at AlarmReceiver, and enables AlarmBootReceiver. cancelAlarm disables that receiver and
 * cancels the same two alarms. Both methods must use request codes 0 and 1 with the same receiver
 * component, because that is how cancelAlarm rebuilds matching pending intents.
 */
package com.zenvoro.focus.Services.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zenvoro.focus.R;

import java.util.Calendar;
import java.util.Objects;

public class AlarmUtils {
    private static final String ALARMS_TIME_FILE = "ALARMS_TIME_FILE";
    Context mContext;

    public AlarmUtils(Context context){
        mContext = context;
    }

    public void setAlarms(){
        final int numberOfAlarms = 2;

        SharedPreferences prefs = mContext.getSharedPreferences(ALARMS_TIME_FILE, Context.MODE_PRIVATE);

        // Defaults apply when no time was saved: 08:00 for the morning alarm and 20:00 for the
        // night one.
        int dayHour = prefs.getInt(mContext.getString(R.string.morning_alarm_hour),8);
        int dayMinute = prefs.getInt(mContext.getString(R.string.morning_alarm_minute),0);

        int nightHour = prefs.getInt(mContext.getString(R.string.night_alarm_hour),20);
        int nightMinute = prefs.getInt(mContext.getString(R.string.night_alarm_minute),0);

        for (int i = 0; i < numberOfAlarms; i++) {
            AlarmManager alarmManager =
                    (AlarmManager) Objects.requireNonNull(mContext).getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(mContext,AlarmReceiver.class);
            // Index 0 is the morning alarm and index 1 the night alarm; the index travels as the
            // "id" extra and also serves as the request code below.
            intent.putExtra("id",i);

            Calendar calendar = Calendar.getInstance();
            if(i==0){
                intent.putExtra("hour",dayHour);
                intent.putExtra("minute",dayMinute);
                calendar.set(Calendar.HOUR_OF_DAY, dayHour);
                calendar.set(Calendar.MINUTE, dayMinute);
            }else{
                intent.putExtra("hour",nightHour);
                intent.putExtra("minute",nightMinute);
                calendar.set(Calendar.HOUR_OF_DAY, nightHour);
                calendar.set(Calendar.MINUTE, nightMinute);
            }

            calendar.set(Calendar.SECOND,0);

            // If today's time has already passed, the first trigger moves to tomorrow; e.g. at
            // 21:30 both 08:00 and 20:00 are past, so both alarms first fire the next day.
            if (Calendar.getInstance().after(calendar)){
                calendar.add(Calendar.DATE,1);
            }

            // Request code i keeps the two alarms apart. Extras do not count when pending intents
            // are matched, so a repeat call reuses the same pending intent, swaps in the new hour
            // and minute, and AlarmManager replaces the earlier alarm.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(mContext, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY,
                    pendingIntent);
        }

        // TURN ON BOOT RECEIVER
        ComponentName receiver = new ComponentName(mContext, AlarmBootReceiver.class);
        PackageManager pm = mContext.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(){
        // TURN OFF BOOT RECEIVER
        ComponentName receiver = new ComponentName(mContext, AlarmBootReceiver.class);
        PackageManager pm = mContext.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        // CANCEL PENDING ALARMS
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // The bound 2 must match numberOfAlarms in setAlarms. These intents carry no extras but
        // still match the scheduled ones, because extras are ignored in the comparison.
        for(int i=0;i<2;i++){
            Intent intent = new Intent(mContext,AlarmReceiver.class);
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(mContext, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                alarmManager.cancel(pendingIntent);
            }catch (Exception e){

            }
        }

    }
}
