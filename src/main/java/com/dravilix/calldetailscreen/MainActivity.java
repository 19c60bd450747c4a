/*
 * Acts as the launcher screen, where each public method taking a View is a click handler that
 * opens another activity or a store page. onCreate does one-time setup and then sizes a bottom ad
 * banner to the screen. On the first launch it schedules a weekly alarm and writes a false flag
 * into private SharedPreferences named after the app name string, so later launches skip that
 * step. Back presses show an exit ad when AdManager reports one is ready, and otherwise close the
 * activity normally.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdBanner;
import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.callblocker.ui.BlackListActivity;
import com.dravilix.calldetailscreen.searchphone.ContactActivity;
import com.dravilix.calldetailscreen.util.AlarmScheduler;

public class MainActivity extends Activity {

    /**
     * The default of true applies when the flag has never been written, so a fresh install or
     * cleared app data counts as a first launch.
     */
    private boolean isFirstLaunch() {
        return getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).getBoolean("firsttime", true);
    }

    private void markFirstLaunchDone() {
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit();
        editor.putBoolean("firsttime", false);
        // commit() writes synchronously, so the flag is on disk before onCreate goes on to
        // initialize ads.
        editor.commit();
    }

    public void blockedList(View view) {
        startActivity(new Intent(this, BlackListActivity.class));
    }

    public void helpScreen(View view) {
        Intent intent = new Intent();
        intent.setClass(this, HelpActivity.class);
        startActivity(intent);
    }

    public void onAd1(View view) {
        // Opens a store details page through the market: scheme with referrer parameters. onAd2 to
        // onAd6 repeat this exact pattern with a different target.
        final Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravilix.fullcaller&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.mah.calldetailscreen"));
        // NEW_TASK asks for the store page to be started as its own task rather than stacked in
        // this activity's task.
        goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goMarket);
    }

    public void onAd2(View view) {
        final Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dravilix.pink.keyboard&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.mah.calldetailscreen"));
        goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goMarket);
    }

    public void onAd3(View view) {
        final Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.liveoakvideo.videoslideshow&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.mah.calldetailscreen"));
        goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goMarket);
    }

    public void onAd4(View view) {
        final Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.km.cutpaste.util&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.mah.calldetailscreen"));
        goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goMarket);
    }

    public void onAd5(View view) {
        final Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.km.ghostcamera&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.mah.calldetailscreen"));
        goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goMarket);
    }

    public void onAd6(View view) {
        final Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.km.waterfallframes&referrer=utm_source%3Dcrosspromotion%26utm_medium%3Dstartpage%26utm_campaign%3Dcom.mah.calldetailscreen"));
        goMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goMarket);
    }

    @Override
    public void onBackPressed() {
        // When the exit ad is shown, super.onBackPressed() is not called, so this activity is not
        // finished here.
        if (AdManager.isExitAdAvailable(getApplication())) {
            AdManager.showExitAd(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The alarm is scheduled before the flag is cleared. If scheduling throws, the flag stays
        // true and scheduling is tried again on the next launch.
        if (isFirstLaunch()) {
            AlarmScheduler.scheduleWeeklyAlarm(this);
            markFirstLaunchDone();
        }

        // Ads are initialized on every create, before the banner below is requested.
        AdManager.initAds(this.getApplication());

        // Pixels are divided by density to get dp, and the cast truncates any fraction.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height = (int) (dm.heightPixels / dm.density);
        int width = (int) (dm.widthPixels / dm.density);
        LinearLayout bottomAdLayout = (LinearLayout) findViewById(R.id.adViewBottom);
        // The banner gets 6/13 of the screen height in dp, using integer math. A 640 dp screen
        // gives 640*6/13 = 295, which is over 250, so the large slot loads. At 400 dp the result
        // is 184, so the medium slot loads. At 280 dp the result is 129, so no banner is requested
        // and the layout stays empty.
        if (height * 6 / 13 > 250) {
            AdBanner.load(this.getApplication(), bottomAdLayout, "startpage_largead", width, height * 6 / 13);
        } else if (height * 6 / 13 > 132) {
            AdBanner.load(this.getApplication(), bottomAdLayout, "startpage_mediumad", width, height * 6 / 13);
        }
    }

    public void recordingList(View view) {
        startActivity(new Intent(this, RecordingListActivity.class));
    }

    public void searchContact(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ContactActivity.class);
        startActivity(intent);
    }

    public void searchISD(View view) {
        Intent intent = new Intent();
        intent.setClass(this, SearchISDActivity.class);
        startActivity(intent);
    }

    public void searchScreen(View view) {
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        startActivity(intent);
    }

    public void settingScreen(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public void viewByLocation(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ContactListActivity.class);
        startActivity(intent);
    }

    public void viewByTime(View view) {
        Intent intent = new Intent();
        intent.setClass(this, TimeListActivity.class);
        startActivity(intent);
    }
}
