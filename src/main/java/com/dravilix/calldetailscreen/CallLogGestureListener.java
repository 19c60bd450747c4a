/*
 * Checks each fling for an upward direction, the activity's swipeEnabled flag and a non-landscape
 * orientation, and returns false in every case, so no fling is marked as consumed.
 */
package com.dravilix.calldetailscreen;

import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;

class CallLogGestureListener extends GestureDetector.SimpleOnGestureListener {
	final CallLogActivity activity;

	CallLogGestureListener(CallLogActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Upward means the release point e2 is higher on screen than the down point e1, since y
		// grows downward.
		if (e2.getY() < e1.getY()) {
			if (activity.swipeEnabled) {
				int orientation = activity.getResources()
						.getConfiguration().orientation;

				if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
				}
			}
		}
		return false;
	}
}
