/*
 * Loads the device contacts off the main thread and passes them to a ContactListener on the main
 * thread, optionally behind a spinner dialog that cannot be cancelled. onPreExecute shows the
 * dialog, doInBackground fills the records field through ContactHelper.getContacts, and
 * onPostExecute dismisses the dialog and delivers the list.
 */
package com.dravilix.calldetailscreen.loading;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.contactdialog.ContactHelper;
import com.dravilix.calldetailscreen.contactdialog.ContactInfo;
import com.dravilix.calldetailscreen.contactdialog.ContactListener;

import java.util.ArrayList;

public class LoadRecordsTask extends AsyncTask<String, Integer, String>

{

	private ContactListener callback;
	private boolean showProgress;
	private ArrayList<ContactInfo> records;
	private Context context;
	private ProgressDialog progressDialog;

	public LoadRecordsTask( Context context,
			ContactListener callback, boolean showProgress) {
		this.context = context;
		this.callback = callback;
		this.showProgress = showProgress;
	}

	protected String loadRecordsInBackground(String... params) {
		try {
			// A failure here is logged and leaves records null, which the result step treats like
			// an empty list.
			records = (ArrayList<ContactInfo>) ContactHelper
					.getContacts(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The String result is always null; records carries the outcome.
		return null;
	}

	protected void onRecordsLoaded(String result) {

		if (showProgress) {
			progressDialog.dismiss();
		}
		
		// The callback runs only for a non-empty list, so a caller gets no call at all when
		// nothing was loaded.
		if (records != null && records.size() > 0) {
			callback.onContactsLoaded(records);
			
		}

	}

	@Override
	protected String doInBackground(String... params) {
		return loadRecordsInBackground(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onRecordsLoaded(result);
	}

	@Override
	protected void onPreExecute() {
		if (showProgress && context != null) {
			try {
				progressDialog = new ProgressDialog(context);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(context
						.getString(R.string.loading1));
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
       

}
