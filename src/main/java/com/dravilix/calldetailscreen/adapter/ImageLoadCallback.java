/*
 * Receives a photo from ContactImageLoader and applies it only if the row's contact image tag
 * still equals the number the photo was loaded for. A recycled view may have been rebound to a
 * different number in the meantime, and this check keeps the wrong photo off it.
 */
package com.dravilix.calldetailscreen.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dravilix.calldetailscreen.util.ContactImageLoader;

class ImageLoadCallback implements ContactImageLoader.ImageCallback {

    final CallLogAdapter adapter;
    final CallLogAdapter.ViewHolder holder;
    ImageLoadCallback(CallLogAdapter callLogAdapter, CallLogAdapter.ViewHolder holder) {
        adapter = callLogAdapter;
        this.holder = holder;
    }

    @Override
    public void onImageLoaded(Drawable imageDrawable, String phoneNumber) {
        if (TextUtils.equals(phoneNumber, (String) holder.contactImage.getTag())) {
            holder.contactImage.setImageDrawable(imageDrawable);
        }
    }
}
