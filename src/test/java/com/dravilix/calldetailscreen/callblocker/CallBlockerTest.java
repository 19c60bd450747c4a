/*
 * Robolectric tests for the call blocker: the block list and its selection mode, adding entries by
 * typing a number, picking a contact or picking a call, the block confirmation screen, the log of
 * blocked calls, and the matching rules in BlockerDatabase. blockList reads the stored rows back
 * from BlockerDatabase as value/criterion strings, so each test checks what was saved as well as
 * what the screen shows. Started intents are taken one at a time from the activity's shadow, each
 * checked right after the action that fires it.
 */
package com.dravilix.calldetailscreen.callblocker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravilix.calldetailscreen.AppTest;
import com.dravilix.calldetailscreen.PhoneData;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.callblocker.calllog.CallLogEntry;
import com.dravilix.calldetailscreen.callblocker.ui.AddContactActivity;
import com.dravilix.calldetailscreen.callblocker.ui.BlackListActivity;
import com.dravilix.calldetailscreen.callblocker.ui.BlockConfirmationActivity;
import com.dravilix.calldetailscreen.callblocker.ui.BlockedListActivity;
import com.dravilix.calldetailscreen.callblocker.ui.ListContactActivity;
import com.dravilix.calldetailscreen.callblocker.ui.PickCallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallBlockerTest extends AppTest {

    /**
     * Each stored row becomes "column 2/column 7", for example "140/Starts With" or "Asha/null".
     * The count check skips an empty cursor. getString is called before the first moveToNext, so
     * queryContacts must return a cursor already on its first row.
     */
    private List<String> blockList() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = new BlockerDatabase(app).queryContacts()) {
            if (cursor.getCount() > 0) do names.add(cursor.getString(2) + "/" + cursor.getString(7)); while (cursor.moveToNext());
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void blockListSelectsRowsToCallMessageOrDeleteThem() {
        BlockerDatabase db = new BlockerDatabase(app);
        // Rows are written straight to the database, so the screen is tested against stored data
        // without going through the add screen.
        db.insertContact("", "+919876543210", "", "", "", "0", "Exactly Same");
        db.insertContact("", "+12025550123", "", "", "", "0", "Exactly Same");
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("+919876543210", text(row, android.R.id.text1));

        // With no row selected, calling is refused with a toast and no intent is started.
        activity.callContact(null);
        assertEquals(app.getString(R.string.unable_to_call), ShadowToast.getTextOfLatestToast());

        // A long press on row 0 selects it: the delete button appears, the add button hides, and
        // call and message then act on the selected number.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteContact).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.addContacts).getVisibility());
        activity.callContact(null);
        Intent call = started(activity);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses a tel: URI and the message an sms: URI, both built from the stored number
        // exactly as saved.
        assertEquals("tel:+919876543210", call.getDataString());
        activity.messageContact(null);
        Intent message = started(activity);
        assertEquals(Intent.ACTION_SENDTO, message.getAction());
        assertEquals("sms:+919876543210", message.getDataString());

        // In selection mode, back only leaves selection and brings the add button back; the
        // activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addContacts).getVisibility());

        // Deleting selected row 1 removes the US number from both the adapter and the database.
        // Selection then ends, so the next back finishes the screen.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        activity.deleteContact(null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(List.of("+919876543210/Exactly Same"), blockList());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addContactStoresTheTypedNumberWithItsMatchCriterionAndNothingWhenEmpty() {
        AddContactActivity empty = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        // With an empty number field, doneContact stores nothing.
        empty.doneContact(null);
        assertTrue(blockList().isEmpty());

        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editTextPhoneNumber)).setText("140");
        ((Spinner) activity.findViewById(R.id.spinner_match)).setSelection(1);
        activity.doneContact(null);
        assertEquals(List.of("140/Starts With"), blockList());
        assertTrue(new BlockerDatabase(app).isNumberBlocked("+911401234567"));

        Intent block = new Intent("com.dravilix.call.blocker.ACTION_BLOCK_CONTACT").putExtra("number", "+12025550123");
        // Resolving through the package manager checks the manifest filter that routes this action
        // to AddContactActivity. The number extra is then saved with Exactly Same.
        assertEquals(AddContactActivity.class.getName(), app.getPackageManager().resolveActivity(block, 0).activityInfo.name);
        Robolectric.buildActivity(AddContactActivity.class, block).setup().get().doneContact(null);
        assertEquals(List.of("140/Starts With", "+12025550123/Exactly Same"), blockList());
    }

    @Test
    public void pickedContactsAndCallsAreStored() {
        PhoneData.addContact("Asha", "+919876543210");
        // Three incoming calls are dated now, one minute ago and two minutes ago, so the picker
        // lists them in a fixed order with Dan's call first.
        PhoneData.addCall("+12025550123", "Dan", System.currentTimeMillis(), CallLog.Calls.INCOMING_TYPE);
        PhoneData.addCall("+15551230001", null, System.currentTimeMillis() - 60_000, CallLog.Calls.INCOMING_TYPE);
        PhoneData.addCall("+15551230002", null, System.currentTimeMillis() - 120_000, CallLog.Calls.INCOMING_TYPE);
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();

        // The pick button starts ListContactActivity. The test builds it from that same intent,
        // taps its only row, and hands the result back to the add screen as the system would.
        activity.findViewById(R.id.addContactButtonPickContact).performClick();
        Intent pickContact = started(activity);
        assertEquals(ListContactActivity.class.getName(), pickContact.getComponent().getClassName());
        ListContactActivity contacts = Robolectric.buildActivity(ListContactActivity.class, pickContact).setup().get();
        idle();
        ListView contactList = contacts.findViewById(android.R.id.list);
        assertEquals(1, contactList.getAdapter().getCount());
        contactList.performItemClick(null, 0, 0);
        shadowOf(activity).receiveResult(pickContact, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        // A picked contact is stored by name, with no criterion.
        assertEquals(List.of("Asha/null"), blockList());

        // A fresh add screen is built for each pick. Positions 0 to 2 choose the three calls from
        // newest to oldest.
        for (int position = 0; position < 3; position++) {
            AddContactActivity again = Robolectric.buildActivity(AddContactActivity.class).setup().get();
            again.findViewById(R.id.addContactButtonPickCall).performClick();
            Intent pickCall = started(again);
            assertEquals(PickCallActivity.class.getName(), pickCall.getComponent().getClassName());
            PickCallActivity calls = Robolectric.buildActivity(PickCallActivity.class, pickCall).setup().get();
            idle();
            ListView callList = calls.findViewById(R.id.ContactListView);
            callList.performItemClick(callList.getAdapter().getView(position, null, callList), position, 0);
            shadowOf(again).receiveResult(pickCall, Activity.RESULT_OK, shadowOf(calls).getResultIntent());
        }
        // A named call is stored like a contact, by name with no criterion. Unnamed calls keep
        // their number with Exactly Same, which then blocks that number.
        assertEquals(List.of("Asha/null", "Dan/null", "+15551230001/Exactly Same", "+15551230002/Exactly Same"), blockList());
        assertTrue(new BlockerDatabase(app).isNumberBlocked("+15551230002"));
    }

    @Test
    public void blockConfirmationNamesTheCallerAndYesStoresIt() {
        // The extras carry number, name and location. With the name Unknown, the message names the
        // number.
        Intent unknown = new Intent(app, BlockConfirmationActivity.class)
                .putExtra("phoneNumber", "+12025550123").putExtra("name", "Unknown").putExtra("location", "Washington D.C.");
        BlockConfirmationActivity no = Robolectric.buildActivity(BlockConfirmationActivity.class, unknown).setup().get();
        assertEquals("Are you sure you want to block +12025550123 ?",
                text(no.getWindow().getDecorView(), R.id.textview_block_confirmation_msg));
        // No stores nothing and opens the block list.
        no.onClickNo(null);
        assertEquals(BlackListActivity.class.getName(), started(no).getComponent().getClassName());
        assertTrue(blockList().isEmpty());
        // Yes with the name Unknown stores the number with Exactly Same. A second number is added
        // to show that entries build up and do not replace each other.
        Robolectric.buildActivity(BlockConfirmationActivity.class, unknown).setup().get().onClickYes(null);
        Robolectric.buildActivity(BlockConfirmationActivity.class, new Intent(unknown).putExtra("phoneNumber", "+15551230001")).setup().get().onClickYes(null);
        assertEquals(List.of("+12025550123/Exactly Same", "+15551230001/Exactly Same"), blockList());

        // With a real name, the entry is stored as Dan with no criterion, like a picked contact,
        // and the block list opens.
        Intent named = new Intent(unknown).putExtra("name", "Dan");
        BlockConfirmationActivity yes = Robolectric.buildActivity(BlockConfirmationActivity.class, named).setup().get();
        yes.onClickYes(null);
        assertEquals(BlackListActivity.class.getName(), started(yes).getComponent().getClassName());
        assertEquals(List.of("+12025550123/Exactly Same", "+15551230001/Exactly Same", "Dan/null"), blockList());
    }

    @Test
    public void blockedCallLogListsEachBlockedCallAndOpensTheBlockList() {
        long date = System.currentTimeMillis() - 120_000;
        // The blocked call goes straight into the database. The expected date text uses the same
        // DateUtils call, so it matches whatever wording the locale gives it.
        new BlockerDatabase(app).insertCallLog(new CallLogEntry("+12025550123", "Dan", date, 0L, true, 1, "0"));
        BlockedListActivity activity = Robolectric.buildActivity(BlockedListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dan", text(row, R.id.ContactName));
        assertEquals("+12025550123", text(row, R.id.ContactInformation));
        assertEquals(android.text.format.DateUtils.getRelativeTimeSpanString(date).toString(), text(row, R.id.ContactLastDialed));
        assertEquals("(0)", text(row, R.id.ContactCallCount));
        // The row's block button opens the block list.
        row.findViewById(R.id.ButtonBlockContact).performClick();
        assertEquals(BlackListActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void numbersMatchTheRuleOfTheirCriterion() {
        BlockerDatabase db = new BlockerDatabase(app);
        // An empty database blocks nothing.
        assertFalse(db.isNumberBlocked("+919876543210"));
        db.insertContact("", "9876543210", "", "", "", "0", "Exactly Same");
        db.insertContact("", "98", "", "", "", "0", "Starts With");
        db.insertContact("", "4321", "", "", "", "0", "Ends With");
        db.insertContact("", "5550", "", "", "", "0", "Includes");
        // Each check hits exactly one rule: 9876543210 exactly after +91, 98 at the start after
        // +91, 4321 at the end, and 5550 inside +12025550123.
        assertTrue(db.isNumberBlocked("+919876543210"));
        assertTrue(db.isNumberBlocked("+919812000000"));
        assertTrue(db.isNumberBlocked("+10000004321"));
        assertTrue(db.isNumberBlocked("+12025550123"));
        // +12026660123 meets no rule, and null returns false without an exception.
        assertFalse(db.isNumberBlocked("+12026660123"));
        assertFalse(db.isNumberBlocked(null));

        // Adding the same value with the same criterion a second time returns false.
        assertFalse(db.insertContact("", "98", "", "", "", "0", "Starts With"));
    }
}
