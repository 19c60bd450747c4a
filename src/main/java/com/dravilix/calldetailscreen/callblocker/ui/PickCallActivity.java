/*
 * Lists call log entries newest first and returns the tapped entry's name and number to the
 * caller, or RESULT_CANCELED when the row has no entry. CallLogQueryHandler runs the call log
 * query asynchronously and feeds the finished cursor to the adapter. runQuery, the
 * FilterQueryProvider callback, builds a contact search in which digits stand for groups from the
 * t9lookup array. The handler's token 2 branch dials a contact's super-primary number. runQuery
 * reads the flags set in onCreate.
 */
package com.dravilix.calldetailscreen.callblocker.ui;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.dexati.adclient.AdManager;
import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.callblocker.calllog.CallLogEntry;
import com.dravilix.calldetailscreen.util.ContactImageLoader;

public class PickCallActivity extends Activity implements AdapterView.OnItemClickListener, FilterQueryProvider {
    public ListView contactListView;
    private CallLogAdapter listAdapter;
    private ContactImageLoader photoLoader;
    private Cursor cursor;
    private boolean ready;
    /**
     * prefixMatch anchors the name pattern at its start; sortByUsage orders results by how often
     * and how recently a contact was reached. onCreate sets both to false.
     */
    private boolean prefixMatch, sortByUsage;
    /**
     * starredFirst puts starred contacts first; phoneMode searches phone rows and numbers as well.
     * Both default to false.
     */
    private boolean starredFirst, phoneMode;
    /**
     * Columns used by every runQuery branch, including the phone-mode query on the phone data URI.
     */
    public final static String[] contactProjection = {
            BaseColumns._ID,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.CONTACT_STATUS,
            ContactsContract.Contacts.TIMES_CONTACTED,
            ContactsContract.Contacts.LAST_TIME_CONTACTED,
            ContactsContract.Contacts.STARRED};
    private CallLogQueryHandler queryHandler;


    private void bindItemClick() {

        contactListView.setOnItemClickListener(this);
    }


    @Override
    public void onBackPressed() {
        if (AdManager.shouldShowAd(getApplication())) {
            AdManager.showAd();
        }
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_call);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        // The handler and adapter are both built before startCallLogQuery, so the completion
        // callback finds listAdapter ready.
        queryHandler = new CallLogQueryHandler(getContentResolver());
        contactListView = (ListView) findViewById(R.id.ContactListView);
        cursor = null;
        photoLoader = new ContactImageLoader(getApplicationContext(), getResources().getDrawable(R.drawable.ic_defaultuser));
        listAdapter = new CallLogAdapter(getApplicationContext(), photoLoader, false);
        ready = true;
        prefixMatch = false;
        sortByUsage = false;
        bindItemClick();
        contactListView.setAdapter(listAdapter);
        queryHandler.startCallLogQuery();
        if (AdManager.shouldShowAd(getApplication()))
            AdManager.showAd();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A null entry cancels the pick instead of returning empty extras.
        CallLogEntry entry = listAdapter.getItem(position);
        if (entry != null) {
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putString("name", entry.name);
            b.putString("number", entry.number);
            intent.putExtras(b);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

    }

    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the photo loader before the activity is torn down.
        photoLoader.quit();
        super.onDestroy();
    }


    @Override
    public Cursor runQuery(CharSequence queryString) {
        Uri uri;
        String selection;
        String[] selectionArgs;
        stopManagingCursor(cursor);
        if (queryString == null || queryString.length() == 0) {
            // An empty filter lists every contact with a phone number, ordered by name, with
            // starred contacts first when starredFirst is set.
            cursor = managedQuery(ContactsContract.Contacts.CONTENT_URI, contactProjection, "has_phone_number=1", null, starredFirst ? "starred DESC, display_name" : "display_name");
            return cursor;
        }
        // Digits expand to their T9 letter groups, other characters match either case
        String[] keyWords = getResources().getStringArray(R.array.t9lookup);
        StringBuilder filterBuffer = new StringBuilder();
        String query = queryString.toString();
        int count = query.length();
        for (int i = 0; i < count; i++) {
            char c = query.charAt(i);
            if (c >= '0' && c <= '9') {
                // Digit d is replaced by entry d of the t9lookup array, so the array must have ten
                // entries.
                filterBuffer.append(keyWords[c - '0']);
            } else if (c == '+') {
                filterBuffer.append(c);
            } else {
                filterBuffer.append("[").append(Character.toLowerCase(c)).append(Character.toUpperCase(c)).append("]");
            }
        }
        if (phoneMode) {
            uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        } else {
            uri = ContactsContract.Contacts.CONTENT_URI;
        }
        String wildCardChar;
        if (prefixMatch) {
            wildCardChar = "";
        } else {
            wildCardChar = "*";
        }
        if (phoneMode) {
            selection = "(display_name GLOB ?) OR (data1 LIKE ?)";
            // Phone mode also matches numbers by prefix; for example, "555" gives data1 LIKE
            // '555%'.
            selectionArgs = new String[]{wildCardChar + filterBuffer.toString() + "*", query + "%"};
        } else {
            selection = "(has_phone_number = 1) AND display_name GLOB ?";
            selectionArgs = new String[]{wildCardChar + filterBuffer.toString() + "*"};
        }
        // With both flags set this builds "starred DESC,times_contacted DESC,last_time_contacted
        // DESC, display_name".
        StringBuilder orderBy = new StringBuilder();
        if (starredFirst) {
            orderBy.append("starred").append(" DESC,");
        }
        if (sortByUsage) {
            orderBy.append("times_contacted").append(" DESC,").append("last_time_contacted").append(" DESC, ");
        }
        orderBy.append("display_name");
        cursor = managedQuery(uri, contactProjection, selection, selectionArgs, orderBy.toString());
        return cursor;
    }

    /**
     * Runs queries through AsyncQueryHandler; the token passed to startQuery chooses the branch in
     * onQueryComplete.
     */
    private class CallLogQueryHandler extends AsyncQueryHandler {
        public CallLogQueryHandler(ContentResolver cr) {
            super(cr);
        }

        public void startCallLogQuery() {
            // Token 1 asks for every call log column, newest call first.
            startQuery(1, null, CallLog.Calls.CONTENT_URI, null, null, null, "date DESC");
        }

        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            switch (token) {
                case 1:
                    // Managing the cursor ties it to this activity's lifecycle before the adapter
                    // reads it.
                    startManagingCursor(c);
                    listAdapter.loadFromCursor(c);
                    return;
                case 2:
                    // Token 2 starts with the first row's number and switches to the first
                    // super-primary one; an empty cursor does nothing.
                    if (c.moveToFirst()) {
                        String number = c.getString(c.getColumnIndex("data1"));
                        do {
                            if (c.getInt(c.getColumnIndex("is_super_primary")) == 1) {
                                number = c.getString(c.getColumnIndex("data1"));
                                break;
                            }
                        } while (c.moveToNext());
                        // The cursor is closed before dialing. The encoded number goes into a tel:
                        // URI, ACTION_CALL places the call directly (this needs the CALL_PHONE
                        // permission), and the activity then finishes.
                        c.close();
                        Uri uri = Uri.parse("tel:" + Uri.encode(number));
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
