/*
 * Handles the block dialog's cancel button with an empty body, so the AlertDialog's own dismissal
 * is the only effect.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.content.DialogInterface;

class CancelBlockListener implements DialogInterface.OnClickListener {

	final CallLogAdapter.BlockConfirmDialog dialog;

	CancelBlockListener(CallLogAdapter.BlockConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// User canceled the dialog
	}
}
