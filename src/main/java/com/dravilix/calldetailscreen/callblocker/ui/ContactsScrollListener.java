/*
 * Receives scroll events for the contacts list; both callbacks have empty bodies, so scrolling
 * triggers nothing here.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.widget.AbsListView;

class ContactsScrollListener implements AbsListView.OnScrollListener {
	final ContactsListFragment fragment;

	ContactsScrollListener(ContactsListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
