package com.dravilix.calldetailscreen;

import android.media.MediaPlayer;

/**
 * Reports every player error as unhandled by returning false, so the player then calls its
 * completion listener.
 */
class RecordingErrorListener implements MediaPlayer.OnErrorListener {
	final RecordingPlayActivity activity;

	RecordingErrorListener(RecordingPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
}
