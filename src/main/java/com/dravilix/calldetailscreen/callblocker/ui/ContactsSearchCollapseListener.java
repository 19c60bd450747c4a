/*
 * On collapse of the search item, clears the selection only when a query was active, then sets the
 * query to null and restarts loader 1 so the list reloads with no filter.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.text.TextUtils;
import android.view.MenuItem;

class ContactsSearchCollapseListener implements MenuItem.OnActionExpandListener {
	final ContactsListFragment fragment;

	ContactsSearchCollapseListener(ContactsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		if (!TextUtils.isEmpty(fragment.query)) {
			fragment.clearSelection();
		}
		fragment.query = null;
		fragment.getLoaderManager().restartLoader(1, null, fragment);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem menuitem) {
		// Returning true lets the item expand.
		return true;
	}
}
