/*
 * Cursor helpers: the platform line separator and a read of a string column found by name.
 */
package com.dravilix.calldetailscreen.callblocker.utils;

import android.database.Cursor;

public class CursorUtils {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static final String getColumnString(Cursor cur, String colName) {
        return cur.getString(cur.getColumnIndex(colName));
    }
}
