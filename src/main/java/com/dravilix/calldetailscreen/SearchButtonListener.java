/*
 * Handles the search tap: hides the keyboard, builds a number from the country spinner's prefix
 * and the typed digits, looks it up with CallerInfoLookup and fills the detail panel. An empty
 * field shows a toast and blanks the four result views. A built number under ten characters does
 * nothing. Each of the carrier, name, circle and number views is shown only when its value is
 * non-empty, and is otherwise hidden and cleared.
 */
package com.dravilix.calldetailscreen;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dravilix.calldetailscreen.searchphone.lookup.CallerInfoLookup;

class SearchButtonListener implements View.OnClickListener {

	final SearchActivity activity;

	SearchButtonListener(SearchActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				activity.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		String number = null;
		// matches("") is true only for exactly empty text; spaces alone pass here and are trimmed
		// to nothing later.
		if (activity.numberInput.getText().toString().matches("")) {
			activity.callerInfo = null;
			Toast.makeText(activity,
					R.string.enter_the_valid_number,
					Toast.LENGTH_SHORT).show();
			activity.providerView.setText("");
			activity.nameView.setText("");
			activity.locationView.setText("");
			activity.numberView.setText("");
		} else {
			String result = activity.countrySpinner.getSelectedItem().toString();
			// The prefix is the text between the first "(" and the first ")" of the selected item:
			// "Country (+44)" gives "+44".
			String country = result.substring(result.indexOf("(") + 1,
					result.indexOf(")"));
			country = country.concat(activity.numberInput.getText().toString().trim());
			number = country;
			// The length counts the prefix: "+44" plus seven digits makes exactly 10 and passes.
			if (number != null && number.length() >= 10) {
				activity.callerInfo = null;
				activity.callerInfo = CallerInfoLookup.lookupCallerInfo(
						activity, number);
				// The panel is shown even when the lookup returns null, and then all four views
				// below are hidden.
				activity.detailLayout.setVisibility(View.VISIBLE);

				if (activity.callerInfo != null
						&& activity.callerInfo.getCarrier() != null
						&& !activity.callerInfo.getCarrier().isEmpty()) {
					activity.providerView.setVisibility(View.VISIBLE);
					activity.providerView
							.setText(activity.callerInfo.getCarrier());
				} else {
					activity.providerView.setText("");
					activity.providerView.setVisibility(View.GONE);
				}
				if (activity.callerInfo != null
						&& activity.callerInfo.getName() != null
						&& !activity.callerInfo.getName().isEmpty()) {
					activity.nameView.setVisibility(View.VISIBLE);
					activity.nameView.setText(activity.callerInfo.getName());
				} else {
					activity.nameView.setVisibility(View.GONE);
					activity.nameView.setText("");
				}
				if (activity.callerInfo != null
						&& activity.callerInfo.getCircle() != null
						&& !activity.callerInfo.getCircle().isEmpty()) {
					activity.locationView.setVisibility(View.VISIBLE);
					activity.locationView.setText(activity.callerInfo
							.getCircle());
				} else {
					activity.locationView.setVisibility(View.GONE);
					activity.locationView.setText("");
				}
				if (activity.callerInfo != null
						&& activity.callerInfo.getNumber() != null
						&& !activity.callerInfo.getNumber().isEmpty()) {
					activity.numberView.setVisibility(View.VISIBLE);
					activity.numberView.setText(activity.callerInfo
							.getNumber());
				} else {
					activity.numberView.setVisibility(View.GONE);
					activity.numberView.setText("");
				}
			}
		}
	}
}
