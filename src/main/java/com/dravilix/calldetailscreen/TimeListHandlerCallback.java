/*
 * Turns any handler message into a new call-log load with a progress dialog and loadGroups false.
 * It stores the task in the activity so onDestroy can cancel it.
 */
package com.dravilix.calldetailscreen;

import android.os.Message;

class TimeListHandlerCallback implements android.os.Handler.Callback {

	final TimeListActivity activity;

	TimeListHandlerCallback(TimeListActivity timeListActivity) {
		this.activity = timeListActivity;
	}

	@Override
	public boolean handleMessage(Message message) {
		activity.loadTask = new CallLogLoadTask(activity, activity, true, false);
		activity.loadTask.execute();
		return true;
	}
}
