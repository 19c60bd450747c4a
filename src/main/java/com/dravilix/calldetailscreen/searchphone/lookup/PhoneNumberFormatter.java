/*
 * Prefixes a country calling code to numbers that contain no "+". The country comes from looking
 * up the device's default time-zone id in the carrier database. A listed country selects its code
 * string and any other country leaves the number unchanged. If no country is found, the US code is
 * used.
 */
package com.dravilix.calldetailscreen.searchphone.lookup;

import android.content.Context;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.database.CarrierDatabase;

import java.util.TimeZone;

public class PhoneNumberFormatter {

	/**
	 * From Honeycomb on the primary display-name and photo-URI columns are chosen; on older levels
	 * the plain display-name and photo-id columns are used.
	 */
	private static final String displayNameColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Phone.DISPLAY_NAME_PRIMARY
			: Phone.DISPLAY_NAME;
	private static final String photoColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Contacts.PHOTO_URI
			: Contacts.PHOTO_ID;

	private static  String telecomCircle = "Telecom Circle";
	private static  String telecom="Telecom";
	private static String circle="Circle";
	
	public static String withCountryCode(String phoneNumber,Context context) {
		
		String countryName = null;
		// The default time-zone id, such as "Asia/Karachi", is the only input used to pick the
		// country.
		final String timeZoneId = TimeZone.getDefault().getID();
		final CarrierDatabase carrierDatabase = CarrierDatabase
				.getInstance(context);
		countryName = carrierDatabase.getCountryNameByTimezone(timeZoneId);
		if(countryName!= null){
			// Every branch rechecks for "+", so a number already holding one is returned unchanged
			// for any country. Only a number without "+" gets the matched country's code
			// prepended.
			if(!phoneNumber.contains("+") && countryName.equals(context.getString(R.string.egypt))){
				phoneNumber = context.getString(R.string.code_egypt)+phoneNumber;
			}
		
			else if(!phoneNumber.contains("+") && countryName.equals(context.getString(R.string.pakistan))){
				phoneNumber = context.getString(R.string.code_pakistan)+phoneNumber;
			}
			
			else if(!phoneNumber.contains("+") && countryName.equals(context.getString(R.string.india))){
				phoneNumber = context.getString(R.string.code_india)+phoneNumber;
			}
			
			else if(!phoneNumber.contains("+") && countryName.equals(context.getString(R.string.indonesia))){
				phoneNumber = context.getString(R.string.code_indonesia)+phoneNumber;
			}
			
			else if(!phoneNumber.contains("+") && countryName.equals(context.getString(R.string.russia))){
				phoneNumber = context.getString(R.string.code_russia)+phoneNumber;
			}
			
			else if(!phoneNumber.contains("+") && countryName.equals(context.getString(R.string.brazil))){
				phoneNumber = context.getString(R.string.code_brazil)+phoneNumber;
			}
			
			else if(!phoneNumber.contains("+") && countryName.equals(context.getString(R.string.saudi))){
				phoneNumber = context.getString(R.string.code_saudi)+phoneNumber;
			}
			
			else if(!phoneNumber.contains("+") && countryName.equals(context.getString(R.string.iraq))){
				phoneNumber = context.getString(R.string.code_iraq)+phoneNumber;
			}
			
			else if(!phoneNumber.contains("+") && countryName.equals(context.getString(R.string.bangladesh))){
				phoneNumber = context.getString(R.string.code_bangladesh)+phoneNumber;
			}
		}
		else{
			// With no country found for the zone, any number without "+" gets the US code
			// prepended.
			if(!phoneNumber.contains("+")){
				phoneNumber = context.getString(R.string.code_us)+phoneNumber;
			}
		}
		
		return phoneNumber;
		
	}
}
