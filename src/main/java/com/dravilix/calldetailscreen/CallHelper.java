/*
 * Reads the system call log into CallInfo entries, attaches caller details, and groups the entries
 * for display. loadCallLog turns each call-log row into a CallInfo and then runs lookupContact on
 * it. lookupContact queries the contacts provider for a display name and then resolves a circle
 * and carrier: Indian mobile numbers go to the carrier database through lookupIndianLocation, and
 * the rest use libphonenumber through applyPhoneInfo. The circle becomes the call's location,
 * while loadCallLogBasic reads the same rows without that lookup. getDistinctNames,
 * groupCallsByName and sortHeadersByGroupSize build location headers with their calls, and
 * getTimeFilterLabels with groupCallsByPeriod bucket calls into time ranges.
 */
package com.dravilix.calldetailscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.DateUtils;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.dravilix.calldetailscreen.database.CarrierDatabase;
import com.dravilix.calldetailscreen.util.CallerInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Performs lookup for caller information and also offers carrier information
 * of the owner of the number.
 */
public class CallHelper {

    public static String defaultLabel = "Caller Location";

    /*
     * Provides cut off timestamp based on number of days
     */
    public static long getStartOfDayMillis(int nDays) {
        // Moves the clock to 00:00:00 of today in the default time zone, then steps back nDays
        // calendar days. So 0 gives today's midnight, 1 yesterday's and 7 the midnight a week
        // before today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -nDays);

        return calendar.getTimeInMillis();
    }

    /*
     * Lookup for contact in contact book.
     */
    public static CallerInfo lookupContact(Context context, String number) {
        // Starts empty, and each later step fills fields only when its source yields data. The
        // number is set at the end whatever happened before.
        CallerInfo callerInfo = new CallerInfo();
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        PhoneNumberOfflineGeocoder geoCoder = PhoneNumberOfflineGeocoder.getInstance();
        PhoneNumberToCarrierMapper carrierMapper = PhoneNumberToCarrierMapper.getInstance();
        Phonenumber.PhoneNumber numberProto;

        // The number is URI-encoded so characters such as + and # stay inside the single path
        // segment appended to the phone lookup filter.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor contactCursor = context.getContentResolver().query(
                lookupUri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                null,
                null,
                null);

