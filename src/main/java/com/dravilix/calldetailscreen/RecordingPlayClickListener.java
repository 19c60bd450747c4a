/*
 * Toggles the recording on each tap. The activity's isPlaying flag tells a paused player apart
 * from one that was never started or has finished.
 */
package com.dravilix.calldetailscreen;

import android.media.AudioManager;
import android.view.View;

class RecordingPlayClickListener implements View.OnClickListener {

	final RecordingPlayActivity activity;

	RecordingPlayClickListener(RecordingPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			if (activity.mediaPlayer.isPlaying()) {
				activity.mediaPlayer.pause();
				activity.playButton
						.setImageResource(R.drawable.play_button_selector);
			} else {
				// Pausing leaves isPlaying true, so this branch resumes; only the completion
				// listener clears the flag.
				if (activity.isPlaying) {
					int currentVolume = activity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					activity.mediaPlayer.start();
					activity.mediaPlayer.setVolume(currentVolume, currentVolume);
					activity.playButton
							.setImageResource(R.drawable.pause_button_selector);
					activity.scheduleProgressUpdate();
				} else {
					activity.startPlayback();
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
