/*
 * Passes every edit of the search field, as the full current text, to the filter of the activity's
 * countryAdapter; the before and after callbacks do nothing.
 */
package com.dravilix.calldetailscreen;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the ISD country list by the text typed so far.
 */
class SearchTextWatcher implements TextWatcher {

	final SearchISDActivity activity;

	SearchTextWatcher(SearchISDActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The adapter's Filter does its work off the main thread and drops a pending request when
		// a newer one arrives, so fast typing ends on the latest text.
		activity.countryAdapter.getFilter().filter(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
