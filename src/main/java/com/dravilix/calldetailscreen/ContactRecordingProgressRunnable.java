/*
 * Wraps the activity's updateProgress in a Runnable, so it can be posted and removed as one
 * object.
 */
package com.dravilix.calldetailscreen;

class ContactRecordingProgressRunnable implements Runnable {
	final ContactRecordingListActivity activity;

	ContactRecordingProgressRunnable(ContactRecordingListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateProgress();
	}
}
