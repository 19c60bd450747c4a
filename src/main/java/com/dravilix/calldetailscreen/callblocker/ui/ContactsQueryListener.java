/*
 * Turns search text changes into restarts of loader 1 on the fragment, which stores the new filter
 * in fragment.query first so the reload can use it. Empty text is stored as null, so clearing an
 * already empty search reloads nothing.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.text.TextUtils;
import android.widget.SearchView;

class ContactsQueryListener implements SearchView.OnQueryTextListener {
	final ContactsListFragment fragment;

	ContactsQueryListener(ContactsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		String newFilter = !TextUtils.isEmpty(query) ? query : null;

		if (fragment.query == null && newFilter == null) {
			// Nothing has changed, so do nothing
		} else if (fragment.query != null && fragment.query.equals(newFilter)) {
			// Everything is the same, so do nothing
		} else {
			fragment.query = newFilter;
			// Runs only when the filter really changed, for example from "ab" to "abc" or from
			// "ab" to null.
			fragment.getLoaderManager().restartLoader(1, null, fragment);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting is consumed without action, since each change already filters.
		return true;
	}
}
