package com.valtevel.ashizmet.clss;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtevel.ashizmet.global.glo;

/**
 * Schedules ServisAlarmReceiver now and then every glo.getServisSure minutes. The same
 * PendingIntent replaces an earlier alarm, so scheduling again keeps one alarm.
 */
public class ServisAlarmUtils {

    private static final int ISTEK_KODU = 111;

    public static void scheduleRepeatingAlarm(Context context) {
        Intent intent = new Intent(context, ServisAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ISTEK_KODU, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                glo.getServisSure(context) * 60000L, pendingIntent);
    }
}
