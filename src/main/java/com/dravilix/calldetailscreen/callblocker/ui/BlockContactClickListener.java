/*
 * Forwards a click on a call-log row's block button to CallLogAdapter.showBlockDialog with the
 * contact id, name and number of the entry captured when the row was bound.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.view.View;

import com.dravilix.calldetailscreen.callblocker.calllog.CallLogEntry;

class BlockContactClickListener implements View.OnClickListener {
	final CallLogAdapter adapter;
	final CallLogEntry item;

	BlockContactClickListener(CallLogAdapter adapter, CallLogEntry item) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		adapter.showBlockDialog(item.contactId, item.name, item.number);
	}

}
