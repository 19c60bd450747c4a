/*
 * Binds one recording's file path to a view, so a tap asks the activity to toggle playback of that
 * path.
 */
package com.dravilix.calldetailscreen;

import android.view.View;

class ContactRecordingClickListener implements View.OnClickListener {

	final ContactRecordingListActivity activity;
	final String path;

	ContactRecordingClickListener(ContactRecordingListActivity activity,
			String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		activity.togglePlayback(path);
	}

}
