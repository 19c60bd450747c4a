/*
 * Hides the detail panel; the result texts and callerInfo are left as they were.
 */
package com.dravilix.calldetailscreen;

import android.view.View;

class SearchCloseListener implements View.OnClickListener {

	final SearchActivity activity;

	SearchCloseListener(SearchActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.detailLayout.setVisibility(View.GONE);
	}
}
