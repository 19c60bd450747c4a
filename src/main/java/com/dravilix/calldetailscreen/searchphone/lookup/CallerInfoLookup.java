/*
 * Works out who a phone number belongs to, where it is located (stored as the circle) and which
 * carrier serves it. lookupCallerInfo first reads a display name from the device contacts;
 * lookupByNumber skips contacts and first rewrites the number with
 * PhoneNumberFormatter.withCountryCode. Both then parse the number with libphonenumber, branch on
 * its region code and number type, and fill circle and carrier either from CarrierDatabase through
 * a per-country prefix helper or from the offline geocoder and carrier mapper. The helpers compare
 * fixed leading characters such as "+91", so the number string they receive must begin with a plus
 * sign and the country code.
 */
package com.dravilix.calldetailscreen.searchphone.lookup;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.database.CarrierDatabase;
import com.dravilix.calldetailscreen.util.CallerInfo;

import static java.util.Locale.ENGLISH;

/**
 * Resolves a display name, location and carrier for a phone number. Both entry points use the same
 * per-country dispatch. India, Pakistan, Egypt, Bangladesh and Russia first consult
 * CarrierDatabase by dialling prefix. Other countries read only geocoder and carrierMapper.
 */
public class CallerInfoLookup {
    public static String callerLocationLabel = "Caller Location";

