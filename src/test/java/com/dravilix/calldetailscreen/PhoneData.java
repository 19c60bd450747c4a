/*
 * Serves one in-memory SQLite database under both authorities. Call-log queries read the calls
 * table as asked, and every contacts URI reads the contacts table, with the phone_lookup and
 * filter paths matched their own way. The database is static and shared by both provider
 * instances, so install() must run before addCall or addContact, and each install replaces the
 * database. Inserts, updates and deletes through the provider change nothing; tests seed rows only
 * through the static helpers.
 */
package com.dravilix.calldetailscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own call log and contacts, as the phone's content providers would serve them
 * (content://call_log and content://com.android.contacts), kept in an in-memory database.
 */
public class PhoneData extends ContentProvider {
    /**
     * Static so the static helpers and the provider instances that Robolectric creates share one
     * database.
     */
    private static SQLiteDatabase db;

    /** Registers both providers with an empty call log and no contacts. */
    public static void install() {
        // A null path gives a database that exists only in memory.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, numberlabel TEXT,"
                + " numbertype TEXT, date INTEGER, duration INTEGER, new INTEGER, type INTEGER)");
        // Contact and phone data sit flat in one row, with defaults for flag columns and the phone
        // MIME type so that projections asking for them find values.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " display_name_primary TEXT, sort_key TEXT, number TEXT, data1 TEXT, lookup TEXT, photo_uri TEXT,"
                + " photo_thumb_uri TEXT, photo_id INTEGER, has_phone_number INTEGER DEFAULT 1, starred INTEGER DEFAULT 0,"
                + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0, contact_status TEXT,"
                + " is_super_primary INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1, mimetype TEXT DEFAULT 'vnd.android.cursor.item/phone_v2')");
        // Each create registers a new provider instance under its authority.
        Robolectric.buildContentProvider(PhoneData.class).create("call_log");
        Robolectric.buildContentProvider(PhoneData.class).create("com.android.contacts");
    }

    /**
     * Duration is always 30 seconds and the call is always marked new; the new row id is returned.
     */
    public static long addCall(String number, String name, long date, int type) {
        ContentValues row = new ContentValues();
        row.put("number", number);
        row.put("name", name);
        row.put("date", date);
        row.put("duration", 30);
        row.put("new", 1);
        row.put("type", type);
        return db.insert("calls", null, row);
    }

    public static long addContact(String name, String number) {
        ContentValues row = new ContentValues();
        row.put("display_name", name);
        row.put("display_name_primary", name);
        row.put("sort_key", name);
        row.put("number", number);
        row.put("data1", number);
        // The lookup key is built from the name, so two contacts with the same name share it.
        row.put("lookup", "lookup-" + name);
        long id = db.insert("contacts", null, row);
        // contact_id copies the row's own _id, so each phone row is its own contact.
        db.execSQL("UPDATE contacts SET contact_id = _id WHERE _id = ?", new Object[]{id});
        return id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection, arguments and sort order pass straight through to the calls
        // table.
        if ("call_log".equals(uri.getAuthority())) {
            return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
        }
        List<String> segments = uri.getPathSegments();
        // A two-segment phone_lookup path compares each stored number with the last segment using
        // PhoneNumberUtils.compare, not plain equality, so differently formatted forms of a number
        // can match.
        if (segments.size() == 2 && segments.get(0).equals("phone_lookup")) {
            List<String> ids = new ArrayList<>();
            try (Cursor all = db.rawQuery("SELECT _id, number FROM contacts", null)) {
                while (all.moveToNext()) {
                    if (PhoneNumberUtils.compare(all.getString(1), segments.get(1))) ids.add(all.getString(0));
                }
            }
            // With no match the list is empty, and the IN () clause selects no rows. The caller's
            // sort order is not applied here.
            return db.query("contacts", projection, "_id IN (" + String.join(",", ids) + ")", null, null, null, null);
        }
        // For a filter path, names that start with the last segment match, and the caller's
        // selection is ANDed in. For example, the segment "As", the selection "x = ?" and the
        // argument "1" give "display_name LIKE ? AND (x = ?)" with the arguments "As%" and "1".
        if (segments.size() == 3 && segments.get(1).equals("filter")) {
            return db.query("contacts", projection, "display_name LIKE ?" + (selection == null ? "" : " AND (" + selection + ")"),
                    prepend(segments.get(2) + "%", selectionArgs), null, null, sortOrder);
        }
        // Any other contacts URI reads the whole table with the caller's arguments.
        return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * rest may be null, which gives an array holding only first.
     */
    private static String[] prepend(String first, String[] rest) {
        List<String> args = new ArrayList<>();
        args.add(first);
        if (rest != null) args.addAll(List.of(rest));
        return args.toArray(new String[0]);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
