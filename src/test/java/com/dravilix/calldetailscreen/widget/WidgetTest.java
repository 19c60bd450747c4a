/*
 * Tests the home-screen widget. WidgetReceiver groups calls by the location of their number and
 * shows location and count rows, five to a page, with prev and next buttons. The page start is
 * kept in CallLogStore's preferences, and an encoded location list can be saved there directly.
 * The rows helper reads each row as "location count", and press clicks a button and idles so the
 * receiver's redraw completes. distinctLocations is tested on its own.
 */
package com.dravilix.calldetailscreen.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilix.calldetailscreen.AppTest;
import com.dravilix.calldetailscreen.CallInfo;
import com.dravilix.calldetailscreen.PhoneData;
import com.dravilix.calldetailscreen.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTest {
    /**
     * The series at index i gets i+1 calls, so counts 1 to 7 line up with the expected rows; for
     * example 9876, with seven calls, is expected as Punjab 7.
     */
    private static final String[] SERIES = {"9810", "9820", "9840", "9845", "9830", "9849", "9876"};

    private List<String> rows(View widget) {
        List<String> rows = new ArrayList<>();
        ViewGroup list = widget.findViewById(R.id.linear_layout_remoteview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.textview_widget_location)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textview_widget_count)).getText());
        }
        return rows;
    }

    private void press(View widget, int button) {
        widget.findViewById(button).performClick();
        idle();
    }

    @Test
    public void theWidgetShowsTheTopLocationsFiveAPageAndPagesThroughThem() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < SERIES.length; i++) {
            for (int calls = 0; calls <= i; calls++) {
                // Each call has its own number and minute; for i=6 and calls=3 the number is
                // 9876000003, logged 64 minutes ago.
                PhoneData.addCall(SERIES[i] + "00000" + calls, null, now - (i * 10 + calls + 1) * 60_000L, CallLog.Calls.INCOMING_TYPE);
            }
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetReceiver.class, R.layout.remoteview_main);
        // The update names the widget id explicitly, as the platform's own update broadcast does.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetReceiver.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle();
        View widget = shadowOf(manager).getViewFor(id);
        // Rows come sorted by count, highest first, and only five fit the first page.
        assertEquals(Arrays.asList("Punjab 7", "Andhra Pradesh 6", "Kolkata 5", "Karnataka 4", "Chennai 3"), rows(widget));
        assertEquals(View.GONE, widget.findViewById(R.id.textview_loading).getVisibility());
        // prev is hidden on the first page and next on the last; hidden means INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.button_prev).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.button_next).getVisibility());

        press(widget, R.id.button_next);
        // The view is fetched again after a press rather than reused from before it.
        widget = shadowOf(manager).getViewFor(id);
        assertEquals(Arrays.asList("Mumbai 2", "Delhi 1"), rows(widget));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.button_prev).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.button_next).getVisibility());

        press(widget, R.id.button_prev);
        assertEquals("Punjab 7", rows(shadowOf(manager).getViewFor(id)).get(0));
    }

    @Test
    public void anEmptyLogShowsRecordNotFoundAndAStartPastTheEndWrapsToTheFirstPage() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetReceiver.class, R.layout.remoteview_main);
        // The update carries no widget ids, yet the widget created above is expected to be
        // redrawn.
        new WidgetReceiver().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        idle();
        TextView loading = shadowOf(manager).getViewFor(id).findViewById(R.id.textview_loading);
        assertEquals(app.getString(R.string.record_not_found), loading.getText().toString());

        // Each entry is location;count after a double quote, and the expected rows show that the
        // empty piece before the first quote yields no row.
        CallLogStore.saveCallLogs(app, "\"Punjab;3\"Delhi;1");
        // From start 0, next would begin at row 5, past the two stored rows, so the index wraps to
        // 0 and the same two rows show.
        new WidgetReceiver().onReceive(app, new Intent("next"));
        idle();
        assertEquals(Arrays.asList("Punjab 3", "Delhi 1"), rows(shadowOf(manager).getViewFor(id)));
        // The -1 default tells a missing index apart from a stored 0.
        assertEquals(0, app.getSharedPreferences(CallLogStore.prefsName, 0).getInt("calllogsindex", -1));
    }

    @Test
    public void locationsLeaveOutBlankAndUnknownOnes() {
        List<CallInfo> calls = new ArrayList<>();
        for (String location : new String[]{"Delhi", " ", "Unknown", null, "Punjab", "Delhi"}) {
            CallInfo call = new CallInfo();
            call.setLocation(location);
            calls.add(call);
        }
        // Duplicates collapse to their first place, and blank, "Unknown" and null locations are
        // dropped, leaving Delhi then Punjab.
        assertEquals(Arrays.asList("Delhi", "Punjab"), CallLogStore.distinctLocations(calls));
    }
}
