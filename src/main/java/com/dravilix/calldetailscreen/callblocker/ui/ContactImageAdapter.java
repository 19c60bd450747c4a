/*
 * An ImageLoader whose decoding step calls BlackListActivity.loadContactPhoto with the image
 * source cast to String and the loader's image size; a source that is not a String throws
 * ClassCastException.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravilix.calldetailscreen.callblocker.image.ImageLoader;

class ContactImageAdapter extends ImageLoader {
    final BlackListActivity activity;

    ContactImageAdapter(BlackListActivity activity, Context context, int imageSize, boolean fade) {
        super(context, imageSize, fade);
        this.activity = activity;
    }

    @Override
    protected Bitmap processBitmap(Object imageSource) {
        return activity.loadContactPhoto((String) imageSource, getImageSize());
    }
}
