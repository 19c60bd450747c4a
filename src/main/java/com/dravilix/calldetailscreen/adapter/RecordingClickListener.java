/*
 * Starts ContactRecordingListActivity for a row's number when the recording icon is tapped. It
 * sends the same extras as the block listener: phoneNumber, the name with Unknown for empty, and
 * location.
 */
package com.dravilix.calldetailscreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dravilix.calldetailscreen.ContactRecordingListActivity;

/**
 * Opens the recordings screen for the clicked row.
 */
class RecordingClickListener implements View.OnClickListener {

    final String name, phoneNumber;
    final Context context;
    final CallLogAdapter adapter;
    final CallLogAdapter.ViewHolder holder;

    RecordingClickListener(CallLogAdapter callLogAdapter, String name, Context context, String phoneNumber, CallLogAdapter.ViewHolder holder) {
        adapter  = callLogAdapter;
        this.name = name;
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String displayName = TextUtils.isEmpty(name)? "Unknown" : name;
        Intent intent = new Intent(context, ContactRecordingListActivity.class);
        Log.e("Phone Number(Adapter)",""+ phoneNumber);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("name", displayName);
        // The location extra is the text the row shows at tap time. It can be the unknown label,
        // or text left from an earlier binding, when the row's background lookup has not finished.
        intent.putExtra("location",holder.locationView.getText());
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the adapter's context is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
