/*
 * Robolectric tests for the weekly review reminder, the settings checkboxes that control it, the
 * help animation, the store links on the main screen, and back-press handling across every
 * activity. Each test builds real activities or calls receivers directly. Results are read through
 * shadows of the notification manager, the alarm manager and started intents, so the assertions
 * check effects on the system rather than internal fields. All tests share the application context
 * app and the idle() helper they inherit.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.CheckBox;

import com.dravilix.calldetailscreen.callblocker.ui.AddContactActivity;
import com.dravilix.calldetailscreen.callblocker.ui.BlackListActivity;
import com.dravilix.calldetailscreen.callblocker.ui.BlockedListActivity;
import com.dravilix.calldetailscreen.receiver.AlarmReceiver;
import com.dravilix.calldetailscreen.searchphone.ContactActivity;
import com.dravilix.calldetailscreen.util.AlarmScheduler;
import com.dravilix.calldetailscreen.util.CallerLookup;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    /**
     * The alarm manager is looked up from app on each call; its shadow is where every scheduled
     * alarm is observed, including the next one the code registers.
     */
    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void theWeeklyAlarmPostsTheReviewNotificationAndSchedulesTheNextOne() {
        // onReceive is called directly with an explicit intent for the receiver, as the alarm
        // itself would deliver it, so no broadcast routing is involved.
        new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(app.getString(R.string.review_past_week), shadowOf(posted.get(0)).getContentText());
        // getSavedIntent reads back the intent wrapped by the notification's pending intent, which
        // proves that tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // 6 * 24 * 3600_000L is six days in milliseconds (518,400,000). The next alarm must
        // therefore land more than six days out, which fits a weekly schedule and rules out an
        // immediate retry.
        assertTrue(shadowOf(alarms()).getNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis() + 6 * 24 * 3600_000L);
    }

    @Test
    public void theAlarmIsScheduledOnlyWhileTheNotificationSettingIsOn() {
        // With the setting off, scheduleWeeklyAlarm must leave the alarm manager empty. After the
        // setting is turned on, the same call registers an alarm, so the scheduler reads the
        // setting each time it is called.
        CallerLookup.setNotificationEnabled(app, false);
        AlarmScheduler.scheduleWeeklyAlarm(app);
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        CallerLookup.setNotificationEnabled(app, true);
        AlarmScheduler.scheduleWeeklyAlarm(app);
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void settingsShowAndSaveBothBoxes() {
        // Notifications are switched off first so the two boxes start in different states: the
        // call log box checked and the notification box unchecked.
        CallerLookup.setNotificationEnabled(app, false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox callLog = activity.findViewById(R.id.checkBox_closebutton);
        CheckBox notification = activity.findViewById(R.id.checkBox_notification);
        assertTrue(callLog.isChecked());
        assertFalse(notification.isChecked());

        // Each click must save its change through CallerLookup at once, with no separate save
        // step. Turning notifications on also schedules the alarm.
        callLog.performClick();
        assertFalse(CallerLookup.isCallLogEnabled(app));
        notification.performClick();
        assertTrue(CallerLookup.isNotificationEnabled(app));
        assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
    }

    @Test
    public void helpRunsItsAnimationAndCloses() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // setup() has already run the activity through resume, so the animation drawn as the
        // helpanim background must be running by then.
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.helpanim).getBackground()).isRunning());
        // Passing null for the clicked view shows that the handler does not read it.
        activity.onClose(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storeLinksOpenTheMarketListing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each store handler starts an ACTION_VIEW intent whose URI carries the listed package in
        // its id query parameter. getNextStartedActivity returns intents in order, so each one is
        // checked right after its call.
        activity.onAd1(null);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("com.dravilix.fullcaller", link.getData().getQueryParameter("id"));
        activity.onAd6(null);
        assertEquals("com.km.waterfallframes", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void backLeavesEveryScreenWhenThereIsNoAd() {
        List<Class<? extends Activity>> screens = Arrays.asList(MainActivity.class, TimeListActivity.class,
                ContactListActivity.class, SearchActivity.class, SearchISDActivity.class, ContactActivity.class,
                RecordingListActivity.class, SettingActivity.class, HelpActivity.class, BlackListActivity.class,
                AddContactActivity.class, BlockedListActivity.class);
        for (Class<? extends Activity> screen : screens) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // idle() runs before back, so work posted during startup has finished first.
            idle();
            activity.onBackPressed();
            // The screen's simple name is the failure message, which identifies the entry that did
            // not finish.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
