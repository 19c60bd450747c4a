/*
 * Answers feature questions from the running device's SDK level. The photo thumbnail, photo URI
 * and action bar checks all reduce to one Honeycomb-or-later comparison, and a separate check
 * tests for Ice Cream Sandwich.
 */
package com.dravilix.calldetailscreen.callblocker.utils;

import android.os.Build;

/**
 * Platform level checks for features that older Android versions lack.
 */
public class CompatUtils {

	// Honeycomb (API 11) added contact photo thumbnails, photo URIs and the action bar
	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * True from API 14 upward.
	 */
	public static boolean isIceCreamSandwichOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean supportsPhotoThumbnails() {
		return isHoneycombOrLater();
	}

	public static boolean supportsPhotoUri() {
		return isHoneycombOrLater();
	}

	public static boolean hasActionBar() {
		return isHoneycombOrLater();
	}
}
