/*
 * Passes a long press on a list row to BlackListActivity.updateButtons with the row position, and
 * returns true to mark the long click as consumed.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.view.View;
import android.widget.AdapterView;

class BlackListLongClickListener implements AdapterView.OnItemLongClickListener {
    final BlackListActivity activity;

    BlackListLongClickListener(BlackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View v, int pos, long arg3) {
        activity.updateButtons(pos);
        return true;
    }
}
