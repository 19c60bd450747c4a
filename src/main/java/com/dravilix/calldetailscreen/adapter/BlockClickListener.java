/*
 * Handles a tap on a row's block icon by sending the user either to the block list or to the block
 * confirmation screen. It opens a BlockerDatabase, and if the display name is saved or the number
 * is already blocked, it starts BlackListActivity. Otherwise it starts BlockConfirmationActivity
 * with the number, name and the row's shown location text as extras. Both starts carry
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an Activity.
 */
package com.dravilix.calldetailscreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.callblocker.ui.BlackListActivity;
import com.dravilix.calldetailscreen.callblocker.ui.BlockConfirmationActivity;

class BlockClickListener implements  View.OnClickListener{

    final  String phoneNumber,name;
    final Context context;
    final CallLogAdapter.ViewHolder holder;
    final CallLogAdapter adapter;
    BlockClickListener(CallLogAdapter callLogAdapter, String name, Context context, String phoneNumber, CallLogAdapter.ViewHolder holder) {
        adapter = callLogAdapter;
        this.name = name;
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A null or empty name becomes Unknown, the label the row itself shows, and the
        // saved-contact check then looks up that label.
        String displayName = TextUtils.isEmpty(name)? "Unknown" : name;

        BlockerDatabase blockListManager = new BlockerDatabase(context);
        if(blockListManager.isContactSaved(displayName) || blockListManager.isNumberBlocked(phoneNumber)){
            Intent intent = new Intent(context,BlackListActivity.class);
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        else {
            Intent intent = new Intent(context, BlockConfirmationActivity.class);
            Log.e("Phone Number(Adapter)",""+ phoneNumber);
            intent.putExtra("phoneNumber", phoneNumber);
            intent.putExtra("name", displayName);
            intent.putExtra("location",holder.locationView.getText());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
