/*
 * Starts a new CallLogLoadTask for the engine it was built with, on every broadcast it receives,
 * without looking at the intent's action. It passes the application context, which outlives this
 * single onReceive call, and it never reuses an earlier task.
 */
package com.dravilix.calldetailscreen.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.calldetailscreen.CallLogLoadTask;

/**
 * Reloads the call log for its engine when the time is changed, since the bubbles show call
 * dates.
 */
class TimeSetReceiver extends BroadcastReceiver {
	final LiveWallpaperService.WallpaperEngine engine;

	TimeSetReceiver(LiveWallpaperService.WallpaperEngine engine) {
		this.engine = engine;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An AsyncTask runs only once, so a new one is created for each broadcast.
		new CallLogLoadTask(context.getApplicationContext(), engine, false, true).execute();
	}
}