    /**
     * Returns null when the contacts query yields no cursor, so no location or carrier is resolved
     * then. Otherwise the result is always non-null and carries number, except for the short Saudi
     * case below, which also returns null.
     */
    public static CallerInfo lookupCallerInfo(Context context, String number) {
        // Starts empty, and name, circle and carrier are filled in stages. A prefix helper may
        // replace this reference with whatever CarrierDatabase returns, so later steps read the
        // returned object and not the original one.
        CallerInfo callerInfo = new CallerInfo();
        // All three libphonenumber objects are shared singletons from getInstance, so fetching
        // them on each call costs no new metadata load.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
        PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper.getInstance();
        // Uri.encode escapes characters such as "+" and spaces so the number survives as one path
        // segment of the PhoneLookup filter URI. The contacts provider then matches stored numbers
        // against it.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Only display_name and _id are requested, and _id is not read afterwards. If the resolver
        // returns no cursor, the whole lookup is skipped and the method ends with null.
        Cursor c = context.getContentResolver().query(uri, new String[]{"display_name", "_id"}, null, null, null);
        if (c != null) {
            try {
                // Every matching row is visited and each non-null display_name overwrites the
                // previous one. If two contacts share the number, the name from the last row wins.
                if (c.moveToFirst()) {
                    do {
                        String contactName = c.getString(c.getColumnIndex("display_name"));

                        if (contactName != null) {
                            // set name
                            callerInfo.setName(contactName);
                        }
                    } while (c.moveToNext());
                }
                // The cursor is closed before the parsing step, so nothing after this block reads
                // from it.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }catch (Exception e){
                // A failure while reading contacts is only printed. The method still goes on to
                // resolve location and carrier, keeping any name set before the failure.
                e.printStackTrace();
            }
            try {
                // The region string passed here is fixed at "US". The region code read back into
                // regionCode chooses the branch below.
                Phonenumber.PhoneNumber phone = phoneUtil.parse(number, "US");
                // The branch is chosen from the region that libphonenumber assigns to the parsed
                // number, not from the "US" default used when parsing. For example, a number
                // written as "+919812345678" gives "IN" whatever default is passed.
                String regionCode = phoneUtil.getRegionCodeForNumber(phone);
                // India: fixed lines go straight to the geocoder and carrier mapper, while the two
                // mobile types try CarrierDatabase first. Types not listed in the branches, such
                // as VOIP or PREMIUM_RATE, match nothing, so circle and carrier stay unset and
                // only the name and number are returned.
                if (regionCode.equals("IN")) {
                    PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                    if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                        try {
                            // Any exception from the helper is swallowed, for example a
                            // StringIndexOutOfBoundsException when the number is shorter than 7
                            // characters. callerInfo then keeps its earlier value and the fallback
                            // below fills it.
                            callerInfo = lookupIndiaPrefix(number, callerInfo, context);
                        } catch (Exception e) {

                        }
                        // The fallback runs when either field is missing, and it overwrites both.
                        // A carrier found in the database is therefore replaced when the circle
                        // came back null.
                        if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                            callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                        }

                    } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                        try {
                            callerInfo = lookupIndiaPrefix(number, callerInfo, context);
                        } catch (Exception e) {

                        }
                        if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                            callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                        }
                    } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                            numberType.equals(PhoneNumberType.UAN) ||
                            numberType.equals(PhoneNumberType.TOLL_FREE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                }else if (regionCode.equals("PK")) {
                    // Pakistan: unlike India, fixed lines use the database, while MOBILE numbers
                    // use only the library data.
                    PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                    if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                        try {
                            callerInfo = lookupPakistanPrefix(number, callerInfo, context);
                        } catch (Exception e) {

                        }
                        // Only the circle is filled from the geocoder for fixed lines. The carrier
                        // is left as the database returned it, which may be null.
                        if (callerInfo.getCircle() == null) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        }

                    } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));

                    } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                        try {
                            callerInfo = lookupPakistanPrefix(number, callerInfo, context);
                        } catch (Exception e) {

                        }
                        // For FIXED_LINE_OR_MOBILE, a missing circle causes both fields to be
                        // overwritten, even if the database supplied a carrier.
                        if (callerInfo.getCircle() == null) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                            callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                        }
                    } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                            numberType.equals(PhoneNumberType.UAN) ||
                            numberType.equals(PhoneNumberType.TOLL_FREE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                }else if (regionCode.equals("EG")) {
                    // Egypt follows the same pattern as Pakistan: the database is used for fixed
                    // and ambiguous lines, and the library for mobile and the unknown, UAN and
                    // toll-free types.
                    PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                    if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                        try {
                            callerInfo = lookupEgyptPrefix(number, callerInfo, context);
                        } catch (Exception e) {

                        }
                        // As in the Pakistan branch, only the circle is backfilled here, and the
                        // carrier from the database lookup is kept.
                        if (callerInfo.getCircle() == null) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        }

                    } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));

                    } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                        try {
                            callerInfo = lookupEgyptPrefix(number, callerInfo, context);
                        } catch (Exception e) {

                        }
                        if (callerInfo.getCircle() == null) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                            callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                        }
                    } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                            numberType.equals(PhoneNumberType.UAN) ||
                            numberType.equals(PhoneNumberType.TOLL_FREE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                } else if (regionCode.equals("BD")) {
                    // Bangladesh uses the same dispatch as Pakistan and Egypt, with
                    // lookupBangladeshPrefix as the database source.
                    PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                    if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                        try {
                            callerInfo = lookupBangladeshPrefix(number, callerInfo, context);
                        } catch (Exception e) {

                        }
                        if (callerInfo.getCircle() == null) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        }

                    } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));

                    } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                        try {
                            callerInfo = lookupBangladeshPrefix(number, callerInfo, context);
                        } catch (Exception e) {

                        }
                        if (callerInfo.getCircle() == null) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                            callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                        }
                    } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                            numberType.equals(PhoneNumberType.UAN) ||
                            numberType.equals(PhoneNumberType.TOLL_FREE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                } else if (regionCode.equals("RU")) {
                    // Russia reverses the India pattern for fixed lines: FIXED_LINE goes straight
                    // to the library, and both mobile types try the Russian prefix table.
                    PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                    if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                        Log.v("data","if "+numberType);
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                        Log.v("data","else "+numberType);
                        try {
                            // For MOBILE there is no library fallback after this call. If the
                            // database returns null fields or the helper throws, circle and
                            // carrier stay null.
                            callerInfo = lookupRussiaPrefix(number, callerInfo, context);
                            Log.v("data","else "+callerInfo.getCarrier());
                        } catch (Exception e) {

                        }

                    } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                        Log.v("data","else "+numberType);
                        try {
                            callerInfo = lookupRussiaPrefix(number, callerInfo, context);
                        } catch (Exception e) {

                        }
                        // Only the FIXED_LINE_OR_MOBILE branch falls back to the library when
                        // either field is still missing.
                        if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                            callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                        }
                    } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                            numberType.equals(PhoneNumberType.UAN) ||
                            numberType.equals(PhoneNumberType.TOLL_FREE)) {
                        Log.v("data","else "+numberType);
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
               } else if (regionCode.equals("US")) {
                    // The US, BR and IQ branches, and the final else, all read both fields
                    // straight from the library without any database lookup.
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                } else if (regionCode.equals("ID") && regionCode.equals("IDN")) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                } else if (regionCode.equals("BR")) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                } else if (regionCode.equals("SA")) {
                    // Saudi Arabia: FIXED_LINE and UNKNOWN numbers may be rebuilt before lookup,
                    // MOBILE uses the library directly, and any other type leaves both fields
                    // unset.
                    PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                    if (numberType.equals(PhoneNumberType.FIXED_LINE) || numberType.equals(PhoneNumberType.UNKNOWN)) {
                        // A number shorter than 4 characters makes the whole method return null,
                        // which also discards a contact name already found.
                        if(number.length() >= 4) {
                            // short numbers get the "+96601" prefix and are parsed again
                            String partial = number.substring(4, number.length());
                            // Worked case: "+96612345678" loses its first four characters, leaving
                            // "12345678". That is 8 characters, below 10, so it becomes
                            // "+9660112345678" and is parsed again with region SA.
                            if (partial.length() < 10) {
                                String localPrefix = "+96601";
                                partial = localPrefix + partial;
                                Log.e("After appned", partial);
                                // If this second parse throws, the outer catch takes over: circle
                                // and carrier stay unset, but the number is still stored and the
                                // object returned.
                                phone = phoneUtil.parse(partial, "SA");
                            }
                            // Uses the rebuilt number when one was made; otherwise the number
                            // parsed at the start.
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                            callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                        }else
                            return null;

                    } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                } else if (regionCode.equals("IQ")) {

                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));


                } else {
                    // Every region not matched above reads circle and carrier from the library.
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                }

            } catch (Exception e) {
                // A parse failure or any other exception in the dispatch is only printed. The
                // object is still returned with the name and whatever fields were set before the
                // failure.
                e.printStackTrace();
            }
            // The number is stored exactly as the caller passed it, not in the parsed or rebuilt
            // form.
            callerInfo.setNumber(number);
            return callerInfo;
        }
        return null;
    }

    // Fills in the geocoded location and the carrier name of the parsed number.
    public static CallerInfo applyGeocodeAndCarrier(PhoneNumberOfflineGeocoder geocoder, PhoneNumberToCarrierMapper carrierMapper, CallerInfo callerInfo, Phonenumber.PhoneNumber phone) {
        // Both fields are overwritten unconditionally, and the same object that was passed in is
        // returned, so a call can be used directly as an expression.
        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
        return callerInfo;
    }

    /**
     * Resolves location and carrier without reading contacts, so the shown code never sets a name
     * or the number on the result. It returns null only in the short Saudi case, and otherwise
     * returns callerInfo even after an exception.
     */
    public static CallerInfo lookupByNumber(String orgNumber, Context context) {
        String number = orgNumber;
        CallerInfo callerInfo = new CallerInfo();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
        PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper.getInstance();
        // The prefix helpers below slice this rewritten string and not orgNumber. Their
        // comparisons against codes such as "+91" therefore depend on withCountryCode putting the
        // plus sign and country code first.
        number = PhoneNumberFormatter.withCountryCode(number, context);
        try {
            // After normalisation the "US" default matters only when the string still lacks a
            // leading country code.
            Phonenumber.PhoneNumber phone = phoneUtil.parse(number, "US");
            String regionCode = phoneUtil.getRegionCodeForNumber(phone);
            // IN
            if (regionCode.equals("IN")) {
                PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                    try {
                        callerInfo = lookupIndiaPrefix(number, callerInfo, context);
                    } catch (Exception e) {

                    }
                    // Along with the usual null fallback, this branch also discards a database
                    // circle equal to the app's unKnown string resource. It then takes both fields
                    // from the library, a check that lookupCallerInfo does not make.
                    if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    } else {
                        // getCircle is non-null here because the null case was handled just above,
                        // so equals cannot throw on it.
                        if (callerInfo.getCircle().equals(context.getString(R.string.unKnown))) {
                            callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                            callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                        }
                    }


                } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                    try {
                        callerInfo = lookupIndiaPrefix(number, callerInfo, context);
                    } catch (Exception e) {

                    }
                    if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                    numberType.equals(PhoneNumberType.UAN) ||
                    numberType.equals(PhoneNumberType.TOLL_FREE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                }
            // PK
            } else if (regionCode.equals("PK")) {
                PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                    try {
                        callerInfo = lookupPakistanPrefix(number, callerInfo, context);
                    } catch (Exception e) {

                    }
                    // Same rule as in lookupCallerInfo: for Pakistani fixed lines only the circle
                    // is backfilled, and the database carrier is kept.
                    if (callerInfo.getCircle() == null) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    }

                } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));


                } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                    try {
                        callerInfo = lookupPakistanPrefix(number, callerInfo, context);
                    } catch (Exception e) {

                    }
                    if (callerInfo.getCircle() == null) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                    numberType.equals(PhoneNumberType.UAN) ||
                    numberType.equals(PhoneNumberType.TOLL_FREE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                }

            //EG

            } else if (regionCode.equals("EG")) {
                PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                    try {
                        callerInfo = lookupEgyptPrefix(number, callerInfo, context);
                    } catch (Exception e) {

                    }
                    // For Egyptian fixed lines only a missing circle is backfilled; the carrier
                    // stays as the database returned it.
                    if (callerInfo.getCircle() == null) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    }

                } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));

                } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                    try {
                        callerInfo = lookupEgyptPrefix(number, callerInfo, context);
                    } catch (Exception e) {

                    }
                    if (callerInfo.getCircle() == null) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                    numberType.equals(PhoneNumberType.UAN) ||
                    numberType.equals(PhoneNumberType.TOLL_FREE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                }

            // BD
            } else if (regionCode.equals("BD")) {
                PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                    try {
                        callerInfo = lookupBangladeshPrefix(number, callerInfo, context);
                    } catch (Exception e) {

                    }
                    // For Bangladeshi fixed lines only the circle is backfilled from the geocoder.
                    if (callerInfo.getCircle() == null) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    }

                } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));

                } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                    try {
                        callerInfo = lookupBangladeshPrefix(number, callerInfo, context);
                    } catch (Exception e) {

                    }
                    if (callerInfo.getCircle() == null) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                    numberType.equals(PhoneNumberType.UAN) ||
                    numberType.equals(PhoneNumberType.TOLL_FREE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                }

            // RU
            } else if (regionCode.equals("RU")) {
                PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                if (numberType.equals(PhoneNumberType.FIXED_LINE)) {
                    Log.v("data", "if " + numberType);
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                    Log.v("data", "else " + numberType);
                    try {
                        // As in lookupCallerInfo, Russian MOBILE numbers get no library fallback,
                        // so failed or empty database results leave both fields null.
                        callerInfo = lookupRussiaPrefix(number, callerInfo, context);
                        Log.v("data", "else " + callerInfo.getCarrier());
                    } catch (Exception e) {

                    }

                } else if (numberType.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                    Log.v("data", "else " + numberType);
                    try {
                        callerInfo = lookupRussiaPrefix(number, callerInfo, context);
                    } catch (Exception e) {

                    }
                    if (callerInfo.getCarrier() == null || callerInfo.getCircle() == null) {
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }
                } else if (numberType.equals(PhoneNumberType.UNKNOWN) ||
                    numberType.equals(PhoneNumberType.UAN) ||
                    numberType.equals(PhoneNumberType.TOLL_FREE)) {
                    Log.v("data", "else " + numberType);
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                }
            } else if (regionCode.equals("US")) {
                callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
            } else if (regionCode.equals("ID") && regionCode.equals("IDN")) {
                callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
            } else if (regionCode.equals("BR")) {
                callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
            } else if (regionCode.equals("SA")) {
                PhoneNumberType numberType = phoneUtil.getNumberType(phone);
                if (numberType.equals(PhoneNumberType.FIXED_LINE) || numberType.equals(PhoneNumberType.UNKNOWN)) {
                    // The substring is taken from the normalised number here, so the four dropped
                    // characters are whatever withCountryCode placed first.
                    if(number.length() >= 4) {
                        // short numbers get the "+96601" prefix and are parsed again
                        String partial = number.substring(4, number.length());
                        if (partial.length() < 10) {
                            String localPrefix = "+96601";
                            partial = localPrefix + partial;
                            Log.e("After appned", partial);
                            phone = phoneUtil.parse(partial, "SA");
                        }
                        callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                    }else
                       return null;

                } else if (numberType.equals(PhoneNumberType.MOBILE)) {
                    callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                    callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
                }
            } else if (regionCode.equals("IQ")) {

                callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));


            } else {

                callerInfo.setCircle(geocoder.getDescriptionForNumber(phone, ENGLISH));
                callerInfo.setCarrier(carrierMapper.getNameForNumber(phone, ENGLISH));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a caught exception too, so the caller receives whatever fields were set
        // before the failure.
        return callerInfo;
    }

    /**
     * Needs at least 7 characters, or substring throws; callers catch that. Only a "+91" start
     * triggers the lookup, otherwise callerInfo comes back unchanged.
     */
    public static CallerInfo lookupIndiaPrefix(String number, CallerInfo callerInfo, Context context) {
        String dialPrefix = number.substring(0, 3);
        if (dialPrefix != null)
            if (dialPrefix.equals("+91")) {
                // Takes the four digits after the country code, for example "+919812345678" gives
                // "9812". getSeriesDetail returns the object to use from then on.
                String prefix = number.substring(3, 7);
                callerInfo = CarrierDatabase.getInstance(context).getSeriesDetail(prefix, callerInfo);
            }
        return callerInfo;
    }

    /**
     * Tries prefixes of 4, 3 and then 2 digits after "+92", and stops at the first one whose
     * result has a non-null circle. Only the circle decides a retry; the carrier is not checked.
     */
    public static CallerInfo lookupPakistanPrefix(String number, CallerInfo callerInfo, Context context) {
        String dialPrefix = number.substring(0, 3);
        if (dialPrefix != null)
            if (dialPrefix.equals("+92")) {
                // For "+924235551234" the candidates are "4235", then "423", then "42". Fewer than
                // 7 characters makes this first substring throw before any lookup runs.
                String prefix = number.substring(3, 7);
                callerInfo = CarrierDatabase.getInstance(context).getFixedLineDetail(prefix, callerInfo);
                if (callerInfo.getCircle() == null) {
                    prefix = number.substring(3, 6);
                    callerInfo = CarrierDatabase.getInstance(context).getFixedLineDetail(prefix, callerInfo);
                    Log.v("test","info"+callerInfo);
                    if (callerInfo.getCircle() == null) {
                        prefix = number.substring(3, 5);
                        callerInfo = CarrierDatabase.getInstance(context).getFixedLineDetail(prefix, callerInfo);
                    }
                }
            }
        return callerInfo;
    }

    /**
     * Tries the two digits after "+20" and then the single digit. For "+20212345678" that is "21",
     * then "2". A number shorter than 5 characters throws on the first substring.
     */
    public static CallerInfo lookupEgyptPrefix(String number, CallerInfo callerInfo, Context context) {
        String dialPrefix = number.substring(0, 3);
        if (dialPrefix != null)
            if (dialPrefix.equals("+20")) {
                String prefix = number.substring(3, 5);
                callerInfo = CarrierDatabase.getInstance(context).getEgyptDetail(prefix, callerInfo);
                if (callerInfo.getCircle() == null) {
                    prefix = number.substring(3, 4);
                    callerInfo = CarrierDatabase.getInstance(context).getEgyptDetail(prefix, callerInfo);
                    Log.v("test","info"+callerInfo);
                }
            }
        return callerInfo;
    }

    /**
     * The country code here is four characters, so slicing starts at index 4 instead of 3.
     * Prefixes of 4, 3, 2 and 1 digits are tried in turn until the returned circle is non-null.
     */
    public static CallerInfo lookupBangladeshPrefix(String number, CallerInfo callerInfo, Context context) {
        String dialPrefix = number.substring(0, 4);
        if (dialPrefix != null)
            if (dialPrefix.equals("+880")) {
                // For "+8802712345" the candidates are "2712", "271", "27" and then "2". At least
                // 8 characters are needed, or this substring throws.
                String prefix = number.substring(4, 8);
                callerInfo = CarrierDatabase.getInstance(context).getBangladeshDetail(prefix, callerInfo);
                if (callerInfo.getCircle() == null) {
                    prefix = number.substring(4, 7);
                    callerInfo = CarrierDatabase.getInstance(context).getBangladeshDetail(prefix, callerInfo);
                    Log.v("test","info"+callerInfo);
                    if (callerInfo.getCircle() == null) {
                        prefix = number.substring(4, 6);
                        callerInfo = CarrierDatabase.getInstance(context).getBangladeshDetail(prefix, callerInfo);
                        if (callerInfo.getCircle() == null) {
                            prefix = number.substring(4, 5);
                            callerInfo = CarrierDatabase.getInstance(context).getBangladeshDetail(prefix, callerInfo);
                        }
                    }
                }
            }
        return callerInfo;
    }

    /**
     * The country code "+7" is two characters, so the helper takes the next three digits. For
     * "+74951234567" the lookup key is "495".
     */
    public static CallerInfo lookupRussiaPrefix(String number, CallerInfo callerInfo, Context context) {
        Log.v("data", "getRussiaNumDetail " + number);
        String dialPrefix = number.substring(0, 2);
        if (dialPrefix != null)
            if (dialPrefix.equals("+7")) {
                // Reassigning the parameter affects only this method's copy of the string, so the
                // caller's number is left unchanged. Fewer than 5 characters makes this substring
                // throw.
                number = number.substring(2, 5);
                Log.v("data", "getRussiaNumDetail " + number);
                callerInfo = CarrierDatabase.getInstance(context).getRussiaDetail(number, callerInfo);
            }
        return callerInfo;
    }

}
