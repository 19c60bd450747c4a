/*
 * When a recording finishes, returns the shared player, play button, seek bar and player panel to
 * their idle state.
 */
package com.dravilix.calldetailscreen;

import android.media.MediaPlayer;
import android.view.View;

class ContactRecordingCompletionListener implements
		MediaPlayer.OnCompletionListener {

	final ContactRecordingListActivity activity;

	ContactRecordingCompletionListener(ContactRecordingListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		activity.mediaPlayer.stop();
		// reset puts the player into its idle state, so the next play must set a data source and
		// prepare again.
		activity.mediaPlayer.reset();
		activity.playButton
				.setImageResource(R.drawable.play_button_selector);
		// Without this the progress updater would keep moving the bar after playback ended.
		activity.handler.removeCallbacks(activity.progressUpdater);
		activity.seekBar.setProgress(0);
		activity.mediaPlayerLayout.setVisibility(View.GONE);
		activity.playing = false;
	}

}
