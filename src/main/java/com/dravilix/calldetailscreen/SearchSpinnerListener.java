/*
 * Clears the typed number whenever a country is chosen, since the search joins the input to the
 * chosen item's prefix; an empty selection does nothing.
 */
package com.dravilix.calldetailscreen;

import android.view.View;
import android.widget.AdapterView;

class SearchSpinnerListener implements AdapterView.OnItemSelectedListener {

	final SearchActivity activity;

	SearchSpinnerListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		activity.numberInput.setText(null);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
