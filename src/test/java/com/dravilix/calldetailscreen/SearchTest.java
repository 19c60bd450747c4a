/*
 * Robolectric tests for the number search screens: searching a number under a chosen country code,
 * choosing the starting country from the SIM, filtering ISD codes, the contact list with its
 * lookup per row and the caller dialog, and the formatter that picks a country code from the time
 * zone. The helpers read TextViews by id and drive SearchActivity through its spinner, input field
 * and search button. Contacts are seeded through PhoneData, and lookup results such as carrier and
 * region are asserted as the app reports them for those numbers. One test changes the JVM default
 * time zone, so the zone is captured and restored around every test.
 */
package com.dravilix.calldetailscreen;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravilix.calldetailscreen.contactdialog.CallerInfoDialog;
import com.dravilix.calldetailscreen.contactdialog.ContactInfo;
import com.dravilix.calldetailscreen.searchphone.ContactActivity;
import com.dravilix.calldetailscreen.searchphone.lookup.PhoneNumberFormatter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {
    /**
     * JUnit creates a new instance for each test, so this field captures the zone in force before
     * the test body calls setDefault, and restoreZone puts it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Activities are searched through their window's decor view, so one helper serves activities,
     * list rows and dialogs alike.
     */
    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static SearchActivity search(String country, String number) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinnerCountryCode);
        // The entry is selected by its label, such as "India (+91)", through the ArrayAdapter's
        // getPosition. The cast expects the spinner's adapter to hold strings.
        spinner.setSelection(((android.widget.ArrayAdapter<String>) spinner.getAdapter()).getPosition(country));
        // Changing the country clears the input field, as the first test shows. Running idle()
        // before typing lets that selection callback fire first, so it cannot wipe the number.
        idle();
        ((EditText) activity.findViewById(R.id.editTextInputNumber)).setText(number);
        // Focus is placed on the input field before the click, matching the state the screen would
        // be in after a user typed there.
        shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.editTextInputNumber));
        activity.findViewById(R.id.buttonSearchNumberDetail).performClick();
        return activity;
    }

    @Test
    public void numberSearchShowsNameNumberCarrierAndLocationForTheChosenCountry() {
        // The contact is stored with the full international number. Searching 9876543210 under +91
        // gives +919876543210, which matches Asha and is expected to resolve to Airtel in Punjab.
        PhoneData.addContact("Asha", "+919876543210");
        SearchActivity activity = search("India (+91)", "9876543210");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDetail).getVisibility());
        assertEquals("Asha", text(activity, R.id.textViewName));
        assertEquals("+919876543210", text(activity, R.id.textViewNumber));
        assertEquals("Airtel", text(activity, R.id.textViewProvider));
        assertEquals("Punjab", text(activity, R.id.textViewLocation));

        ((Spinner) activity.findViewById(R.id.spinnerCountryCode)).setSelection(0);
        idle();
        assertEquals("", text(activity, R.id.editTextInputNumber));
    }

    @Test
    public void theCountryComesFromTheSimElseTheUnitedStates() {
        // With nothing changed, the spinner is expected to start on India (+91), taken from the
        // telephony country. Once both the SIM and network ISO codes are blank, it falls back to
        // United States (+1).
        SearchActivity india = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("India (+91)", ((Spinner) india.findViewById(R.id.spinnerCountryCode)).getSelectedItem());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("");
        SearchActivity none = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals("United States (+1)", ((Spinner) none.findViewById(R.id.spinnerCountryCode)).getSelectedItem());
    }

    @Test
    public void anEmptyNumberAsksForAValidOneAndATooShortOneShowsNothing() {
        // An empty input raises the toast asking for a valid number and leaves the number field
        // blank.
        SearchActivity empty = search("India (+91)", "");
        assertEquals(app.getString(R.string.enter_the_valid_number), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(empty, R.id.textViewNumber));

        // "+1" and the number make 9 characters, under the 10 the search needs
        SearchActivity tooShort = search("United States (+1)", "2025550");
        assertEquals(View.GONE, tooShort.findViewById(R.id.layoutDetail).getVisibility());
        // "+1" followed by "20255501" is exactly ten characters, the minimum, so the detail layout
        // shows even though the number is not a complete US number.
        SearchActivity longEnough = search("United States (+1)", "20255501");
        assertEquals(View.VISIBLE, longEnough.findViewById(R.id.layoutDetail).getVisibility());
    }

    @Test
    public void isdSearchListsEveryCountryAndFiltersAsYouType() {
        SearchISDActivity activity = Robolectric.buildActivity(SearchISDActivity.class).setup().get();
        ListAdapter list = ((ListView) activity.findViewById(R.id.listView)).getAdapter();
        // Before any filtering, the adapter holds the whole country list, more than 200 entries.
        assertTrue(list.getCount() > 200);

        ((EditText) activity.findViewById(R.id.editText)).setText("ind");
        // Filter results are published through the main looper, so idle() must run before the same
        // adapter is read again. "ind" keeps India and Indonesia and drops the United States.
        idle();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) shown.add(list.getItem(i));
        assertTrue(shown.contains("India (+91)"));
        assertTrue(shown.contains("Indonesia (+62)"));
        assertFalse(shown.contains("United States (+1)"));
    }

    @Test
    public void contactSearchLooksUpEachContactFiltersByPrefixAndOpensTheCallerDialog() {
        PhoneData.addContact("Asha", "+919876543210");
        PhoneData.addContact("Ashok", "+911123456789");
        PhoneData.addContact("Ravi", "+919810012345");
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.listview_contact);
        // All three contacts are listed before any query is entered.
        assertEquals(3, list.getAdapter().getCount());
        // Building row 0 starts that contact's lookup; idle() lets it finish, so the row shows
        // Asha with her looked-up region.
        View row = list.getAdapter().getView(0, null, list);
        idle();
        assertEquals("Asha", text(row, R.id.nameTV));
        assertEquals("Punjab", text(row, R.id.locationTV));

        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("ash", false);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ashok", ((ContactInfo) list.getAdapter().getItem(1)).getDisplayName());

        // The row was bound to Asha before filtering, so clicking it opens a dialog whose region
        // and network come from Asha's lookup.
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Punjab", text(dialog.findViewById(android.R.id.content), R.id.service_regionTV));
        assertEquals("Airtel", text(dialog.findViewById(android.R.id.content), R.id.networkInfoTV));
    }

    @Test
    public void theCallerDialogShowsOnlyWhenALookupFilledAField() {
        // Constructing the dialog is enough to show it, but only when the lookup filled a field. A
        // bare "+1" fills none, so nothing appears; a full US number fills at least one, so the
        // dialog shows.
        new CallerInfoDialog(app, "+1", null, "center", 0);
        assertNull(ShadowDialog.getLatestDialog());
        new CallerInfoDialog(app, "+12025550123", null, "top", 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCountryCodeFollowsTheTimeZone() {
        // The default zone supplies the code for numbers that lack one: Asia/Karachi gives +92 and
        // Africa/Cairo gives +20. A number that already starts with + is returned unchanged.
        // Europe/Paris gives +1, not France's +33.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Karachi"));
        assertEquals("+924235123456", PhoneNumberFormatter.withCountryCode("4235123456", app));
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
        assertEquals("+20223456789", PhoneNumberFormatter.withCountryCode("223456789", app));
        assertEquals("+919876543210", PhoneNumberFormatter.withCountryCode("+919876543210", app));
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        assertEquals("+12025550123", PhoneNumberFormatter.withCountryCode("2025550123", app));
    }

    @Test
    public void theContactSearchPhotoThreadEndsWithItsScreen() throws InterruptedException {
        // Threads that already exist are recorded first, so only the threads this screen started
        // are checked after destroy().
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildActivity(ContactActivity.class).setup().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The loader thread is matched by the end of its class name. If no such thread
            // appears, the loop checks nothing. join waits up to five seconds before the test
            // asserts that the thread is dead.
            if (!before.contains(thread) && thread.getClass().getName().endsWith("ContactImageLoader$LooperThread")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void aReusedContactRowShowsOnlyItsOwnNameLocationAndCaller() {
        PhoneData.addContact("Asha", "+919876543210");
        PhoneData.addContact("Ashok", "+911123456789");
        PhoneData.addContact(null, "+919810012345");
        List<Runnable> lookups = new ArrayList<>();
        // Every AsyncTask is added to this list instead of being run, so the test decides when
        // each lookup completes and in what order.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Startup lookups are completed, then the list is cleared, so it holds only tasks queued
        // by the getView calls that follow.
        runNewestFirst(lookups);
        lookups.clear();
        ListView list = activity.findViewById(R.id.listview_contact);
        View row = list.getAdapter().getView(2, null, list);
        runNewestFirst(lookups);
        // The same row view is passed back as convertView, so one view is rebound through several
        // positions. Any lookup started here waits in lookups.
        list.getAdapter().getView(2, row, list);

        // the nameless contact's number is still being looked up: its row shows no name and a
        // tap opens no other contact's details
        list.getAdapter().getView(0, row, list);
        assertEquals("", text(row, R.id.nameTV));
        // The number of dialogs shown is recorded before the tap; an equal count afterwards proves
        // the tap opened nothing.
        int dialogs = ShadowDialog.getShownDialogs().size();
        row.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // The row is rebound to position 1 before the pending lookups run. Running them newest
        // first makes the older lookups, from earlier bindings, finish last. The row must still
        // end up with position 1's region, Punjab, so late results must not overwrite it.
        list.getAdapter().getView(1, row, list);
        runNewestFirst(lookups);
        assertEquals("Punjab", text(row, R.id.locationTV));
    }

    /**
     * Tasks are taken from the end of the list back to the start, so the most recent finishes
     * first. Tasks queued while these run are appended past the current index and stay pending.
     * idle() then lets the posted results reach the views.
     */
    private static void runNewestFirst(List<Runnable> tasks) {
        for (int i = tasks.size() - 1; i >= 0; i--) tasks.remove(i).run();
        idle();
    }
}
