package com.dravilix.calldetailscreen.adapter2;

import android.view.View;

import com.dravilix.calldetailscreen.contactdialog.CallerInfoDialog;
import com.dravilix.calldetailscreen.contactdialog.ContactHelper;

/**
 * Opens the caller info dialog for the number in one row.
 */
class RecordClickListener implements View.OnClickListener {

	final int position;
	final RecordAdapter adapter;

	private String name;
	RecordClickListener(RecordAdapter adapter, int position) {

		this.adapter = adapter;
		this.position = position;

	}

	@Override
	public void onClick(View v) {

		if (adapter.records.get(position).getPhoneNumber() != null) {
			adapter.lastNumber = adapter.records.get(position).getPhoneNumber();
		} else {
			// This row's number is not known yet, and another row's must not be used.
			adapter.lastNumber = null;
		}
		// Same rule as the lookup task: numbers without a leading + get a country code.
		if (adapter.lastNumber != null && !adapter.lastNumber.startsWith("+")) {
			adapter.lastNumber = ContactHelper.addCountryCode(adapter.lastNumber);
		}

		// name stays null when the row has no display name.
		if (adapter.records.get(position).getDisplayName() != null) {
			name = adapter.records.get(position).getDisplayName();
		}


		// A number shorter than 10 characters after this step opens nothing.
		if (adapter.lastNumber != null && adapter.lastNumber.length() >= 10)
		{
			new CallerInfoDialog(adapter.context, adapter.lastNumber, name, "center", 0);
		}

	}

}
