/*
 * Shows two checkboxes for settings kept by CallerLookup, one for the call-log option and one for
 * notifications. itemClicked stores the new state on every tap. onResume reads the stored values
 * back into the boxes each time the screen comes to the front.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.util.AlarmScheduler;
import com.dravilix.calldetailscreen.util.CallerLookup;

public class SettingActivity extends Activity {
    /**
     * The box with the closebutton id controls the call-log setting, not a close button.
     */
    CheckBox closeButtonBox;
    CheckBox notificationBox;

    /**
     * Reads the box's state after the click. Turning notifications on also schedules the weekly
     * alarm, while turning them off only stores the flag.
     */
    public void itemClicked(View view) {
        boolean isSelected = ((CheckBox) view).isChecked();
        switch (view.getId()) {
            case R.id.checkBox_closebutton:
                if (isSelected) {
                    CallerLookup.setCallLogEnabled(this, true);
                } else {
                    CallerLookup.setCallLogEnabled(this, false);
                }
                break;
            case R.id.checkBox_notification:
                if (isSelected) {
                    CallerLookup.setNotificationEnabled(this, true);
                    AlarmScheduler.scheduleWeeklyAlarm(this);
                } else {
                    CallerLookup.setNotificationEnabled(this, false);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Resources resources = getResources();
        setTitle(resources.getString(R.string.app_name));
        closeButtonBox = (CheckBox) findViewById(R.id.checkBox_closebutton);
        notificationBox = (CheckBox) findViewById(R.id.checkBox_notification);

        if (AdManager.isAdAvailable(getApplication())) {
            AdManager.showAd();
        }
    }

    @Override
    protected void onResume() {
        // Only ever ticks boxes, so a disabled setting leaves the box in whatever state it already
        // has.
        if (CallerLookup.isCallLogEnabled(this)) {
            closeButtonBox.setChecked(true);
        }

        if (CallerLookup.isNotificationEnabled(this)) {
            notificationBox.setChecked(true);
        }
        super.onResume();
    }
}
