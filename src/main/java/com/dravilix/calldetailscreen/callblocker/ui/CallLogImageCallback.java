package com.dravilix.calldetailscreen.callblocker.ui;

import android.graphics.drawable.Drawable;

/**
 * Receives a loaded photo for a CallLogAdapter row and sets it only while the row's image view is
 * still tagged with the same number, so a recycled row never gets another contact's photo.
 */
class CallLogImageCallback implements com.dravilix.calldetailscreen.util.ContactImageLoader.ImageCallback {
	final CallLogAdapter adapter;
	final CallLogAdapter.CallLogViewHolder holder;

	CallLogImageCallback(CallLogAdapter adapter, CallLogAdapter.CallLogViewHolder holder) {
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
