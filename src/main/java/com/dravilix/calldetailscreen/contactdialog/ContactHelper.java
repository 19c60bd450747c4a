/*
 * Reads contacts from the Android contacts provider and adds country codes to phone numbers. A
 * static block picks the display-name and photo columns by platform version before any method
 * runs. getContacts uses those columns to build ContactInfo entries for contacts that have a phone
 * number, then passes the list through filterContacts. getPhoneNumberByContactId looks up a number
 * for one contact id, and addCountryCode picks a prefix from the default time zone.
 */
package com.dravilix.calldetailscreen.contactdialog;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ContactHelper {

    private static final String NAME_COLUMN;

    private static final String PHOTO_COLUMN;

    private static String telecomCircleLabel = "Telecom Circle";

    private static String telecomLabel = "Telecom";

    private static String circleLabel = "Circle";

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This column is available beginning with honeycomb
            NAME_COLUMN = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY;

            // PHOTO_URI - A URI that points to a photo of the contact.

            PHOTO_COLUMN = ContactsContract.Contacts.PHOTO_URI;
            } else {
                NAME_COLUMN = ContactsContract.Contacts.DISPLAY_NAME;

                //PHOTO_ID - Unique identifier of the photo data row associated with this contact.

                PHOTO_COLUMN = ContactsContract.Contacts.PHOTO_ID;
            }
    }
    
    /**
     * When the contact has several phone rows the loop keeps overwriting, so the last row's number
     * is returned, or null when there are no rows.
     */
    public static String getPhoneNumberByContactId(Context context, String contactId){
          String whereClause =  Phone.CONTACT_ID + " = ?";
          Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, null,whereClause,new String[]{contactId},null);
          String phoneNumber= null;

          while (cursor.moveToNext()) {
             phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
         }
         cursor.close();
         return phoneNumber;
    }

    /**
     * A number containing "+" anywhere comes back unchanged. Otherwise a Kolkata or Calcutta zone
     * gives "+91", turning "9876543210" into "+919876543210", and any zone not exactly equal to
     * Asia/Kolkata gives "+1". A null number throws NullPointerException.
     */
    public static String addCountryCode(String phoneNumber){
        String timeZone = TimeZone.getDefault().getID();
        if(!phoneNumber.contains("+") && (timeZone.contains("Asia/Kolkata") || timeZone.contains("Asia/Calcutta"))){
            phoneNumber =  "+91"+phoneNumber;
        }else if(!phoneNumber.contains("+") && !timeZone.equals("Asia/Kolkata")){
            phoneNumber = "+1"+phoneNumber;
        }
        return phoneNumber;
    }
    
    public static List<ContactInfo> getContacts(Context context){
        List<ContactInfo> contactsList = new ArrayList<ContactInfo>();

        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                null,
                null,
                null,
                "UPPER ("+NAME_COLUMN+") ASC"
                );
        // A null cursor or an empty result yields an empty list.
        if(cursor!=null && cursor.getCount()>0) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(Contacts._ID));  //contact_id
                String name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));   //display_name

                // only contacts that have a phone number
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                if(hasPhoneNumber > 0){

                    ContactInfo info = new ContactInfo();
                    info.setContactId(id);
                    info.setDisplayName(name);

                    try{
                        // If reading or parsing the photo value throws NullPointerException, a URI
                        // to the app's icon_contact drawable is used instead.
                        Uri uri = Uri.parse(cursor.getString(cursor.getColumnIndex(PHOTO_COLUMN)));
                        info.setPhotoUri(uri);
                    } catch (NullPointerException e){
                        Uri uri=Uri.parse("android.resource://"+context.getPackageName()+"/drawable/icon_contact");
                        info.setPhotoUri(uri);
                    }

                    contactsList.add(info);
                }

           }

        }
        if (cursor != null) cursor.close();
        return filterContacts(context, contactsList);
    }

    /**
     * Returns the same list unchanged, so getContacts yields exactly what it built.
     */
    public static List<ContactInfo> filterContacts(Context context, List<ContactInfo> contactsList){
        return contactsList;
    }
}
