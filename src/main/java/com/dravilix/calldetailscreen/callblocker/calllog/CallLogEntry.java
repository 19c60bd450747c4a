/*
 * Holds one call as an immutable record, built either from a system call-log row through
 * fromCursor or from a blocked_calllog row by BlockerDatabase. All fields except rank and children
 * are final and set once in the constructor.
 */
package com.dravilix.calldetailscreen.callblocker.calllog;

import android.database.Cursor;
import android.provider.CallLog.Calls;

import java.util.ArrayList;

public class CallLogEntry{

    public CallLogEntry(String number, String name, long date, long duration, boolean isNew,int type,String contactId){
        this.number = number;
        this.name = name;
        this.date = date;
        this.duration = duration;
        this.isNew = isNew;
        this.type=type;
        this.contactId=contactId;
    }

    public final String number, name,contactId;
    public final long date, duration;
    public final boolean isNew;
    public int rank;
    public final int type;
    private ArrayList<CallLogEntry> children = new ArrayList<CallLogEntry>();


    public static CallLogEntry fromCursor(Cursor cursor){
        // A "-1" number is stored as null, so callers see a missing number as null.
        String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
        if ("-1".equals(number))
            number = null;
        String name = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
        long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
        long duration = cursor.getLong(cursor.getColumnIndex(Calls.DURATION));
        // NEW is an int column, and only the value 1 counts as new.
        boolean isNew = cursor.getInt(cursor.getColumnIndex(Calls.NEW)) == 1;
        // contactId is filled from the call-log row's own _ID, not from a contact id column.
        String contactId = cursor.getString(cursor.getColumnIndex(Calls._ID));
        int type=cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
        return new CallLogEntry(number, name, date, duration, isNew,type,contactId);
    }

}
