/*
 * Posts the app's notifications and, when its broadcast arrives, shows the review prompt and then
 * asks AlarmScheduler to set the alarm again. Both static builders make a notification with the
 * launcher icon, the default notification sound and auto-cancel. Each posts it under an id taken
 * from the message text's hash code. The blocked-call builder is also called from the
 * incoming-call receiver once a call has been blocked.
 */
package com.dravilix.calldetailscreen.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dravilix.calldetailscreen.MainActivity;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.ui.BlockedListActivity;
import com.dravilix.calldetailscreen.util.AlarmScheduler;
import com.dravilix.calldetailscreen.util.CallerLookup;

public class AlarmReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	public static void showReviewNotification(Context c) {
		String text = c.getString(R.string.review_past_week);

		Intent intent = new Intent(c, MainActivity.class);

		int requestId = 901;
		// This first content intent opens the main screen. FLAG_CANCEL_CURRENT cancels and
		// replaces any earlier pending intent with request code 901. It stays in effect unless a
		// later branch sets another content intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(c, requestId,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Notification.Builder builder = new Notification.Builder(c);
		builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true).setContentTitle(c.getString(R.string.app_name))
				.setContentText(text);
		builder.getNotification().flags = Notification.FLAG_AUTO_CANCEL;

		builder.setSound(alarmSound);

		// When call-log display is enabled, the content intent is replaced by one keyed on the
		// text's hash code and created with no flags; it still opens the main screen.
		if (CallerLookup.isCallLogEnabled(c)) {
			Intent notificationIntent = new Intent(c, MainActivity.class);
			PendingIntent callLogPendingIntent = PendingIntent.getActivity(c,
					text.hashCode(), notificationIntent, 0);
			builder.setContentIntent(callLogPendingIntent);
		}

		NotificationManager manager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the text hash as the id, posting the same message again replaces the earlier
		// notification instead of adding a second one.
		manager.notify(text.hashCode(), builder.build());
	}
	@SuppressLint("NewApi")
	public static void showBlockedNotification(Context c, String name) {
		// The caller name is part of the text, so each distinct name gives its own hash, and with
		// it its own notification id and pending-intent request code.
		String text = "Recently incoming call from " + name + " is blocked.";

		Intent intent = new Intent(c, MainActivity.class);

		int requestId = 901;
		PendingIntent pendingIntent = PendingIntent.getActivity(c, requestId,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Notification.Builder builder = new Notification.Builder(c);
		builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true).setContentTitle(c.getString(R.string.app_name))
				.setContentText(text);
		builder.getNotification().flags = Notification.FLAG_AUTO_CANCEL;

		builder.setSound(alarmSound);

		// Tapping the notification opens the blocked calls list
		Intent notificationIntent = new Intent(c, BlockedListActivity.class);
		PendingIntent callLogPendingIntent = PendingIntent.getActivity(c,
				text.hashCode(), notificationIntent, 0);
		// This overrides the content intent set above, so a tap opens the blocked list rather than
		// the main screen.
		builder.setContentIntent(callLogPendingIntent);

		NotificationManager manager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(text.hashCode(), builder.build());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		showReviewNotification(context);
		// The notification is shown first, then the alarm is scheduled again so the prompt
		// repeats.
		AlarmScheduler.scheduleWeeklyAlarm(context);
	}
}
