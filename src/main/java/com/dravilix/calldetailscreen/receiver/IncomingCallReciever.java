/*
 * Watches call state and ends incoming calls the user has chosen to block. The first broadcast
 * registers one static listener with the telephony service. On ringing, the listener looks up the
 * caller's name. A hidden caller is ended if unknown-blocking is on or its number is listed; a
 * named caller is ended if its name or number is saved. Other calls start the call service with
 * the number. Ending a call silences the ringer, ends the call, restores normal ringing, logs the
 * call and notifies. On idle the listener alerts the widget, stops the service and, after an
 * off-hook call, may open the call log.
 */
package com.dravilix.calldetailscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.provider.CallLog;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.phone.internal.telephony.InternalTelephony;
import com.dravilix.calldetailscreen.CallLogActivity;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.callblocker.calllog.CallLogEntry;
import com.dravilix.calldetailscreen.callblocker.utils.ContactHelper;
import com.dravilix.calldetailscreen.service.CallService;
import com.dravilix.calldetailscreen.util.CallerLookup;
import com.dravilix.calldetailscreen.widget.WidgetReceiver;

import java.lang.reflect.Method;

public class IncomingCallReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		try {
			blockedStore = new BlockerDatabase(context);
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The listener is static and an inner-class instance, so it keeps using context,
			// blockedStore and callerName from the receiver that created it. Later broadcasts only
			// fill fields of new receiver instances.
			if (callListener == null) {
				callListener = new PhoneStateHandler(this.context);
				tm.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
			}

		} catch (Exception e) {
			Log.e("Phone Receive Error", " " + e);
		}
	}

	Context context;
	Intent serviceIntent;
	private String callerName;
	private BlockerDatabase blockedStore;
	static PhoneStateHandler callListener;
	private InternalTelephony telephony;

	/**
	 * Callers wrap endCall between silent and normal, so the ringer stays quiet while the call
	 * drops and always ends in normal mode, whatever it was before.
	 */
	private void setRingerSilent(boolean silent) {
		AudioManager audiomanager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		if (silent) {
			audiomanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else {
			audiomanager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	/**
	 * Finds getITelephony on the telephony manager's runtime class, makes it accessible, casts the
	 * result to InternalTelephony and calls endCall. Any exception is only printed, and the call
	 * is then not ended.
	 */
	public void endCall() {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reach the hidden telephony interface through reflection to end the call
		try {
			Class clazz = Class.forName(tm.getClass().getName());
			Method method = clazz.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
			telephony = (InternalTelephony) method.invoke(tm);
			telephony.endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class PhoneStateHandler extends PhoneStateListener {

		public PhoneStateHandler(Context context) {
			super();
			// Rebinds the outer receiver's context to the one passed in.
			IncomingCallReciever.this.context = context;
		}

		/**
		 * Set on off-hook and cleared on the next idle, so the call-log screen opens only after a
		 * call went off-hook, not after one that only rang.
		 */
		private boolean wasOffHook;

		/**
		 * Stores the call with the current time, zero duration, incoming type and contact id, then
		 * posts the blocked notification.
		 */
		private void logCall(String number) {

			CallLogEntry callLogEntry = new CallLogEntry(number, callerName,
					System.currentTimeMillis(), 0L, true, CallLog.Calls.INCOMING_TYPE,
					ContactHelper.getContactId(context, number));

			blockedStore.insertCallLog(callLogEntry);
			// A null or "Unknown" name falls back to the raw number in the notification text.
			if (callerName == null || callerName.equalsIgnoreCase("Unknown"))
				AlarmReceiver.showBlockedNotification(context, number);
			else
				AlarmReceiver.showBlockedNotification(context, callerName);

		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// A new intent for the same service component is built on every state change, which
			// lets the idle case stop the service started while ringing.
			serviceIntent = new Intent(context, CallService.class);
			switch (state) {
			// State Ringing
			case TelephonyManager.CALL_STATE_RINGING:
				serviceIntent.putExtra("Number", incomingNumber);

				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(context);

				// find incoming contact name
				callerName = ContactHelper.getContactName(context,
						incomingNumber);

				// A name equal to the hidden-caller string goes to this branch. There the
				// unknown-block preference (default false) is checked before the blocked-number
				// list.
				if (callerName.equalsIgnoreCase(context
						.getString(R.string.chat_call_hidden))) {
					boolean isEnabled = sharedPref.getBoolean(
							context.getString(R.string.enable_unknown_block),
							false);
					if (isEnabled) {
						Log.v("hi", "unknownEnabled");
						setRingerSilent(true);
						endCall();
						setRingerSilent(false);
						logCall(incomingNumber);
					} else {
						if (blockedStore.isNumberBlocked(incomingNumber)) {
							Log.v("hi", "isTargetNumber " + incomingNumber
									+ " ");
							setRingerSilent(true);
							endCall();
							setRingerSilent(false);
							logCall(incomingNumber);
						} else {
							// Not blocked: the name is set to the unknown string and the call
							// service starts with the number extra.
							callerName = context.getString(R.string.unknown);
							context.startService(serviceIntent);

						}
					}

				} else {

					// For a named caller, a saved match on either the contact name or the raw
					// number is enough to end the call.
					if (blockedStore.isContactSaved(callerName)
							|| blockedStore.isContactSaved(incomingNumber)) {
						Log.v("hi", "saved isTarget");

						setRingerSilent(true);
						endCall();
						setRingerSilent(false);

						logCall(incomingNumber);

					} else {

						callerName = ContactHelper.getContactName(context,
								incomingNumber);
						context.startService(serviceIntent);

					}

				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				wasOffHook = true;
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// The widget receiver is notified on every return to idle, before any other idle
				// handling.
				context.sendBroadcast(new Intent(context,
						WidgetReceiver.class));

				if (context != null && serviceIntent != null)
					context.stopService(serviceIntent);

				if (wasOffHook) {
					wasOffHook = false;
					try {
						// If this package is not found, NameNotFoundException is caught and
						// nothing is opened.
						context.getPackageManager().getPackageInfo(
								"com.dravilix.calldetailscreen", 0);
						if (CallerLookup.isCallLogEnabled(context)) {
							// NEW_TASK is needed to start an activity from this non-activity
							// context; CLEAR_TOP and BROUGHT_TO_FRONT reuse an existing call-log
							// screen.
							context.startActivity(new Intent().setClass(
									context, CallLogActivity.class).setFlags(
									Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.addFlags(
											Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
									.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
					} catch (PackageManager.NameNotFoundException e) {
					}
				}
			// Idle falls through into this empty default, which does nothing.
			default:
			}
		}
	}
}
