/*
 * Static helpers for contact and phone-number data: finding a contact's photo URI from an id or a
 * phone number, tidying number text, and prefixing the SIM country's dialling code.
 * getPhotoUriByPhone resolves a number through the phone lookup and passes the first match's id to
 * getContactPhotoUri. addCountryCode maps the SIM country to a code through the CountryCodes array
 * in getCountryCode.
 */
package com.dravilix.calldetailscreen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;

public class ContactHelper {
	private static final String DISPLAY_NAME_COLUMN;
	private static final String PHOTO_COLUMN;
	private static String telecomCircleText = "Telecom Circle";
	private static String telecomWord = "Telecom";
	private static String circleWord = "Circle";
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DISPLAY_NAME_COLUMN = Contacts.DISPLAY_NAME_PRIMARY;
		} else {
			DISPLAY_NAME_COLUMN = Contacts.DISPLAY_NAME;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			PHOTO_COLUMN = Contacts.PHOTO_URI;
		} else {
			PHOTO_COLUMN = Contacts.PHOTO_ID;
		}
	}

	public static Uri getContactPhotoUri(Context context, long ContactId) {

		ContentResolver cr = context.getContentResolver();
		Cursor people = null;
		try {
			people = cr.query(Data.CONTENT_URI,
					null,
					ContactsContract.Data.CONTACT_ID + "=" + ContactId + " AND "
							+ ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
		} catch (Exception e) {
			e.printStackTrace();
			// Only a failing query yields null.
			return null;
		} finally {
			if (people != null)
				people.close();
		}
		// The result depends on the id alone: for id 42 it is the contacts URI with /42/photo
		// appended.
		Uri contactPhotoUri = Uri.withAppendedPath(
				ContentUris.withAppendedId(Contacts.CONTENT_URI, ContactId),
				Contacts.Photo.CONTENT_DIRECTORY);
		return contactPhotoUri;
	}

	public static Uri getPhotoUriByPhone(Context context, String phone) {

		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phone));
		ContentResolver cr = context.getContentResolver();
		Cursor people = cr.query(
				uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
						ContactsContract.PhoneLookup._ID }, null, null, null);
		if (people != null) {
			if (people.moveToFirst()) {
				// Only the first matching contact is used, and its id is read as an int.
				Uri uri1 = getContactPhotoUri(context, people.getInt(people
						.getColumnIndex(ContactsContract.PhoneLookup._ID)));
				people.close();
				return uri1;
			} else {
				people.close();
				return null;
			}
		}
		return null;
	}

	// This function will return the exact clean number of contact
	public static String cleanPhoneNumber(String number) {
		// Each step is caught on its own, so a null number fails every step and null is returned.
		try {
			if (number.contains(".")) {
				number = number.replace(".", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (number.contains("(")) {
				number = number.replace("(", "-");
				// Everything from the first dash on is dropped, whether that dash came from a
				// parenthesis or was already there: "98.76 (x)" becomes "9876 (x)", then "9876
				// -x)", then "9876 ".
				number = number.split("-")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (number.contains(telecomCircleText)) {
				// Both words are removed wherever they occur, and the spaces around them stay.
				number = number.replace(telecomWord, "");
				number = number.replace(circleWord, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return number;
	}

	public static String addCountryCode(String targetPhone, Context context) {

		// A number containing "+" anywhere is returned unchanged, and so is one whose SIM country
		// has no code, such as a phone without a SIM.
		if (!targetPhone.contains("+")) {
			String countryIsoCode = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getSimCountryIso();
			if (countryIsoCode != null) {
				String countryCodeStr = getCountryCode(context, countryIsoCode);
				// With a matching entry "1,US", "5550100" becomes "+15550100"; the digits are not
				// otherwise changed.
				targetPhone = countryCodeStr.isEmpty() ? targetPhone : new StringBuilder("+" + countryCodeStr).append(
						targetPhone).toString();
			}
		}
		return targetPhone;
	}

	private static String getCountryCode(Context context, String countryIsoCode) {
		String result = "";
		String[] countryCodeStrings = context.getResources().getStringArray(
				R.array.CountryCodes);

		for (int i = 0; i < countryCodeStrings.length; i++) {
			// Each entry needs the code before its first comma and the ISO country after it. The
			// match trims and ignores case, the first match wins, and "" means no match.
			String[] arrCountryCode = countryCodeStrings[i].split(",");

			if (arrCountryCode[1].trim().equalsIgnoreCase(
					countryIsoCode.trim())) {
				result = arrCountryCode[0];
				return result;
			}
		}
		return result;
	}
}
