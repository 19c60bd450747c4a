package com.dravilix.calldetailscreen.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.dravilix.calldetailscreen.database.CarrierDatabase;

import java.util.Locale;

/**
 * Caller lookup helpers, plus preferences kept in the "Caller Location" shared preferences file.
 */
public class CallerLookup {

    public static String PREFS_NAME = "Caller Location";

    public static int getCallLogsIndex(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when the index has never been stored.
        return settings.getInt("calllogsindex", 0);
    }

    /**
     * Returns null only when the contacts query gives no cursor. Otherwise it always returns a
     * CallerInfo with the number set, even if parsing failed. If several contacts match, the name
     * is the last non-null display name.
     */
    public static CallerInfo lookupCaller(Context context, String incomingNumber) {
        CallerInfo callerInfo = new CallerInfo();

        //use singleton instance
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder geocoder = com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder.getInstance();
        com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper carrierMapper = com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper.getInstance();

        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber = null;

        Uri photoUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(incomingNumber));
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(photoUri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME
                        , ContactsContract.PhoneLookup._ID},
                null, null, null);
        if (null != cursor) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        String _id = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.PhoneLookup._ID));

                        String diplay_name = cursor
                                .getString(cursor
                                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        if (diplay_name != null) {
                            callerInfo.setName(diplay_name);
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


                String CountryName = phoneUtil.getRegionCodeForNumber(parsedNumber);

                Log.e("CountryName", CountryName);
                // For region "IN", fixed lines are filled straight from geocoder and
                // carrierMapper. Mobile and fixed-or-mobile numbers try the carrier database
                // first. Any other IN number type leaves circle and carrier null.
                if (CountryName.equals("IN")) {
                    com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType phoneType = phoneUtil.getNumberType(parsedNumber);

                    if (phoneType.equals(com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.FIXED_LINE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(parsedNumber,
                                Locale.ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(parsedNumber,
                                Locale.ENGLISH));
                    } else if (phoneType.equals(com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.MOBILE)) {
                        try {
                            callerInfo = lookupCircle(incomingNumber, callerInfo, context);
                        } catch (Exception ex) {

                        }
                        // fillLocationAndCarrier overwrites both fields. A value found in the
                        // database is replaced whenever the other value is still null.
                        if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                            callerInfo = fillLocationAndCarrier(geocoder,
                                    carrierMapper, callerInfo, parsedNumber);
                        }
                    } else if (phoneType.equals(com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                        try {
                            callerInfo = lookupCircle(incomingNumber, callerInfo, context);
                        } catch (Exception ex) {
                        }

                        if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                            callerInfo = fillLocationAndCarrier(geocoder,
                                    carrierMapper, callerInfo, parsedNumber);
                        }
                    }

                } else if (CountryName.equals("US")) {
                    // US and every other region take the same path.
                    callerInfo = fillLocationAndCarrier(geocoder,
                            carrierMapper, callerInfo, parsedNumber);
                } else {
                    callerInfo = fillLocationAndCarrier(geocoder,
                            carrierMapper, callerInfo, parsedNumber);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            callerInfo.setNumber(incomingNumber);

            return callerInfo;
        }
        return null;
    }

    /**
     * Sets circle and carrier in English from geocoder and carrierMapper, replacing any earlier
     * values. Returns the same object it was given.
     */
    public static CallerInfo fillLocationAndCarrier(
            com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder geocoder,
            com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper carrierMapper, CallerInfo callerInfo,
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber) {
        callerInfo.setCircle(geocoder.getDescriptionForNumber(parsedNumber,
                Locale.ENGLISH));
        callerInfo.setCarrier(carrierMapper.getNameForNumber(parsedNumber,
                Locale.ENGLISH));
        return callerInfo;
    }


    /**
     * Same classification as lookupCaller, but without the contacts query. The name stays null,
     * and this method never returns null.
     */
    public static CallerInfo lookupCallerByNumber(String incomingNumber, Context
            context) {
        CallerInfo callerInfo = new CallerInfo();

        //use singleton instance
        com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder geocoder = com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder.getInstance();
        com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper carrierMapper = com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper.getInstance();

        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber parsedNumber = null;

        try {
            //parse a phone number String with US country code
            parsedNumber = phoneUtil.parse(incomingNumber,
                    "US");


            String CountryName = phoneUtil.getRegionCodeForNumber(parsedNumber);

            Log.e("CountryName", CountryName);
            if (CountryName.equals("IN")) {
                com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType phoneType = phoneUtil.getNumberType(parsedNumber);

                if (phoneType.equals(com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.FIXED_LINE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(parsedNumber,
                            Locale.ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(parsedNumber,
                            Locale.ENGLISH));
                } else if (phoneType.equals(com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.MOBILE)) {
                    try {
                        callerInfo = lookupCircle(incomingNumber, callerInfo, context);
                    } catch (Exception ex) {

                    }
                    if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                        callerInfo = fillLocationAndCarrier(geocoder,
                                carrierMapper, callerInfo, parsedNumber);
                    }
                } else if (phoneType.equals(com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                    try {
                        callerInfo = lookupCircle(incomingNumber, callerInfo, context);
                    } catch (Exception ex) {
                    }

                    if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                        callerInfo = fillLocationAndCarrier(geocoder,
                                carrierMapper, callerInfo, parsedNumber);
                    }


                }

            } else if (CountryName.equals("US")) {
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


    /**
     * Only numbers starting with "+91" go to the database, keyed by the next four characters;
     * "+919876543210" gives area code "9876". substring throws on shorter input, and callers
     * ignore that exception.
     */
    public static CallerInfo lookupCircle(String incomingNumber, CallerInfo callerInfo
            , Context context) {
        String countyCode = incomingNumber.substring(0, 3);

        if (null != countyCode && countyCode.equals("+91")) {
            String areaCode = incomingNumber.substring(3, 7);
            callerInfo = CarrierDatabase.getInstance(context).getSeriesDetail(areaCode,
                    callerInfo);
        }
        return callerInfo;
    }


    //To save notification preference
    public static void setNotificationEnabled(
            Context context, boolean parameter) {
        // Mode 0 is MODE_PRIVATE. commit writes the change before returning.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("notification", parameter);
        editor.commit();
    }

    //To save the call log preference
    public static void setCallLogEnabled(
            Context context, boolean parameter) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("callLog", parameter);
        editor.commit();
    }

    //to get whether to show weekly notification
    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        // Both preferences default to true until the user sets them.
        return settings.getBoolean("notification", true);
    }

    //to get the call log preference
    public static boolean isCallLogEnabled(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        return settings.getBoolean("callLog", true);
    }

}
