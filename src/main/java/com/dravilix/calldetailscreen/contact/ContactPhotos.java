/*
 * Resolves the content URI of a contact's display photo, from a contact id or by first finding the
 * contact that matches a phone number. getPhotoUriByNumber maps the number to a contact id through
 * the phone lookup provider and passes it to getPhotoUri, which checks that a photo data row
 * exists before building the URI.
 */
package com.dravilix.calldetailscreen.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactPhotos {


	public static Uri getPhotoUri(Context context, long contactId) {
		ContentResolver contentResolver = context.getContentResolver();

		try {
			// The query only checks that a photo row exists; no column is read.
			Cursor cursor = contentResolver
					.query(ContactsContract.Data.CONTENT_URI,
							null,
							ContactsContract.Data.CONTACT_ID
							+ "="
							+ contactId
							+ " AND "

							+ ContactsContract.Data.MIMETYPE
							+ "='"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
							+ "'", null, null);

			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					cursor.close();
					return null; // no photo
				}
			} else {
				return null; // error in cursor process
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Reached only when a photo row was found; null means no photo, a failed query or an
		// exception.
		Uri person = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		return Uri.withAppendedPath(person,
				ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
	}

	public static Uri getPhotoUriByNumber(Context context, String phonenumber) {


		Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phonenumber));
		Cursor cursor = context.getContentResolver().query(contactUri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID },
				null, null, null);
		Uri contactPhoto = null;
		if (cursor != null) {
			// Only the first matching contact is used; no match leaves the result null.
			if (cursor.moveToFirst()) {
				int personID_idx = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
				int personID = cursor.getInt(personID_idx);
				contactPhoto = getPhotoUri(context, personID);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return contactPhoto;
	}
	
}
