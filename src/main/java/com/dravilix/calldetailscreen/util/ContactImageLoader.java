/*
 * Loads contact photos by phone number on a dedicated background looper thread and delivers them
 * on the thread that created the loader. loadPhotoAsync returns a cached drawable if its soft
 * reference still holds one; otherwise it queues a LoadImageTask and returns the default. That
 * task runs the lookup, then posts a SetImageTask to the creator's handler, which fills the cache
 * and calls the callback. The cache is written only on that creator-thread handler. quit stops the
 * background looper.
 */
package com.dravilix.calldetailscreen.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ContactImageLoader {

    /**
     * Must run on a thread that has a Looper, because new Handler() binds to it. It blocks on the
     * loader thread's monitor until LooperThread.run publishes its handler; interrupts are
     * swallowed and the wait continues.
     */
    public ContactImageLoader(Context context, Drawable default_picture) {
        // Context is needed to open the InputStream
        this.context = context;
        this.defaultDrawable = default_picture;
        // Keys are phone numbers; values are soft references, so the system may drop the drawables
        // under memory pressure.
        cache = new HashMap<String, SoftReference<Drawable>>(256);
        handler = new Handler();

        loaderThread = new LooperThread();
        loaderThread.start();
        // Requests go to the loader thread's handler, so the loader is ready once that exists.
        synchronized (loaderThread) {
            while (loaderThread.handler == null) {
                try {
                    loaderThread.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public interface ImageCallback {
        void onImageLoaded(Drawable imageDrawable, String phoneNumber);
    }

    /**
     * Resolves the lookup key to a contact URI with lookupContact. A key that matches no contact,
     * or a contact with no photo stream, yields defaultDrawable.
     */
    public Drawable loadContactPhoto(String contact_lookup_key) {

        Drawable pic = defaultDrawable;

        Uri personUri = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_LOOKUP_URI, contact_lookup_key);

        Uri photoUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), personUri);

        if (photoUri == null) {
            pic = defaultDrawable;
        } else {
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), photoUri);
            if (input != null) {
                pic = Drawable.createFromStream(input, "contact_image");
            } else {
                // the contact has no image
                pic = defaultDrawable;
            }
        }
        return pic;
    }

    /**
     * An entry whose soft reference has been cleared counts as a miss and is loaded again.
     * postAtFrontOfQueue runs the newest request next, ahead of older queued ones. Repeated calls
     * for one number before its load finishes queue one load per call.
     */
    public Drawable loadPhotoAsync(final String phoneNumber,
                                                final ImageCallback callback) {

        Drawable cached = null;
        if (cache.containsKey(phoneNumber))
            cached = cache.get(phoneNumber).get();

        if (cached == null) {

            loaderThread.handler.postAtFrontOfQueue(new LoadImageTask(this,
                    phoneNumber, callback));
            return defaultDrawable;
        }

        return cached;
    }

    private final Context context;

    private final Drawable defaultDrawable;

    final HashMap<String, SoftReference<Drawable>> cache;
    private final LooperThread loaderThread;
    final Handler handler;

    /**
     * run publishes handler under the thread's own monitor and notifies, which releases the
     * constructor's wait loop.
     */
    private class LooperThread extends Thread {
        public Handler handler;

        @Override
        public void run() {
            Looper.prepare();

            synchronized (this) {
                handler = new Handler();
                notifyAll();
            }

            Looper.loop();
        }

    }

    /** Ends the loader thread. The loader's owner calls this when it is destroyed. */
    public void quit() {
        loaderThread.handler.getLooper().quit();
    }

    /**
     * Called on the loader thread by LoadImageTask. It takes the lookup key of the first matching
     * contact and loads that contact's photo. When no contact matches or the query gives no
     * cursor, it returns the default.
     */
    public Drawable loadPhotoByNumber(String phone_number) {
        //  phone_number needs to be encoded to escape characters trying to escape the query.
        Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phone_number));
        Cursor cursor = context.getContentResolver().query(
                personUri,
                new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY},
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            String contact_lookup_key = cursor.getString(0);
            cursor.close();
            return loadContactPhoto(contact_lookup_key);
        }
        if (cursor != null) cursor.close();
        return defaultDrawable;
    }


}
