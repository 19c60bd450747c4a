/*
 * Drives the incoming-call receiver through simulated phone-state changes and checks what each
 * ringing call leads to. A call that matches a blocker entry, a pattern rule or the unknown-number
 * preference is logged in the blocker database and announced by a notification. Any other ringing
 * call starts the CallService overlay. Setup grants the two permissions, clears the receiver's
 * static listener and sends one PHONE_STATE broadcast. Each test then changes the shadow call
 * state and idles, and reads results through the blocked-log and notification helpers.
 */
package com.dravilix.calldetailscreen.receiver;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.dravilix.calldetailscreen.AppTest;
import com.dravilix.calldetailscreen.CallLogActivity;
import com.dravilix.calldetailscreen.PhoneData;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.callblocker.ui.BlockedListActivity;
import com.dravilix.calldetailscreen.service.CallService;
import com.dravilix.calldetailscreen.widget.WidgetReceiver;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IncomingCallTest extends AppTest {
    /**
     * The TelephonyManager whose shadow every test drives; it is fetched once per test in setup.
     */
    private TelephonyManager telephony;

    @Before
    public void phoneStateBroadcast() {
        // Both permissions are in place before the broadcast, so everything the receiver does in
        // response runs with them granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // callListener is static, so it is cleared before the broadcast to keep a listener from an
        // earlier test from carrying into this one.
        IncomingCallReciever.callListener = null;
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle();
    }

    /**
     * Changing the shadow state to RINGING with a number reaches whatever listener the receiver
     * registered, and idle lets the resulting work finish before the assertions.
     */
    private void ring(String number) {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        idle();
    }

    /**
     * Column 2 of each row is compared with phone numbers, so it holds the caller's number. The
     * do-while reads before its first moveToNext, so it expects the cursor already on its first
     * row. The count check keeps an empty log from being read at all.
     */
    private List<String> blockedCalls() {
        List<String> calls = new ArrayList<>();
        Cursor cursor = new BlockerDatabase(app).queryBlockedCallLog();
        if (cursor.getCount() > 0) do calls.add(cursor.getString(2)); while (cursor.moveToNext());
        return calls;
    }

    /**
     * Gives the most recently posted notification, or null when none was posted.
     */
    private Notification lastNotification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void aRingingCallFromASavedContactIsEndedLoggedAndAnnounced() {
        PhoneData.addContact("Dan", "+12025550123");
        // The blocker entry uses the contact's name and a null rule type, and the assertions show
        // that this alone blocks the contact's number.
        new BlockerDatabase(app).insertContact("7", "Dan", "", "", "", "0", null);

        ring("+12025550123");

        assertEquals(List.of("+12025550123"), blockedCalls());
        Notification blocked = lastNotification();
        assertEquals("Recently incoming call from Dan is blocked.", shadowOf(blocked).getContentText());
        assertEquals(BlockedListActivity.class.getName(),
                shadowOf(blocked.contentIntent).getSavedIntent().getComponent().getClassName());
        // No started service shows that a blocked call never reaches the caller overlay.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unknownNumbersAreBlockedByAPatternRuleOrWhileUnknownBlockingIsOn() {
        // A "Starts With" rule on 98 is expected to catch +919876543210, whose digits after +91
        // begin with 98.
        new BlockerDatabase(app).insertContact("", "98", "", "", "", "0", "Starts With");
        ring("+919876543210");
        assertEquals(List.of("+919876543210"), blockedCalls());
        // With no contact for this number, the notification names the raw number.
        assertEquals("Recently incoming call from +919876543210 is blocked.", shadowOf(lastNotification()).getContentText());

        // Returning to idle makes the next ring a new change from idle rather than a repeat of the
        // ringing state.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        // commit writes the preference at once, so the receiver sees it on the next ring.
        // +12025550123 is no contact and fails the 98 rule, so only this preference blocks it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.enable_unknown_block), true).commit();
        ring("+12025550123");
        // contains is used because the log now also holds the first test call.
        assertTrue(blockedCalls().contains("+12025550123"));
    }

    @Test
    public void anyOtherRingingCallStartsTheCallerOverlayAndAnAnsweredCallOpensTheCallLog() {
        ring("+919876543210");
        Intent overlay = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), overlay.getComponent().getClassName());
        assertEquals("+919876543210", overlay.getStringExtra("Number"));
        assertTrue(blockedCalls().isEmpty());

        // Off-hook followed by idle models an answered call that then ends; one idle after both
        // lets the receiver handle the pair.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+919876543210");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        idle();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must be the explicit one aimed at WidgetReceiver, sent when the
        // answered call ends.
        assertEquals(WidgetReceiver.class.getName(), broadcasts.get(broadcasts.size() - 1).getComponent().getClassName());
        assertEquals(CallLogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
