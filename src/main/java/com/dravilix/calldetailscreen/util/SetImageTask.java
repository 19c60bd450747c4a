/*
 * Creator-thread half of a photo load. It caches the drawable under the phone number behind a
 * SoftReference, replacing any older entry, then passes it to the callback. A default drawable
 * from a failed lookup is cached too, so later calls return it without reloading.
 */
package com.dravilix.calldetailscreen.util;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

class SetImageTask implements Runnable {
    final LoadImageTask task;
    final Drawable drawable;

    SetImageTask(LoadImageTask task, Drawable drawable)
    {
        this.task = task;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        task.loader.cache.put(task.phoneNumber, new SoftReference<Drawable>(drawable));

        task.callback.onImageLoaded(drawable, task.phoneNumber);

    }
}
