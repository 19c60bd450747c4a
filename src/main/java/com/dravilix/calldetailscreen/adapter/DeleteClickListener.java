/*
 * Handles a delete tap for one row by passing its fixed position to the adapter's deleteListener,
 * then asking the adapter to redraw.
 */
package com.dravilix.calldetailscreen.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final RecordingListAdapter adapter;
    final int position;

    DeleteClickListener(RecordingListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
    adapter.deleteListener.onSelected(position);
    adapter.notifyDataSetChanged();
    }
}
