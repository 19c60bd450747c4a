/*
 * Loads the call log on a background thread, optionally behind a spinner dialog, and hands the
 * list to a CallListListener on the UI thread. onPreExecute shows the dialog. doInBackground fills
 * callLogs through one of two CallHelper loaders. onPostExecute then dismisses the dialog and
 * notifies the listener.
 */
package com.dravilix.calldetailscreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

public class CallLogLoadTask extends AsyncTask<String, Void, String> {

	private Context context;
	private CallListListener listener;
	private boolean showProgress;
	private boolean loadGroups;
	/**
	 * Written on the worker thread and read in onPostExecute; AsyncTask makes the write visible
	 * there. Stays null if loading throws.
	 */
	private ArrayList<CallInfo> callLogs;
	private ProgressDialog progressDialog;

	public CallLogLoadTask(Context context, CallListListener listener,
			boolean showProgress, boolean loadGroups) {
		this.context = context;
		this.listener = listener;
		this.showProgress = showProgress;
		this.loadGroups = loadGroups;
	}

	protected String loadInBackground(String... params) {
		try {
			// true picks the full loader and false the basic one; both still receive the flag.
			if (loadGroups) {
				callLogs = (ArrayList<CallInfo>) CallHelper.loadCallLog(
						context, loadGroups);
			} else {
				callLogs = (ArrayList<CallInfo>) CallHelper.loadCallLogBasic(
						context, loadGroups);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void notifyListener(String result) {
		if (showProgress) {
			progressDialog.dismiss();
		}
		// Called even when loading failed, and then passes null.
		listener.onCallListLoaded(callLogs);
	}

	@Override
	protected String doInBackground(String... params) {
		return loadInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		notifyListener(result);
	}

	/** A cancelled load tells no listener, and closes the dialog that onPreExecute showed. */
	@Override
	protected void onCancelled() {
		if (progressDialog != null) progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		if (showProgress && context != null) {
			try {
				progressDialog = new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(context
						.getString(R.string.loading));
				// The dialog is not cancelable, so it stays until notifyListener or onCancelled dismisses it.
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
