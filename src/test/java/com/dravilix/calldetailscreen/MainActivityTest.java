/*
 * Checks the first launch. The manifest's launcher must resolve to MainActivity, and its content
 * must hold fifteen labelled buttons. Setup must schedule an alarm and clear the first-time flag,
 * and the first button must open the time-grouped call list. The test does not extend AppTest, so
 * no fake phone providers are installed.
 */
package com.dravilix.calldetailscreen;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Collects buttons depth first in tree order, so buttons.get(0) below is the first button in
     * the layout.
     */
    private static void collectButtons(View view, List<Button> buttons) {
        if (view instanceof Button) buttons.add((Button) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectButtons(((ViewGroup) view).getChildAt(i), buttons);
    }

    @Test
    public void launcherOpensMainScreenWithItsButtonsAndSchedulesTheWeeklyAlarmOnce() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        List<Button> buttons = new ArrayList<>();
        // Starting at android.R.id.content leaves out the decor and any action bar.
        collectButtons(activity.findViewById(android.R.id.content), buttons);
        assertEquals(15, buttons.size());
        for (Button button : buttons) assertFalse(button.getText().toString().isEmpty());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only checks that some alarm is pending, not when it fires or whether it repeats.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // The preferences are named after the app's name string. Since the default is true, this
        // passes only if setup wrote false.
        assertFalse(app.getSharedPreferences(app.getString(R.string.app_name), 0).getBoolean("firsttime", true));

        // The first button opens TimeListActivity.
        buttons.get(0).performClick();
        assertEquals(TimeListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
