/*
 * Shows the call log grouped by contact name in an expandable list. CallLogLoadTask loads the
 * calls and hands them back through onCallListLoaded. setCalls then runs GroupLoadTask, which
 * groups and orders them in the background behind a spinner dialog and attaches the adapter on the
 * UI thread. An empty result hides the list and shows a no-call-log message. Widget extras are
 * answered with an OK result, and an ad is offered on open and on back press.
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

import com.dravilix.calldetailscreen.adapter.CallDetailAdapter;

import java.util.HashMap;
import java.util.List;

public class ContactListActivity extends Activity implements CallListListener{

	
	
	private boolean autoExpand = true;
	
	
	/**
	 * Messages with what 0 are cleared in onDestroy.
	 */
	private Handler handler = new Handler(new ContactListHandlerCallback(this));
	
	static String listTitle;
	private List<CallInfo> calls;
	int expandedGroup=-1;
	ExpandableListView expandableListView;
	private CallDetailAdapter adapter;
	private int appWidgetId;

    private  List<String> groupNames;

    private HashMap<String, List<CallInfo>> childrenByGroup;
	CallLogLoadTask loadTask;

    /**
     * doInBackground fills groupNames, childrenByGroup and adapter. onPostExecute reads them on
     * the UI thread after the background work ends.
     */
    private class GroupLoadTask extends AsyncTask<String, Integer, String> {
        private ProgressDialog dialog;


        protected String buildGroups(String... urls) {
            // With no calls or no distinct names, the adapter is left unchanged, which is still
            // null on the first load, so no adapter is set.
            if(calls != null){
                groupNames = CallHelper.getDistinctNames(calls);
                if (groupNames != null && groupNames.size() > 0)
                {
                    childrenByGroup = CallHelper.groupCallsByName(groupNames, calls);
                    // Groups are reordered by the number of calls each holds.
                    groupNames = CallHelper.sortHeadersByGroupSize(groupNames,childrenByGroup);
                    adapter = new CallDetailAdapter(getBaseContext(), groupNames, childrenByGroup, true);
                }
            }
            return null;
        }

        protected void showResult(String result) {
            if (expandableListView != null && adapter != null)
            {
                expandableListView.setAdapter(adapter);
            }

            // The spinner is dismissed only if it is still showing.
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();

            super.onPostExecute(result);
        }

        // Automatically executed on a background thread.
        @Override
        protected String doInBackground(String... urls) {
            return buildGroups(urls);
        }

        // Automatically executed on the UI thread
        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ContactListActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
            super.onPreExecute();
        }
    }
	
	/**
	 * A non-empty list starts grouping. A null or empty list hides the expandable list and shows
	 * the no-call-log text instead.
	 */
	public  void setCalls(List<CallInfo> calls){
		if(calls != null && calls.size() > 0)
        {
            this.calls = calls;
			new GroupLoadTask().execute();
        }
        else
        {
	        expandableListView.setVisibility(View.GONE);
    		TextView tv = (TextView) findViewById(R.id.textview_no_call_log);
    		tv.setVisibility(View.VISIBLE);
        }
	}
	
	@Override
	public void onCallListLoaded(List<CallInfo> callInfos) {
		this.calls = callInfos;
		// remove expand/collapse image from empty listview
		this.expandableListView.setGroupIndicator(null);
		this.setCalls(calls);
	}
	
	@Override
	public void onBackPressed() {
		if(com.dexati.adclient.AdManager.isAdAvailable(getApplication())) com.dexati.adclient.AdManager.showAd();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_list_mode);
		expandableListView = (ExpandableListView)findViewById(R.id.expandable_listview);
		
		Intent intent = getIntent();
		ContactListActivity.listTitle = getString(R.string.list_view);

		
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
		}
		
		// This activity is passed to the load task and implements CallListListener, which is how
		// the loaded calls come back.
		loadTask = new CallLogLoadTask(this,this,true,true);
		loadTask.execute();
		
		expandableListView.setOnGroupExpandListener(new ContactListExpandListener(this));
		
		if(com.dexati.adclient.AdManager.isAdAvailable(getApplication())) com.dexati.adclient.AdManager.showAd();
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops any pending message so the handler's callback does not run after the activity is
		// destroyed.
		handler.removeMessages(0);
		// A load still running must not reach this destroyed activity or leave its dialog open.
		if (loadTask != null) loadTask.cancel(false);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
