/*
 * Schedules one broadcast to AlarmReceiver a week from now, replacing any earlier one, but only
 * while weekly notifications are enabled.
 */
package com.dravilix.calldetailscreen.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dravilix.calldetailscreen.receiver.AlarmReceiver;

import java.util.Calendar;

public class AlarmScheduler {

    /**
     * To schedule an alarm for weekly notification
     */
    public static void scheduleWeeklyAlarm(Context context){
        AlarmManager alarmMgr;
        PendingIntent alarmIntent;

        // Request code 901 with the same receiver intent yields a matching PendingIntent, so the
        // cancel below clears an alarm set by an earlier call.
        alarmIntent = PendingIntent.getBroadcast(context, 901, new Intent(context, AlarmReceiver.class), 0);
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(alarmIntent);
        Calendar calendar = Calendar.getInstance();

		// 7*24*60*60*1000 = 604,800,000 ms, which fits in int arithmetic before it is added to the
		// long.
		long ms = calendar.getTimeInMillis() + 7 * 24 * 60 * 60 * 1000;

        // The cancel above runs even when notifications are disabled, so calling this after
        // turning them off clears any pending alarm.
        if(CallerLookup.isNotificationEnabled(context))
            alarmMgr.set
                    (AlarmManager.RTC_WAKEUP, ms, alarmIntent);
    }
}