        // A null contacts cursor makes the method return null and skips the region and carrier
        // lookup as well. loadCallLog then stores no location for that call.
        if (null != contactCursor) {
            try {
                if (contactCursor.moveToFirst()) {
                    // Every matching contact row is read, and each non-null display name
                    // overwrites the previous one. With several matches, the name from the last
                    // row is kept.
                    do {
                        String contactName = contactCursor
                                .getString(contactCursor
                                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        if (null != contactName) {
                            callerInfo.setName(contactName);
                        }
                    } while (contactCursor.moveToNext());
                }
                if ((null != contactCursor)
                        && (!contactCursor.isClosed())) {

                    contactCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Parsing uses US as the default region, so a number without a leading + is read
                // in the US numbering plan. An Indian number reaches the IN branch only in
                // international form such as +91…. A parse failure throws and is caught below,
                // leaving only the contact name.
                numberProto = phoneNumberUtil.parse(number,"US");
                String regionCode = phoneNumberUtil.getRegionCodeForNumber(numberProto);
                // Only numbers whose region resolves to IN take the type-specific paths. Every
                // other region, and a null region, go straight to applyPhoneInfo.
                if(regionCode!=null && regionCode.equals("IN"))
                {
                    PhoneNumberType type = phoneNumberUtil.getNumberType(numberProto);
                    // Fixed lines take their circle and carrier directly from libphonenumber's
                    // offline geocoder and carrier mapper, with English descriptions.
                    if(type.equals(PhoneNumberType.FIXED_LINE))
                    {
                        callerInfo.setCircle(geoCoder.getDescriptionForNumber(numberProto,Locale.ENGLISH));
                        callerInfo.setCarrier(carrierMapper.getNameForNumber(numberProto,Locale.ENGLISH));
                        if(callerInfo.getCarrier()==null ||callerInfo.getCircle()==null)
                        {
                            callerInfo = applyPhoneInfo(geoCoder, carrierMapper, callerInfo, numberProto);
                        }
                    }
                    else if(type.equals(PhoneNumberType.MOBILE)||type.equals(PhoneNumberType.FIXED_LINE_OR_MOBILE))
                    {
                        try {
                            // Mobile numbers first try the carrier database, keyed by the series
                            // after +91. Any exception there, such as a number too short to cut,
                            // is swallowed so that the fallback below still runs.
                            callerInfo = lookupIndianLocation(number,callerInfo,context);
                        } catch (Exception e) {
                            // a failed circle lookup keeps the info gathered so far
                        }
                        // The fallback overwrites both fields from libphonenumber. If the database
                        // supplied only one of them, that value is replaced too.
                        if(callerInfo.getCarrier()==null || callerInfo.getCircle()==null) {
                            callerInfo = applyPhoneInfo(geoCoder, carrierMapper, callerInfo, numberProto);

                        }
                    }
                    else if(type.equals(PhoneNumberType.UNKNOWN)||type.equals(PhoneNumberType.UAN) ||type.equals(PhoneNumberType.TOLL_FREE))
                    {
                        callerInfo = applyPhoneInfo(geoCoder, carrierMapper, callerInfo, numberProto);
                    }else{
                        // Types not listed above, for example premium rate or VoIP, take the same
                        // libphonenumber path as the preceding branch.
                        callerInfo = applyPhoneInfo(geoCoder, carrierMapper, callerInfo, numberProto);
                    }
                }
                else
                {

                    callerInfo = applyPhoneInfo(geoCoder, carrierMapper, callerInfo, numberProto);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

            // The number is stored exactly as passed in, not in parsed form, and this happens even
            // when parsing failed.
            callerInfo.setNumber(number);

            return callerInfo;
        }
        return null;
    }

    /**
     * Overwrites both circle and carrier with the geocoder's description and the carrier mapper's
     * name, both in English. It returns the same CallerInfo object it received, so callers may
     * reassign or ignore the return value.
     */
    public static CallerInfo applyPhoneInfo(PhoneNumberOfflineGeocoder geoCoder, PhoneNumberToCarrierMapper carrierMapper, CallerInfo callerInfo, Phonenumber.PhoneNumber numberProto) {
        callerInfo.setCircle(geoCoder.getDescriptionForNumber(numberProto, Locale.ENGLISH));
        callerInfo.setCarrier(carrierMapper.getNameForNumber(numberProto, Locale.ENGLISH));
        return callerInfo;
    }

    /**
     * Takes the first three characters as the dialling prefix. When they are +91, the next four
     * characters form the series code passed to CarrierDatabase.getSeriesDetail, whose returned
     * CallerInfo is used. For +919812345678 the code is 9812, and a number without +91 comes back
     * unchanged. Any number shorter than three characters, or a +91 number shorter than seven,
     * throws StringIndexOutOfBoundsException, which lookupContact catches.
     */
    public static CallerInfo lookupIndianLocation(String number,CallerInfo callerInfo,Context context)
    {
        String dialPrefix = number.substring(0, 3);
        if(dialPrefix!=null )
        {
            if(dialPrefix.equals("+91"))
            {
                String circleCode = number.substring(3,7);
                callerInfo = CarrierDatabase.getInstance(context).getSeriesDetail(circleCode,callerInfo);
            }

        }
        return callerInfo;
    }

    /*
 * Grouping Logs on the basis of Name
  */

    public static HashMap<String, List<CallInfo>> groupCallsByName(List<String> listDataHeader, List<CallInfo> listCallInfo) {
        // Builds one list per non-null header by scanning every call and keeping those whose
        // location equals the header. A null location is compared as the empty string, so only an
        // empty header collects such calls. Null headers get no entry, and a repeated header
        // replaces its earlier list with an equal one. The work grows as headers times calls.
        HashMap<String,List<CallInfo>> listDataAdapter = new HashMap<String, List<CallInfo>>();
        for(int i=0;i<listDataHeader.size();i++){
            List<CallInfo> listCallinfoadapter = new ArrayList<>();
            String groupHeader = listDataHeader.get(i);

            if(groupHeader != null){

                for(int j=0;j<listCallInfo.size();j++){
                    String groupHeaderAssign = listCallInfo.get(j).getLocation() != null ?listCallInfo.get(j).getLocation() : "";
                            if(groupHeader.equals(groupHeaderAssign))
                                listCallinfoadapter.add(listCallInfo.get(j));
                }
                listDataAdapter.put(groupHeader,listCallinfoadapter);
            }
        }
        return listDataAdapter;
    }



/*
 * Grouping Logs on the  basis of Time filter
  */

    public static HashMap<String, List<CallInfo>> groupCallsByPeriod(List<String> listDataHeader, List<CallInfo> listCallInfo) {
        HashMap<String,List<CallInfo>> listDataAdapter = new HashMap<String, List<CallInfo>>();
        for(int i=0;i<listDataHeader.size();i++){
            List<CallInfo> listCallinfoadapter = new ArrayList<>();
            String groupHeader = listDataHeader.get(i);
          // Both bounds are recomputed for each header, and the end defaults to the current time.
          // A call dated later than now therefore falls into no group.
          long threshold=0l,endthreshold = System.currentTimeMillis();

            // A range is chosen by the header's position, not its text. Index 0 runs from today's
            // midnight to now, 1 from yesterday's midnight to today's, 2 from the midnight seven
            // days back to now, and 3 from thirty days back to now. Any further index keeps
            // threshold 0 and takes every call dated before now. At 15:00, a call at 09:00 today
            // lands in groups 0, 2 and 3, so one call can appear in several groups.
            switch (i) {
                case 0:
                    threshold = getStartOfDayMillis(0);
                    break; // TODAY
                case 1:
                    threshold = getStartOfDayMillis(1);
                    endthreshold = getStartOfDayMillis(0);
                    break; // YESTERDAY
                case 2:
                    threshold = getStartOfDayMillis(7);
                    break; // 7 DAYS
                case 3:
                    threshold = getStartOfDayMillis(30);
                    break; // 30 DAYS
                default:
                    break;
            }


            if(groupHeader != null){

                for(int j=0;j<listCallInfo.size();j++){

                    // Each call's date must hold a millisecond timestamp, or parseLong
                    // throws. Both bounds are exclusive, so a call exactly at a day's start is
                    // left out.
                    if(Long.parseLong(listCallInfo.get(j).getDate()) > threshold && Long.parseLong(listCallInfo.get(j).getDate()) < endthreshold )
                        listCallinfoadapter.add(listCallInfo.get(j));
                }
                listDataAdapter.put(groupHeader,listCallinfoadapter);
            }
        }
        return listDataAdapter;
    }

    /**
     * Keeps first-seen order, skips null locations, and returns an empty list for null or empty input.
     */
    public static List<String> getDistinctNames(List<CallInfo> listCallInfoInfo){
        List<String> listCallerName = new ArrayList<>();

        if(listCallInfoInfo != null && listCallInfoInfo.size() > 0){
            for(CallInfo i : listCallInfoInfo){
                String name = i.getLocation();
                // contains is a linear scan of the result list, so the cost grows with calls times
                // distinct locations.
                if(name != null && !listCallerName.contains(name)){
                    listCallerName.add(name);
                }
            }
        }
        return listCallerName;
    }

    /*
     * Sorting group headers by the number of calls in each group, largest first
     */
    public static List<String> sortHeadersByGroupSize(List<String> listDataHeader, HashMap<String, List<CallInfo>> listDataAdapter) {
        // Sorts the given list in place and returns that same list. For each position i, it swaps
        // in any later header whose group is larger, which leaves the largest remaining group at
        // i. Equal sizes never trigger a swap, yet earlier swaps can still reorder headers of
        // equal size. Every header must have a list in the map, or get(...).size() throws
        // NullPointerException.
        if (listDataHeader != null && listDataAdapter != null) {
            for (int i = 0; i < listDataHeader.size(); i++) {
                for (int j = i; j < listDataHeader.size(); j++) {
                    if (listDataAdapter.get(listDataHeader.get(i)).size() < listDataAdapter.get(listDataHeader.get(j)).size()) {
                        String temp = listDataHeader.get(i);
                        listDataHeader.set(i, listDataHeader.get(j));
                        listDataHeader.set(j, temp);
                    }
                }
            }
        }
        return listDataHeader;
    }

/*
 * Adding time filter to the list
  */

    public static List<String> getTimeFilterLabels(Context context) {

        List<String> arrayTimeFilter = new ArrayList<String>();
        // Labels keep the order of the resource array. groupCallsByPeriod assigns ranges by index,
        // so if these labels are passed there, the array must list today, yesterday, seven days
        // and thirty days in that order.
        String[] filters = context.getResources().getStringArray(R.array.array_time_wise);

        for (int i=0; i < filters.length; i++) {
            arrayTimeFilter.add(filters[i]);    //get TimeFilters
        }

        return arrayTimeFilter;
    }

    /**
     * Performs a query to the system call log to retrieve information about all
     * calls recorded by the system.
     */
    @SuppressLint("InlinedApi")
    public static List<CallInfo> loadCallLog(Context context,boolean recentOnly) {
        List<CallInfo> calls = new ArrayList<CallInfo>();

        /** Restrict to calls of the last week when requested */
        Cursor cursor = null;
        if(recentOnly) {
            Calendar cal = Calendar.getInstance();
            long endtime = cal.getTimeInMillis();
            // The window is seven days of DAY_IN_MILLIS back from now. It is a rolling window, not
            // aligned to midnight.
            long starttime = endtime - DateUtils.DAY_IN_MILLIS * 7;
            cursor = context
                    .getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI,
                            null, CallLog.Calls.DATE + ">=?", new String[]{"" + starttime},
                            CallLog.Calls.DEFAULT_SORT_ORDER);
        }
        else{
            cursor = context
                    .getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI,
                            null, null, null,
                            CallLog.Calls.DEFAULT_SORT_ORDER);
        }

        // Returns null rather than an empty list when the provider gives no cursor, so callers
        // must handle both.
        if (null == cursor) {
            return null;
        }

        // The projection is null, meaning all columns, so each column's index is looked up by name
        // once before the loop.
        int callLogIndex = cursor.getColumnIndex(CallLog.Calls._ID);
        int callNameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int numberLabelIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
        int numberTypeIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
        int callTimeIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
        int callDurationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
        int newCallIndex = cursor.getColumnIndex(CallLog.Calls.NEW);
        int callNumberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        int callTypeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);


        // moveToNext starting before the first row visits every row in the provider's default sort
        // order, and an empty log yields an empty list.
        while (cursor.moveToNext()) {
            CallInfo call = new CallInfo();
            String callLogId = cursor.getString(callLogIndex);
            String callName = cursor.getString(callNameIndex);
            String numberLabel = cursor.getString(numberLabelIndex);
            String numberType = cursor.getString(numberTypeIndex);
            String callTime = cursor.getString(callTimeIndex);
            String callDuration = cursor.getString(callDurationIndex);
            String isNew = cursor.getString(newCallIndex);
            String callNumber = cursor.getString(callNumberIndex);
            String callType = cursor.getString(callTypeIndex);

            call.setNumberLabel(numberLabel);
            call.setNumberType(numberType);
            call.setDate(callTime);
            call.setDuration(callDuration);
            call.setNew(isNew);
            // A stored number gets a country code from ContactHelper.addCountryCode, while a null
            // number stays null.
            call.setNumber(callNumber == null ? null : ContactHelper.addCountryCode(callNumber, context));
            call.setCallType(callType);
            call.setCallLogId(callLogId);
            // A null, empty or whitespace-only cached name is replaced by the localized unknown
            // label.
            call.setDisplayName(callName != null ? (!callName.trim().isEmpty() ? callName: context.getString(R.string.unKnown)) : context.getString(R.string.unKnown));
            // Runs once per call-log row on the calling thread, and each run is a contacts query
            // plus a libphonenumber parse. Long logs multiply that cost. The number, already
            // prefixed, goes through addCountryCode again here.
            CallerInfo callerInfo = lookupContact(context, ContactHelper.addCountryCode(call.getNumber(),context));
            // No contacts cursor gives no caller info, and the call is kept without a location.
            call.setLocation(callerInfo == null ? null : callerInfo.getCircle());
            calls.add(call);

        }// end while
        cursor.close();
        return calls;
    }

