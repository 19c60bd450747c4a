/*
 * Static helpers that look up a phone number in the contacts provider through the PhoneLookup
 * filter URI and take the first matching row. Each lookup returns a fallback value instead of
 * throwing: for a null number, for no match, or for any exception. The fallbacks differ by method.
 * It also holds a helper that starts a phone call to a number.
 */
package com.dravilix.calldetailscreen.callblocker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.dravilix.calldetailscreen.R;

public class ContactHelper {
	
    private static final String[] PROJECTION = {ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME};
    
    /**
     * Returns the first match's display name, or "Unknown" for a null number, no match or any
     * error.
     */
    public static String getContactName(Context context, String phoneNumber) {
    	String contactName;

        if(phoneNumber != null){
            try {
                ContentResolver cr = context.getContentResolver();
                // Uri.encode keeps characters such as + or # in the number from being read as URI
                // syntax.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    cursor.close();
                }else{
                    if (cursor != null) cursor.close();
                    contactName = "Unknown";
                }
            } catch (Exception e) {
                Log.e("contacts", "getContactName error: Phone number = "+phoneNumber, e);
                contactName = "Unknown";
            }
        }else{
            contactName = "Unknown";
        }
        return contactName;
    }
    
    /**
     * Returns "0" when no contact matches and "-1" for a null number or an error, so callers can
     * tell the two cases apart.
     */
    public static String getContactId(Context context, String phoneNumber) {
    	String contactId;

        if(phoneNumber != null){
            try {
                ContentResolver cr = context.getContentResolver();
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                	contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    cursor.close();
                }else{
                    if (cursor != null) cursor.close();
                	contactId = "0";
                }
            } catch (Exception e) {
                Log.e("contacts", "getContactName error: Phone number = "+phoneNumber, e);
                contactId = "-1";
            }
        }else{
            contactId = "-1";
        }
        return contactId;
    }

    /**
     * Returns { contact id, display name (the number itself when no contact matches),
     * thumbnail uri, lookup key }.
     */
    public static String[] getContactDetails(Context context, String phoneNumber) {
    	// Values kept when no contact matches: id and thumbnail stay null and the lookup key stays
    	// empty.
    	String thumbnailUri = null;
        String contactName;
    	String contactId = null;
    	String lookupKey = "";

        if(phoneNumber != null){
            // With no match, the number itself is returned as the name.
            contactName = phoneNumber;
            try {
                ContentResolver cr = context.getContentResolver();
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                // Where thumbnails are not supported the third column is _ID instead, so the
                // "thumbnail" slot then holds the contact id.
                String thumbURL = CompatUtils.supportsPhotoThumbnails() ? ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI : ContactsContract.PhoneLookup._ID;
                Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID, thumbURL, ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null);
                if(cursor != null && cursor.moveToFirst()) {
                    String displayName = CursorUtils.getColumnString(cursor, ContactsContract.PhoneLookup.DISPLAY_NAME);
                    contactId = CursorUtils.getColumnString(cursor, ContactsContract.PhoneLookup._ID);
                    // Read by position 2 because that column's name depends on the choice made
                    // above.
                    thumbnailUri = cursor.getString(2);
                    lookupKey = CursorUtils.getColumnString(cursor, ContactsContract.PhoneLookup.LOOKUP_KEY);
                    cursor.close();
                    contactName = displayName;
                } else if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e("gtalksms", "getContactName error: Phone number = "+phoneNumber, e);
                // An error or a null number gives the hidden-caller string as the name, with a
                // null id.
                contactName = context.getString(R.string.chat_call_hidden);
            }
        }else{
            contactName = context.getString(R.string.chat_call_hidden);
        }
        return new String[]{contactId, contactName, thumbnailUri, lookupKey};
    }
    
    /**
     * Starts ACTION_CALL with a tel: URI. Any exception raised while starting it, such as a
     * missing permission or no handler, shows a toast instead.
     */
    public static void callContact(Context activity, String phoneNumber) {
    	try{
    		Intent callIntent = new Intent(Intent.ACTION_CALL);
        	callIntent.setData(Uri.parse("tel:"+phoneNumber));
        	activity.startActivity(callIntent);
    	}catch(Exception e){
    		Toast.makeText(activity, "Unable to call", Toast.LENGTH_SHORT).show();
    	}
    }

}
