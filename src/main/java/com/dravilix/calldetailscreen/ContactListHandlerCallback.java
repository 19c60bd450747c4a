/*
 * Turns any handler message into a fresh call-log load with a progress dialog and loadGroups true,
 * and reports every message as handled.
 */
package com.dravilix.calldetailscreen;

import android.os.Message;

class ContactListHandlerCallback implements android.os.Handler.Callback {

	final ContactListActivity activity;

	ContactListHandlerCallback(ContactListActivity contactListActivity) {
		this.activity = contactListActivity;
	}

	@Override
	public boolean handleMessage(Message message) {
		activity.loadTask = new CallLogLoadTask(activity, activity, true, true);
		activity.loadTask.execute();
		return true;
	}
}
