/*
 * An ImageLoader whose bitmap step asks ContactsListFragment.loadPhoto for the photo at this
 * loader's image size; the rest of the loading comes from ImageLoader.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.dravilix.calldetailscreen.callblocker.image.ImageLoader;

class ContactPhotoLoader extends ImageLoader {

	final ContactsListFragment.ContactsListAdapter adapter;
	final ContactsListFragment fragment;

	ContactPhotoLoader(ContactsListFragment.ContactsListAdapter adapter, Context context, int imageSize, boolean fade, ContactsListFragment fragment) {
		super(context, imageSize, fade);

		this.adapter = adapter;
		this.fragment = fragment;
	}

	// Loads the contact photo for the given key at this loader's image size
	@Override
	protected Bitmap processBitmap(Object data) {
		// The data object is cast to String, so passing any other type throws a
		// ClassCastException.
		return fragment.loadPhoto((String) data, getImageSize());
	}

}
