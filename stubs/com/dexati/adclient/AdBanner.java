/*
 * Stand-in for the ad SDK's banner (com.dexati.adclient). There is never an ad to show, so load
 * leaves the given layout empty.
 */
package com.dexati.adclient;

import android.app.Application;
import android.view.ViewGroup;

public class AdBanner {

    public static void load(Application application, ViewGroup layout, String placement, int width, int height) {
    }
}
