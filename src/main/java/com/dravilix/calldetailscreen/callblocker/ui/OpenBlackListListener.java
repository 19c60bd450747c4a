/*
 * Starts BlackListActivity from the adapter's context when a row's button in BlockedCallLogAdapter
 * is clicked.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.content.Intent;
import android.view.View;

class OpenBlackListListener implements View.OnClickListener {

	final BlockedCallLogAdapter adapter;


	OpenBlackListListener(BlockedCallLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		adapter.context.startActivity(new Intent(adapter.context, BlackListActivity.class));
	}

}
