/*
 * Turns a phone number into a CallerInfo. The contact name comes from the device contacts. Circle
 * and carrier come from libphonenumber's offline geocoder and carrier mapper, or, for Indian
 * mobile numbers written with +91, from CarrierDatabase. lookupCaller adds the contacts query and
 * returns null when that query gives no cursor; lookupCallerByNumber does only the number
 * analysis. Both parse with US as the default region, and the class also stores simple settings in
 * a private SharedPreferences file.
 */
package com.dravilix.calldetailscreen.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.dravilix.calldetailscreen.database.CarrierDatabase;

import java.util.Locale;

public class CallerLookup {

    /**
     * Name of the private preferences file that holds calllogsindex, notification and callLog.
     */
    public static String PREFS_NAME = "Caller Location";

    public static int getCallLogsIndex(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no index has been stored yet.
        return settings.getInt("calllogsindex", 0);
    }

    public static CallerInfo lookupCaller(Context context, String incomingNumber) {
        CallerInfo callerInfo = new CallerInfo();

        //use singleton instance
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
        PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper.getInstance();

        Phonenumber.PhoneNumber parsedNumber = null;

        Uri photoUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(incomingNumber));
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(photoUri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME
                        , ContactsContract.PhoneLookup._ID},
                null, null, null);
        // A null cursor makes the whole method return null, which CallService treats as no caller
        // info.
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    // Every matching row is visited and each non-null name overwrites the previous
                    // one, so the last matching contact's name wins.
                    do {
                        String displayName = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        if (displayName != null) {
                            callerInfo.setName(displayName);
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                //parse a phone number String with US country code
                parsedNumber = phoneUtil.parse(incomingNumber,
                        "US");


                // A number with no known region gives null here; the exception that follows is
                // caught below, leaving circle and carrier unset.
                String regionCode = phoneUtil.getRegionCodeForNumber(parsedNumber);

                Log.e("CountryName", regionCode);
                // Indian fixed lines use the geocoder directly. Mobile and fixed-line-or-mobile
                // numbers first try the CarrierDatabase series lookup and fall back to the
                // geocoder. Any other Indian number type sets nothing.
                if (regionCode.equals("IN")) {
                    PhoneNumberType phoneType = phoneUtil.getNumberType(parsedNumber);

                    if (phoneType.equals(PhoneNumberType.FIXED_LINE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(parsedNumber,
                                Locale.ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(parsedNumber,
                                Locale.ENGLISH));
                    } else if (phoneType.equals(PhoneNumberType.MOBILE)) {
                        try {
                            // Any exception from the series lookup, such as a +91 number too short
                            // for substring, is ignored, and the fallback below fills the gaps.
                            callerInfo = lookupCircle(incomingNumber, callerInfo, context);
                        } catch (Exception ex) {

                        }
                        // The fallback overwrites both fields, including one the series lookup had
                        // already set.
                        if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                            callerInfo = fillLocationAndCarrier(geocoder,
                                    carrierMapper, callerInfo, parsedNumber);
                        }
                    } else if (phoneType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                        try {
                            callerInfo = lookupCircle(incomingNumber, callerInfo, context);
                        } catch (Exception ex) {
                        }

                        if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                            callerInfo = fillLocationAndCarrier(geocoder,
                                    carrierMapper, callerInfo, parsedNumber);
                        }
                    }

                } else if (regionCode.equals("US")) {
                    // US and all other regions get the same geocoder and carrier-mapper values.
                    callerInfo = fillLocationAndCarrier(geocoder,
                            carrierMapper, callerInfo, parsedNumber);
                } else {
                    callerInfo = fillLocationAndCarrier(geocoder,
                            carrierMapper, callerInfo, parsedNumber);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Set even when parsing failed, so logBlockedCall always sees the raw incoming string.
            callerInfo.setNumber(incomingNumber);

            return callerInfo;
        }
        return null;
    }

    public static CallerInfo fillLocationAndCarrier(
            PhoneNumberOfflineGeocoder geocoder,
            PhoneNumberToCarrierMapper carrierMapper, CallerInfo callerInfo,
            Phonenumber.PhoneNumber parsedNumber) {
        // Both library calls return an empty string rather than null when they have no data, so
        // later null checks pass for such numbers.
        callerInfo.setCircle(geocoder.getDescriptionForNumber(parsedNumber,
                Locale.ENGLISH));
        callerInfo.setCarrier(carrierMapper.getNameForNumber(parsedNumber,
                Locale.ENGLISH));
        // Returns the same object it was given, after setting both fields.
        return callerInfo;
    }


    /**
     * Same number analysis as lookupCaller, but without the contacts query and without setting the
     * number, so name and number are not filled here.
     */
    public static CallerInfo lookupCallerByNumber(String incomingNumber, Context
            context) {
        CallerInfo callerInfo = new CallerInfo();

        //use singleton instance
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
        PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper.getInstance();

        Phonenumber.PhoneNumber parsedNumber = null;

        try {
            //parse a phone number String with US country code
            parsedNumber = phoneUtil.parse(incomingNumber,
                    "US");


            String regionCode = phoneUtil.getRegionCodeForNumber(parsedNumber);

            Log.e("CountryName", regionCode);
            if (regionCode.equals("IN")) {
                PhoneNumberType phoneType = phoneUtil.getNumberType(parsedNumber);

                if (phoneType.equals(PhoneNumberType.FIXED_LINE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(parsedNumber,
                            Locale.ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(parsedNumber,
                            Locale.ENGLISH));
                } else if (phoneType.equals(PhoneNumberType.MOBILE)) {
                    try {
                        callerInfo = lookupCircle(incomingNumber, callerInfo, context);
                    } catch (Exception ex) {

                    }
                    if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                        callerInfo = fillLocationAndCarrier(geocoder,
                                carrierMapper, callerInfo, parsedNumber);
                    }
                } else if (phoneType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                    try {
                        callerInfo = lookupCircle(incomingNumber, callerInfo, context);
                    } catch (Exception ex) {
                    }

                    if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                        callerInfo = fillLocationAndCarrier(geocoder,
                                carrierMapper, callerInfo, parsedNumber);
                    }


                }

            } else if (regionCode.equals("US")) {
                callerInfo = fillLocationAndCarrier(geocoder,
                        carrierMapper, callerInfo, parsedNumber);
            } else {
                callerInfo = fillLocationAndCarrier(geocoder,
                        carrierMapper, callerInfo, parsedNumber);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return callerInfo;

    }


    public static CallerInfo lookupCircle(String incomingNumber, CallerInfo callerInfo
            , Context context) {
        // Only numbers starting with "+91" are looked up; the four characters after the prefix
        // form the series key. Example: "+919876543210" gives "9876". A number shorter than 3
        // characters throws from substring.
        String countryCode = incomingNumber.substring(0, 3);

        if (null != countryCode && countryCode.equals("+91")) {
            String areaCode = incomingNumber.substring(3, 7);
            callerInfo = CarrierDatabase.getInstance(context).getSeriesDetail(areaCode,
                    callerInfo);
        }
        return callerInfo;
    }


    //To save notification preference
    public static void setNotificationEnabled(
            Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("notification", enabled);
        // commit writes synchronously, so AlarmScheduler sees the new value immediately
        // afterwards.
        editor.commit();
    }

    //To save the call log preference
    public static void setCallLogEnabled(
            Context context, boolean enabled) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("callLog", enabled);
        editor.commit();
    }

    //to get whether to show weekly notification
    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true, so weekly notifications stay on until turned off explicitly.
        return settings.getBoolean("notification", true);
    }

    //to get the call log preference
    public static boolean isCallLogEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to true when never set.
        return settings.getBoolean("callLog", true);
    }

}
