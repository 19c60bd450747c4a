/*
 * Keeps the player and the start-time label in step with the seek bar: each progress value is
 * formatted for the label and passed to seekTo as milliseconds.
 */
package com.dravilix.calldetailscreen;

import android.widget.SeekBar;

class RecordingSeekListener implements SeekBar.OnSeekBarChangeListener {

	final RecordingPlayActivity activity;

	RecordingSeekListener(RecordingPlayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		String time = activity.formatTime(progress);
		activity.startTimeView.setText(time);
		// fromUser is not checked, so changes made from code also seek.
		activity.mediaPlayer.seekTo(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
