/*
 * Background half of an asynchronous photo load. It runs on the loader thread and does the
 * contacts lookup and photo decode there, then posts a SetImageTask with the result, which may be
 * the default drawable, to the creator-thread handler.
 */
package com.dravilix.calldetailscreen.util;

import android.graphics.drawable.Drawable;

class LoadImageTask implements Runnable {
    final ContactImageLoader loader;
    final String phoneNumber;
    final ContactImageLoader.ImageCallback callback;

    LoadImageTask(ContactImageLoader loader, String phoneNumber, ContactImageLoader.ImageCallback callback)
    {
        this.loader = loader;
        this.phoneNumber = phoneNumber;
        this.callback = callback;
    }

    @Override
    public void run() {

        final Drawable drawable = loader.loadPhotoByNumber(phoneNumber);

        loader.handler.post(new SetImageTask(this, drawable));

    }
}
