/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default locale and time zone,
 * building a new formatter for each call.
 */
package com.dravilix.calldetailscreen.livewallpaper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatter {
	public static String formatDate(long timeInMillis,String format) {
		DateFormat formatter = new SimpleDateFormat(format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);

		return formatter.format(calendar.getTime());
	}
	
}
