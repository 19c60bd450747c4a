/*
 * Each run calls the activity's scheduleProgressUpdate, the same method the click listener calls
 * when resuming.
 */
package com.dravilix.calldetailscreen;

class RecordingProgressRunnable implements Runnable {

	final RecordingPlayActivity activity;

	RecordingProgressRunnable(RecordingPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.scheduleProgressUpdate();
	}
}