    /**
     * Performs a query to the system call log to retrieve information about all
     * calls recorded by the system (without the caller location lookup).
     */
    @SuppressLint("InlinedApi")
    public static List<CallInfo> loadCallLogBasic(Context context, boolean recentOnly) {
        // Uses the same query and field mapping as loadCallLog but skips the per-row contact and
        // region lookup, so setLocation is never called.
        List<CallInfo> calls = new ArrayList<CallInfo>();

        /** Restrict to calls of the last week when requested */
        Cursor cursor = null;
        if(recentOnly) {
            Calendar cal = Calendar.getInstance();
            long endtime = cal.getTimeInMillis();
            long starttime = endtime - DateUtils.DAY_IN_MILLIS * 7;
            cursor = context
                    .getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI,
                            null, CallLog.Calls.DATE + ">=?", new String[]{"" + starttime},
                            CallLog.Calls.DEFAULT_SORT_ORDER);
        }
        else{
            cursor = context
                    .getContentResolver()
                    .query(CallLog.Calls.CONTENT_URI,
                            null, null, null,
                            CallLog.Calls.DEFAULT_SORT_ORDER);
        }

        // Like loadCallLog, returns null instead of an empty list when the query yields no cursor.
        if (null == cursor) {
            return null;
        }

        int callLogIndex = cursor.getColumnIndex(CallLog.Calls._ID);
        int callNameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int numberLabelIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_LABEL);
        int numberTypeIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE);
        int callTimeIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
        int callDurationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
        int newCallIndex = cursor.getColumnIndex(CallLog.Calls.NEW);
        int callNumberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        int callTypeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);


        while (cursor.moveToNext()) {
            CallInfo call = new CallInfo();
            String callLogId = cursor.getString(callLogIndex);
            String callName = cursor.getString(callNameIndex);
            String numberLabel = cursor.getString(numberLabelIndex);
            String numberType = cursor.getString(numberTypeIndex);
            String callTime = cursor.getString(callTimeIndex);
            String callDuration = cursor.getString(callDurationIndex);
            String isNew = cursor.getString(newCallIndex);
            String callNumber = cursor.getString(callNumberIndex);
            String callType = cursor.getString(callTypeIndex);

            call.setNumberLabel(numberLabel);
            call.setNumberType(numberType);
            call.setDate(callTime);
            call.setDuration(callDuration);
            call.setNew(isNew);
            call.setNumber(callNumber == null ? null : ContactHelper.addCountryCode(callNumber, context));
            call.setCallType(callType);
            call.setCallLogId(callLogId);
            call.setDisplayName(callName != null ? (!callName.trim().isEmpty() ? callName: context.getString(R.string.unKnown)) : context.getString(R.string.unKnown));
            calls.add(call);

        }// end while
        cursor.close();
        return calls;
    }
}
