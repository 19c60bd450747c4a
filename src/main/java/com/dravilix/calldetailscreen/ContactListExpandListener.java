/*
 * Keeps at most one contact-list group open. Expanding a group collapses the one recorded in the
 * activity's expandedGroup, then records the new one.
 */
package com.dravilix.calldetailscreen;

import android.widget.ExpandableListView;

class ContactListExpandListener implements
		ExpandableListView.OnGroupExpandListener {

	final ContactListActivity activity;

	ContactListExpandListener(ContactListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		if (activity.expandedGroup != groupPosition) {
			activity.expandableListView.collapseGroup(activity.expandedGroup);
		}
		activity.expandedGroup = groupPosition;
	}
}
