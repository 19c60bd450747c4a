/*
 * Keeps at most one time-list group open: expanding a group collapses the one recorded in
 * expandedGroup, then records the new one.
 */
package com.dravilix.calldetailscreen;

import android.widget.ExpandableListView;

class TimeListExpandListener implements ExpandableListView.OnGroupExpandListener {

	final TimeListActivity activity;

	TimeListExpandListener(TimeListActivity activity) {
		this.activity = activity;
	}

	public void onGroupExpand(int groupPosition) {
		if (activity.expandedGroup != groupPosition) {
			activity.listView.collapseGroup(activity.expandedGroup);
		}
		activity.expandedGroup = groupPosition;
	}
}
