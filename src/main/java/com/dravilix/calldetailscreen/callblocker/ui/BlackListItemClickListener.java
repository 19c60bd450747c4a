/*
 * Passes list item taps to the owning BlackListActivity, but only while its action mode is
 * non-null; taps made outside that mode do nothing here.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.view.View;
import android.widget.AdapterView;

class BlackListItemClickListener implements AdapterView.OnItemClickListener {
    final BlackListActivity activity;

    BlackListItemClickListener(BlackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
        if (activity.actionMode != null) {
            activity.updateButtons(position);
        }
    }
}
