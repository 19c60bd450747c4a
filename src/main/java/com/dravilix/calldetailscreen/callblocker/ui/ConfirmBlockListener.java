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

	ConfirmBlockListener(CallLogAdapter.BlockConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		BlockerDatabase bdb = new BlockerDatabase(this.dialog.getAdapter().context);

		// Without both a name and a contact id, only the number is stored, and the other
		// fields stay empty.
		if (this.dialog.name == null || "".equals(this.dialog.name) || this.dialog.contactId == null || "".equals(this.dialog.contactId)) {
			bdb.insertContact("", this.dialog.number, "", "", "", "0", "Exactly Same");
			if (bdb != null) {
				bdb.close();
			}
		} else {
			// The lookup is keyed by the number. A non-empty thumbnail URI is stored, otherwise an
			// empty string is stored.
			String details[] = ContactHelper.getContactDetails(this.dialog.getAdapter().context, this.dialog.number);

			String thumbnailUri = null;
			if (!TextUtils.isEmpty(details[2])) {
				thumbnailUri = details[2];
			}

			bdb.insertContact(this.dialog.contactId, this.dialog.name, "", "", thumbnailUri == null ? "" : thumbnailUri, "0", null);
			bdb.close();
		}
	}
}
