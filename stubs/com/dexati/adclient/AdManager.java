/*
 * Stand-in for the ad SDK's AdManager (com.dexati.adclient). The real SDK is not available here,
 * so there is never an ad: every availability check answers false and the show calls do nothing.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {

    public static void initAds(Application application) {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static boolean shouldShowAd(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static boolean isExitAdAvailable(Application application) {
        return false;
    }

    public static void showExitAd(Activity activity) {
    }
}
