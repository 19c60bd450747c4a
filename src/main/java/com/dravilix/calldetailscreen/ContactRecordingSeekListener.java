/*
 * Keeps the player and the start-time label in step with the seek bar. Each progress value is
 * formatted for the label and passed to seekTo as milliseconds.
 */
package com.dravilix.calldetailscreen;

import android.widget.SeekBar;

class ContactRecordingSeekListener implements
		SeekBar.OnSeekBarChangeListener {

	final ContactRecordingListActivity activity;

	ContactRecordingSeekListener(ContactRecordingListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is not checked, so changes made from code also seek.
		String time = activity.formatDuration(progress);
		activity.startTimeView.setText(time);
		activity.mediaPlayer.seekTo(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
