/*
 * At the end of a recording, stops and resets the player, shows the play icon, stops progress
 * updates, zeroes the bar and clears isPlaying, so the next tap starts playback afresh.
 */
package com.dravilix.calldetailscreen;

import android.media.MediaPlayer;

class RecordingCompletionListener implements MediaPlayer.OnCompletionListener {
	final RecordingPlayActivity activity;

	RecordingCompletionListener(RecordingPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.mediaPlayer.stop();
		activity.mediaPlayer.reset();
		activity.playButton.setImageResource(R.drawable.play_button_selector);
		activity.handler.removeCallbacks(activity.progressUpdater);
		activity.progressBar.setProgress(0);
		activity.isPlaying = false;
	}
}
