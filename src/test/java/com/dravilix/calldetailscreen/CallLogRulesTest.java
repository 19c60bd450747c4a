/*
 * Checks the call-log rules without any screen. It covers which time periods and location headers
 * a call falls into and how a number's circle is found. It also covers how numbers are cleaned and
 * given the SIM country code, and that loading survives a contacts provider with no lookup cursor.
 * Calls are built directly with only a date and a location set.
 */
package com.dravilix.calldetailscreen;

import com.dravilix.calldetailscreen.searchphone.lookup.CallerInfoLookup;
import com.dravilix.calldetailscreen.util.CallerInfo;
import com.dravilix.calldetailscreen.util.CallerLookup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CallLogRulesTest extends AppTest {

    /**
     * The date is stored as the decimal string of epoch milliseconds; every other field stays
     * unset.
     */
    private static CallInfo call(long date, String location) {
        CallInfo call = new CallInfo();
        call.setDate(String.valueOf(date));
        call.setLocation(location);
        return call;
    }

    @Test
    public void periodsSplitAtMidnightAndCountBackSevenAndThirtyDays() {
        // The test reads getStartOfDayMillis(n) as the midnight n days back. A call 1 s after
        // today's midnight is Today, and one 1 s before it is Yesterday. The day-10 call is within
        // 30 days but not 7, and the day-40 call is in no group.
        long midnight = CallHelper.getStartOfDayMillis(0);
        CallInfo justAfterMidnight = call(midnight + 1000, null);
        CallInfo lastEveningCall = call(midnight - 1000, null);
        CallInfo tenDaysAgo = call(CallHelper.getStartOfDayMillis(10), null);
        CallInfo fortyDaysAgo = call(CallHelper.getStartOfDayMillis(40), null);
        List<String> labels = CallHelper.getTimeFilterLabels(app);

        HashMap<String, List<CallInfo>> groups = CallHelper.groupCallsByPeriod(labels,
                Arrays.asList(justAfterMidnight, lastEveningCall, tenDaysAgo, fortyDaysAgo));

        assertEquals(Arrays.asList(justAfterMidnight), groups.get("Today"));
        assertEquals(Arrays.asList(lastEveningCall), groups.get("Yesterday"));
        // Periods overlap: the Today and Yesterday calls are also in Last 7 days and Last 30 days,
        // and each group keeps the input order.
        assertEquals(Arrays.asList(justAfterMidnight, lastEveningCall), groups.get("Last 7 days"));
        assertEquals(Arrays.asList(justAfterMidnight, lastEveningCall, tenDaysAgo), groups.get("Last 30 days"));
    }

    @Test
    public void locationHeadersAreDistinctAndSortedByTheirNumberOfCalls() {
        List<CallInfo> calls = Arrays.asList(call(1, "Delhi"), call(2, "Punjab"), call(3, null),
                call(4, "Punjab"), call(5, "Mumbai"), call(6, "Punjab"), call(7, "Mumbai"));
        // Names keep the order they are first seen in and skip the null location, so seven calls
        // give three headers.
        List<String> headers = CallHelper.getDistinctNames(calls);
        assertEquals(Arrays.asList("Delhi", "Punjab", "Mumbai"), headers);

        HashMap<String, List<CallInfo>> groups = CallHelper.groupCallsByName(headers, calls);
        // Sorted by calls per header: Punjab 3, Mumbai 2, Delhi 1. A copy is passed, so the
        // headers list checked above is left untouched.
        assertEquals(Arrays.asList("Punjab", "Mumbai", "Delhi"), CallHelper.sortHeadersByGroupSize(new ArrayList<>(headers), groups));
        // A null call list gives an empty list, not null.
        assertEquals(new ArrayList<String>(), CallHelper.getDistinctNames(null));
    }

    @Test
    public void callerLocationComesFromTheCarrierDatabaseOrTheGeocoder() {
        // A mobile series resolves to both a circle and a carrier name from the carrier database.
        CallerInfo series = CallerLookup.lookupCallerByNumber("+919876543210", app);
        assertEquals("Punjab", series.getCircle());
        assertEquals("Airtel", series.getCarrier());

        // a series the database lacks is marked unknown there; the number search falls back to
        // the geocoder for it
        assertEquals("Unknown", CallerLookup.lookupCallerByNumber("+919999912345", app).getCircle());
        assertEquals("India", CallerInfoLookup.lookupByNumber("+919999912345", app).getCircle());

        // The fixed-line number resolves to the same city through both lookups.
        assertEquals("New Delhi", CallerLookup.lookupCallerByNumber("+911123456789", app).getCircle());
        assertEquals("New Delhi", CallerInfoLookup.lookupByNumber("+911123456789", app).getCircle());

        // Pakistani fixed lines try four, three and then two digits of the area code
        assertEquals("Lahore", CallerInfoLookup.lookupByNumber("+924235123456", app).getCircle());
    }

    @Test
    public void numbersAreCleanedAndGetTheSimCountryCode() {
        // The expected strings fix the exact cleaning output, trailing spaces included.
        assertEquals("55512 ", ContactHelper.cleanPhoneNumber("555.12 (home)"));
        assertEquals("North  ", ContactHelper.cleanPhoneNumber("North Telecom Circle"));
        assertNull(ContactHelper.cleanPhoneNumber(null));

        // A number without a plus gets the +91 of the India SIM set up in AppTest; a number that
        // already starts with + stays as it is.
        assertEquals("+919876543210", ContactHelper.addCountryCode("9876543210", app));
        assertEquals("+12025550123", ContactHelper.addCountryCode("+12025550123", app));
    }

    @Test
    public void theCallLogLoadsWhenTheContactsGiveNoLookupCursor() {
        PhoneData.addCall("9876543210", "Asha", System.currentTimeMillis() - 60_000, android.provider.CallLog.Calls.INCOMING_TYPE);
        // Registers NoLookup under the contacts authority in place of the PhoneData instance from
        // setUp.
        org.robolectric.Robolectric.buildContentProvider(NoLookup.class).create("com.android.contacts");
        List<CallInfo> calls = CallHelper.loadCallLog(app, true);
        // No contact exists, so the name can only come from the call row's own name column.
        assertEquals("Asha", calls.get(0).getDisplayName());
    }

    /** Contacts whose phone lookup gives no cursor. */
    public static class NoLookup extends PhoneData {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only paths starting with phone_lookup return null; every other query reaches the
            // PhoneData tables.
            return uri.getPath().startsWith("/phone_lookup") ? null : super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }
}
