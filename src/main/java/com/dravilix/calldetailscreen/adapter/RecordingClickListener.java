package com.dravilix.calldetailscreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dravilix.calldetailscreen.ContactRecordingListActivity;

/**
 * Opens the recordings screen for the clicked row. The number field holds the caller name.
 */
class RecordingClickListener implements View.OnClickListener {

    final String number, phoneNumber;
    final Context context;
    final CallLogAdapter adapter;
    final CallLogAdapter.ViewHolder holder;

    RecordingClickListener(CallLogAdapter callLogAdapter, String name, Context context, String _phoneNumber, CallLogAdapter.ViewHolder holder) {
        adapter  = callLogAdapter;
        number = name;
        this.context = context;
        phoneNumber = _phoneNumber;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String n_number = TextUtils.isEmpty(number)? "Unknown" : number;
        Intent intent = new Intent(context, ContactRecordingListActivity.class);
        Log.e("Phone Number(Adapter)",""+ phoneNumber);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("name", n_number);
        // The location is the view's text at click time, which may still be the unknown label.
        intent.putExtra("location",holder.locationView.getText());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
