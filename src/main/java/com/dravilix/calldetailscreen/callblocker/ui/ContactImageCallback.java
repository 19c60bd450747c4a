/*
 * Receives a loaded photo for a BlockedCallLogAdapter row and sets it only if the row's image view
 * is still tagged with that phone number, so a recycled row keeps the photo of the entry it now
 * shows.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.graphics.drawable.Drawable;

class ContactImageCallback implements com.dravilix.calldetailscreen.util.ContactImageLoader.ImageCallback {
	final BlockedCallLogAdapter adapter;
	final BlockedCallLogAdapter.BlockedCallViewHolder holder;

	ContactImageCallback(BlockedCallLogAdapter adapter, BlockedCallLogAdapter.BlockedCallViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onImageLoaded(Drawable imageDrawable, String phoneNumber) {
		if (phoneNumber != null && phoneNumber.equals(holder.imageView.getTag())) {
			holder.imageView.setImageDrawable(imageDrawable);
		}
	}
}
