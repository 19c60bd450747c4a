/*
 * Tests the caller overlay service. Started with a "Number" extra, CallService adds one window
 * showing the number, contact name, carrier and circle. Its record button saves the newest
 * call-log entry into the DatabaseHandler store, and its block button writes to BlockerDatabase.
 * Before each test, the static overlayHidden flag is set and DatabaseHandler's singleton is reset
 * by reflection. The overlay is then found among the views the shadow window manager holds.
 * TestActivity is checked as the other way of starting the service.
 */
package com.dravilix.calldetailscreen.service;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravilix.calldetailscreen.AppTest;
import com.dravilix.calldetailscreen.PhoneData;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.TestActivity;
import com.dravilix.calldetailscreen.callblocker.calllog.BlockerDatabase;
import com.dravilix.calldetailscreen.db.DatabaseHandler;
import com.dravilix.calldetailscreen.model.CallRecord;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallServiceTest extends AppTest {

    /** The recordings database is a process-wide singleton: each test starts with its own. */
    static void freshRecordings() throws Exception {
        // Nulling the static field makes the next DatabaseHandler.getInstance build a new handler.
        // getDeclaredField throws if the field is renamed, which fails every test at setup.
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void noOverlay() throws Exception {
        // The flag is static, so it is set before every test rather than left from the last one.
        CallService.overlayHidden = true;
        freshRecordings();
    }

    /**
     * The overlay is found as a view the service added through the window manager.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Reusing one controller sends a second command to the same service instance, which the first
     * test needs to check that no second window appears.
     */
    private CallService start(ServiceController<CallService> controller, String number) {
        return controller.withIntent(new Intent(app, CallService.class).putExtra("Number", number)).startCommand(0, 1).get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theOverlayShowsTheCallerOnceAndCloses() {
        PhoneData.addContact("Asha", "+919876543210");
        ServiceController<CallService> controller = Robolectric.buildService(CallService.class).create();
        CallService service = start(controller, "+919876543210");
        assertEquals(1, windows().size());
        View overlay = windows().get(0);
        assertEquals("+919876543210", text(overlay, R.id.textView_number));
        assertEquals("Asha", text(overlay, R.id.textView_name));
        // Carrier and circle are filled from the number itself, not from the contact entry.
        assertEquals("Airtel", text(overlay, R.id.textView_carrier));
        assertEquals("Punjab", text(overlay, R.id.textView_circle));

        // A repeated start for the same number on the same service must keep a single window
        // rather than stack another.
        start(controller, "+919876543210");
        assertEquals(1, windows().size());
        overlay.findViewById(R.id.closeOverlay).performClick();
        assertTrue(windows().isEmpty());

        // A fresh service given the bare 12345 is expected to add no window.
        start(Robolectric.buildService(CallService.class).create(), "12345");
        assertTrue(windows().isEmpty());
    }

    @Test
    public void recordingAStoresTheNewestCallWithItsFileOnceStopped() {
        long date = System.currentTimeMillis() - 60_000;
        PhoneData.addCall("+919876543210", "Asha", date, CallLog.Calls.INCOMING_TYPE);
        CallService service = start(Robolectric.buildService(CallService.class).create(), "+919876543210");
        Button record = windows().get(0).findViewById(R.id.btnRecordCall);

        // The button's label flips to stop_recording while recording and back to record_call1
        // after the second click.
        record.performClick();
        assertEquals(app.getString(R.string.stop_recording), record.getText().toString());
        record.performClick();
        assertEquals(app.getString(R.string.record_call1), record.getText().toString());
        // Advancing the main looper one second lets any work the stop posted there run before the
        // database is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<CallRecord> saved = DatabaseHandler.getInstance(app).getAllRecords();
        assertEquals(1, saved.size());
        CallRecord row = saved.get(0);
        assertEquals("+919876543210", row.getNumber());
        assertEquals("Asha", row.getName());
        assertEquals("INCOMING", row.getType());
        // In SimpleDateFormat, three y letters still print the full year, so this compares against
        // a four-digit year.
        assertEquals(new SimpleDateFormat("dd-MMM-yyy").format(new java.util.Date(date)), row.getDate());
        // java.sql.Time prints HH:mm:ss in the default time zone, with the date part dropped.
        assertEquals(new java.sql.Time(date).toString(), row.getTime());
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        // Pattern.quote escapes the folder path, so only the file name, digits followed by .mp3,
        // is matched as a pattern.
        assertTrue(row.getUri().matches(java.util.regex.Pattern.quote(folder.getAbsolutePath() + File.separator) + "\\d+\\.mp3"));
    }

    @Test
    public void theCallTypeIsStoredAsOutgoingIncomingMissedOrEmpty() {
        // REJECTED stands for any type other than outgoing, incoming or missed, and it is expected
        // to be stored as an empty string.
        int[] types = {CallLog.Calls.OUTGOING_TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE};
        String[] stored = {"OUTGOING", "MISSED", ""};
        CallService service = start(Robolectric.buildService(CallService.class).create(), "1");
        for (int i = 0; i < types.length; i++) {
            // Dates grow with i, so each added call is the newest entry that saveLastCallLog
            // picks. get(0) is expected to be the row just saved, so the check relies on
            // getAllRecords returning it first.
            PhoneData.addCall("+12025550123", null, 1_000_000L * (i + 1), types[i]);
            service.saveLastCallLog();
            assertEquals(stored[i], DatabaseHandler.getInstance(app).getAllRecords().get(0).getType());
        }
    }

    @Test
    public void theBlockButtonLogsTheCallAndBlocksTheCaller() {
        PhoneData.addContact("Asha", "+919876543210");
        for (String number : new String[]{"+919876543210", "+919812300001", "+919812300002"}) {
            ServiceController<CallService> overlay = Robolectric.buildService(CallService.class).create();
            start(overlay, number);
            windows().get(0).findViewById(R.id.btnBlockCall).performClick();
            // windows().get(0) in the next round must be that round's overlay, so each service is
            // destroyed, and the looper idled, before the next one starts.
            overlay.destroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }

        BlockerDatabase db = new BlockerDatabase(app);
        assertEquals(3, db.queryBlockedCallLog().getCount());
        // The saved contact is expected to be blocked by name, while the two unknown numbers are
        // stored as blocked numbers.
        assertTrue(db.isContactSaved("Asha"));
        assertTrue(db.isNumberBlocked("+919812300001") && db.isNumberBlocked("+919812300002"));
    }

    @Test
    public void theTestScreenHandsTheTypedNumberToTheOverlay() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.editext_number)).setText("+919876543210");
        activity.onClickCall(null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());
        assertEquals("+919876543210", started.getStringExtra("Number"));
    }
}
