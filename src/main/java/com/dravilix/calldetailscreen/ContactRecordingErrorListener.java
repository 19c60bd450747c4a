/*
 * Reports every player error as unhandled by returning false, which makes the player go on to call
 * its completion listener.
 */
package com.dravilix.calldetailscreen;

import android.media.MediaPlayer;

class ContactRecordingErrorListener implements MediaPlayer.OnErrorListener {

	final ContactRecordingListActivity activity;

	ContactRecordingErrorListener(ContactRecordingListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

}
