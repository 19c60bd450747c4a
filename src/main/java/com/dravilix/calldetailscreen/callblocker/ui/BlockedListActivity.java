/*
 * Lists the blocked call log kept in BlockerDatabase. Each resume queries the log and hands the
 * rows to BlockedCallLogAdapter, which draws contact photos through a ContactImageLoader created
 * here. The database and the loader are released in onDestroy, and an ad may be shown on create
 * and on back.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.util.ContactImageLoader;

public class BlockedListActivity extends Activity implements View.OnClickListener {
	private ListView listView;
	private BlockedCallLogAdapter adapter;
	private Context context;
	private BlockerDatabase database;
	private ContactImageLoader contactImageLoader;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blockedlist);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		context = this;
		database = new BlockerDatabase(context);
		contactImageLoader = new ContactImageLoader(this,getResources().getDrawable(R.drawable.ic_defaultuser));
		adapter = new BlockedCallLogAdapter(this,contactImageLoader,true);
		listView = (ListView) findViewById(R.id.listview);
		listView.setEmptyView(findViewById(android.R.id.empty));
		listView.setAdapter(adapter);

		
		if(AdManager.shouldShowAd(getApplication()))
		{
			AdManager.showAd();
		}
	}

	public void addContacts(View view){
		Intent addContacts=new Intent();
		addContacts.setClass(BlockedListActivity.this, AddContactActivity.class);
		startActivity(addContacts);
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onBackPressed() {
		if(AdManager.shouldShowAd(getApplication()))
		{
			AdManager.showAd();
		}

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The log is re-read on every resume so calls blocked while the screen was hidden appear.
		Cursor cursor = database.queryBlockedCallLog();

		// An empty result skips loading, leaving the adapter's earlier rows, and only hides the
		// progress view.
		if (cursor != null && cursor.moveToFirst()) {

			adapter.loadFromCursor(cursor);
			findViewById(R.id.progressEmptyViewLL).setVisibility(View.GONE);
		} else {
			findViewById(R.id.progressEmptyViewLL).setVisibility(View.GONE);
		}
		// The adapter keeps copies of the rows, so the cursor is no longer needed.
		if (cursor != null) cursor.close();
	}

	@Override
	protected void onDestroy() {
		// The database and loader live as long as the activity and are released here.
		database.close();
		contactImageLoader.quit();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The exit animation is overridden only above API 11 (Honeycomb).
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
			overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

		super.onPause();

	}
}
