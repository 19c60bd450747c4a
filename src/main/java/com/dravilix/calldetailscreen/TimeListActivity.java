/*
 * Shows the call log grouped by time period in an expandable list. onCreate starts a
 * CallLogLoadTask with loadGroups false. Its callback stores the list and, if it is non-empty,
 * starts LoadTimeListTask, which builds period labels, buckets the calls and sets the adapter; a
 * null or empty list shows the no-calls text instead. TimeListExpandListener keeps one group open,
 * and TimeListHandlerCallback reloads on any handler message.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.adapter.CallDetailAdapter;

import java.util.HashMap;
import java.util.List;

public class TimeListActivity extends Activity implements CallListListener {

	private List<CallInfo> callLogs;
	private List<String> groupNames;
	private CallDetailAdapter adapter;

	private HashMap<String, List<CallInfo>> childItems;
	ExpandableListView listView;
	CallLogLoadTask loadTask;

	private boolean firstLoad = true;
	private int appWidgetId;
	static String title;
	/**
	 * -1 before any group has been opened.
	 */
	int expandedGroup = -1;

	private Handler handler = new Handler(new TimeListHandlerCallback(this));

	public void showCallLogs(List<CallInfo> callLogs) {

		if (callLogs != null && callLogs.size() > 0) {
			this.callLogs = callLogs;
			new LoadTimeListTask().execute();
		} else {
			listView.setVisibility(View.GONE);
			TextView textView = (TextView) findViewById(R.id.textview_no_call_log);
			textView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onCallListLoaded(List<CallInfo> callLogs) {
		this.callLogs = callLogs;
		// A null indicator hides the list's default expand arrow.
		listView.setGroupIndicator(null);
		showCallLogs(this.callLogs);
	}

	@Override
	public void onBackPressed() {

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_list);
		listView = (ExpandableListView) findViewById(R.id.expandable_listview);
		Intent intent = getIntent();
		title = getString(R.string.list_view);
		Bundle extras = intent.getExtras();
		// When launched with extras, reports RESULT_OK with the widget id, as a widget
		// configuration screen must; a missing id becomes INVALID_APPWIDGET_ID.
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			setResult(RESULT_OK, resultValue);
		}
		loadTask = new CallLogLoadTask(this,
				this, true, false);
		loadTask.execute();

		listView.setOnGroupExpandListener(new TimeListExpandListener(this));

		if (AdManager.isAdAvailable(getApplication())) {
			AdManager.showAd();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages with what 0, so the handler callback cannot start a new load
		// after destroy.
		handler.removeMessages(0);
		// A load still running must not reach this destroyed activity or leave its dialog open.
		if (loadTask != null) loadTask.cancel(false);
		super.onDestroy();
	}

	/**
	 * The second stage: builds labels, groups and the adapter off the UI thread, then sets the
	 * adapter and closes its own spinner.
	 */
	private class LoadTimeListTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;

		protected String loadInBackground(String... params) {
			if (callLogs != null) {
				groupNames = CallHelper.getTimeFilterLabels(TimeListActivity.this);
				// With no labels, adapter keeps its earlier value, null on the first load, and the
				// list is left unchanged.
				if (groupNames != null && groupNames.size() > 0) {
					childItems = CallHelper.groupCallsByPeriod(groupNames,
							callLogs);
					adapter = new CallDetailAdapter(getBaseContext(),
							groupNames, childItems, false);
				}
			}
			return null;
		}

		protected void showAdapter(String result) {
			if (listView != null) {
				if (adapter != null) {
					listView.setAdapter(adapter);
				}
			}
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPostExecute(String result) {
			showAdapter(result);
			
		}

		@Override
		protected String doInBackground(String... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(TimeListActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			super.onPreExecute();
		}
	}
}
