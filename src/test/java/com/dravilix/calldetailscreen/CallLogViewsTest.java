/*
 * Drives the call-log screens on top of the fake providers: the time-grouped list, the
 * location-grouped list, the flat call log with its row actions, and the empty state. Each test
 * adds calls, builds an activity and calls idle(), so the background load delivers before rows are
 * built through the adapter. Rows are built again with idle() so their per-row lookups land in
 * them. One test queues lookups and runs them in reverse, to check that a reused row keeps its
 * latest bind.
 */
package com.dravilix.calldetailscreen;

import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.calldetailscreen.callblocker.ui.BlackListActivity;
import com.dravilix.calldetailscreen.callblocker.ui.BlockConfirmationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CallLogViewsTest extends AppTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    /**
     * Builds a new child row with nothing to recycle and a throwaway parent.
     */
    private static View child(ExpandableListAdapter adapter, int group, int child) {
        return adapter.getChildView(group, child, false, null, new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void callsByTimeFallIntoTheFourPeriodsWithNameNumberTypeAndLocation() {
        long now = System.currentTimeMillis();
        // Halfway between today's midnight and now, so the call is today whatever time the test
        // runs.
        PhoneData.addCall("9876543210", "Asha", (now + CallHelper.getStartOfDayMillis(0)) / 2, CallLog.Calls.INCOMING_TYPE);
        // Half an hour after yesterday's midnight, which the row later shows as 12 : 30 AM.
        PhoneData.addCall("+12025550123", null, CallHelper.getStartOfDayMillis(1) + HOUR / 2, CallLog.Calls.OUTGOING_TYPE);
        // Ten days back, so it falls only in Last 30 days.
        PhoneData.addCall("9810012345", "Ravi", now - 10 * 24 * HOUR, CallLog.Calls.MISSED_TYPE);

        TimeListActivity activity = Robolectric.buildActivity(TimeListActivity.class).setup().get();
        idle();
        ExpandableListAdapter adapter = activity.listView.getExpandableListAdapter();

        assertEquals(Arrays.asList("Today", "Yesterday", "Last 7 days", "Last 30 days"),
                Arrays.asList(adapter.getGroup(0), adapter.getGroup(1), adapter.getGroup(2), adapter.getGroup(3)));
        // Today 1, Yesterday 1, Last 7 days 2 (today's and yesterday's calls) and Last 30 days 3
        // (all of them).
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals(2, adapter.getChildrenCount(2));
        assertEquals(3, adapter.getChildrenCount(3));

        View today = child(adapter, 0, 0);
        // Runs the row's queued lookups so their results reach the views read below.
        idle();
        assertEquals("Asha", text(today, R.id.ContactName));
        // The number stored without a prefix comes back with +91 from the India SIM.
        assertEquals("+919876543210", text(today, R.id.ContactNumber));
        assertEquals("Punjab", text(today, R.id.contactLocation));
        // a caller without a contact photo keeps its row once the photo lookup is done
        assertEquals("Asha", ((CallInfo) adapter.getChild(0, 0)).getDisplayName());
        assertEquals(R.drawable.ic_incomingcall, shadowOf(((android.widget.ImageView) today.findViewById(R.id.imageview_calltype)).getDrawable()).getCreatedFromResId());

        View yesterday = child(adapter, 1, 0);
        idle();
        // Without a contact name the row shows Unknown, but the location still resolves from the
        // number.
        assertEquals("Unknown", text(yesterday, R.id.ContactName));
        assertEquals("Washington D.C.", text(yesterday, R.id.contactLocation));
        assertEquals("12 : 30 AM", text(yesterday, R.id.textview_calltime));
        assertEquals(R.drawable.ic_outgoingcall, shadowOf(((android.widget.ImageView) yesterday.findViewById(R.id.imageview_calltype)).getDrawable()).getCreatedFromResId());

        // a row reused before its lookup ends shows its new call's location, whichever lookup ends last
        List<Runnable> lookups = new ArrayList<>();
        // From here, lookups are collected instead of run, so the test decides their order.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        View reused = child(adapter, 1, 0);
        // The yesterday row is rebound to today's call before either of its lookups has run.
        adapter.getChildView(0, 0, false, reused, new FrameLayout(app));
        // Reversing the list makes the stale lookup from the first bind finish last, the order in
        // which it could overwrite the newer result.
        Collections.reverse(lookups);
        lookups.forEach(Runnable::run);
        idle();
        assertEquals("Punjab", text(reused, R.id.contactLocation));
    }

    @Test
    public void aLoadEndingAfterItsScreenClosedIsDroppedWithItsDialog() {
        PhoneData.addCall("9876543210", "Asha", System.currentTimeMillis() - HOUR, CallLog.Calls.INCOMING_TYPE);
        ActivityController<ContactListActivity> screen = Robolectric.buildActivity(ContactListActivity.class).create();
        // Destroyed before idle(), so the load's result arrives after the screen has gone.
        screen.destroy();
        idle();
        // The load's dialog is not left showing, and the list never receives an adapter.
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, screen.get().expandableListView.getExpandableListAdapter());
    }

    @Test
    public void anEmptyCallLogShowsTheNoCallLogText() {
        // No calls are added, so the load comes back empty.
        TimeListActivity activity = Robolectric.buildActivity(TimeListActivity.class).setup().get();
        idle();
        assertEquals(View.GONE, activity.listView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textview_no_call_log).getVisibility());
    }

    @Test
    public void callsByLocationFormOneGroupPerLocationLargestFirst() {
        long now = System.currentTimeMillis();
        // Three calls that resolve to two locations, two in one and one in the other.
        PhoneData.addCall("9810012345", "Ravi", now - HOUR, CallLog.Calls.INCOMING_TYPE);
        PhoneData.addCall("9876543210", "Asha", now - 2 * HOUR, CallLog.Calls.INCOMING_TYPE);
        PhoneData.addCall("9876000000", "Mohan", now - 3 * HOUR, CallLog.Calls.MISSED_TYPE);

        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        idle();
        ExpandableListAdapter adapter = activity.expandableListView.getExpandableListAdapter();

        assertEquals(2, adapter.getGroupCount());
        // The larger group comes first.
        assertEquals("Punjab", adapter.getGroup(0));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Delhi", adapter.getGroup(1));
        TextView header = (TextView) adapter.getGroupView(1, false, null, new FrameLayout(app)).findViewById(R.id.lblListHeader);
        assertEquals("Delhi", header.getText().toString());
        // In the location-grouped list, child rows hide their location text.
        assertEquals(View.GONE, child(adapter, 1, 0).findViewById(R.id.contactLocation).getVisibility());
    }

    @Test
    public void afterCallLogRowsCallBackAndOpenRecordingsAndBlockConfirmation() {
        PhoneData.addCall("9876543210", "Asha", System.currentTimeMillis() - 60_000, CallLog.Calls.MISSED_TYPE);
        // This call's number shows as empty text in its row, as asserted below.
        PhoneData.addCall("-1", null, System.currentTimeMillis() - 120_000, CallLog.Calls.MISSED_TYPE);
        CallLogActivity activity = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        idle();
        ListView list = activity.findViewById(R.id.ContactListView);
        // Row 0 is the newer of the two calls.
        View row = list.getAdapter().getView(0, null, list);
        idle();

        assertEquals("Asha", text(row, R.id.ContactName));
        assertEquals("+919876543210", text(row, R.id.ContactInformation));
        assertEquals("Punjab", text(row, R.id.ContactInLocation));
        assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.ContactInformation));

        // The recordings icon starts ContactRecordingListActivity with the row's number, name and
        // location as extras, under the keys that RecordingsTest also uses.
        row.findViewById(R.id.imageRecordedCall).performClick();
        Intent recordings = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactRecordingListActivity.class.getName(), recordings.getComponent().getClassName());
        assertEquals("+919876543210", recordings.getStringExtra("phoneNumber"));
        assertEquals("Asha", recordings.getStringExtra("name"));
        assertEquals("Punjab", recordings.getCharSequenceExtra("location").toString());

        row.findViewById(R.id.imageBlockedIcon).performClick();
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(BlockConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        // The started confirmation activity is built by hand and answered Yes; a null view is
        // passed to onClickYes.
        Robolectric.buildActivity(BlockConfirmationActivity.class, confirm).setup().get().onClickYes(null);
        // Drops any activity the confirmation started, so the next check sees only what the second
        // tap started.
        shadowOf(app).clearNextStartedActivities();
        // Once the number is blocked, the same icon opens the block list instead of asking again.
        row.findViewById(R.id.imageBlockedIcon).performClick();
        assertEquals(BlackListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Tapping the row calls the number as stored, without the country prefix.
        list.performItemClick(row, 0, 0);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876543210", call.getData().toString());
    }
}
