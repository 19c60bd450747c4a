package com.dravilix.calldetailscreen.callblocker.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.callblocker.utils.ContactHelper;

/**
 * Writes the dialog's contact to the blacklist when the user confirms.
 */
class ConfirmBlockListener implements DialogInterface.OnClickListener {
	final CallLogAdapter.BlockConfirmDialog dialog;

	ConfirmBlockListener(CallLogAdapter.BlockConfirmDialog blockconfirmdialog) {
		dialog = blockconfirmdialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BlockerDatabase bdb = new BlockerDatabase(this.dialog.getAdapter().context);

		// Without both a name and a number, only the fallback label is stored, and the other
		// fields stay empty.
		if (this.dialog.name == null || "".equals(this.dialog.name) || this.dialog.number == null || "".equals(this.dialog.number)) {
			bdb.insertContact("", this.dialog.fallbackLabel, "", "", "", "0", "Exactly Same");
			if (bdb != null) {
				bdb.close();
			}
		} else {
			// The lookup is keyed by the fallback label. A non-empty third result becomes the
			// stored label, otherwise an empty string is stored.
			String result[] = ContactHelper.getContactDetails(this.dialog.getAdapter().context, this.dialog.fallbackLabel);

			String label = null;
			if (!TextUtils.isEmpty(result[2])) {
				label = result[2];
			}

			bdb.insertContact(this.dialog.number, this.dialog.name, "", "", label == null ? "" : label, "0", null);
			bdb.close();
		}
	}
}
