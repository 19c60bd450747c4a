/*
 * Lists the phone's call log, newest call first. The list is loaded off the UI thread by an
 * AsyncQueryHandler and shown through CallLogAdapter. Tapping a row dials that row's number and
 * finishes the screen; a long press starts a contact lookup for the number. Stored preferences are
 * applied at start and again on every change. They set the screen orientation and the options
 * runQuery uses to build a T9-style contact search. The screen also accepts app widget extras and
 * loads a banner ad sized to the display.
 */
package com.dravilix.calldetailscreen;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dravilix.calldetailscreen.adapter.CallLogAdapter;
import com.dravilix.calldetailscreen.util.ContactImageLoader;

public class CallLogActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, FilterQueryProvider {
	
	/**
	 * Columns returned by both contact queries in runQuery.
	 */
	public static final String[] projection = { 
		ContactsContract.Contacts._ID, 
		ContactsContract.Contacts.LOOKUP_KEY, 
		ContactsContract.Contacts.DISPLAY_NAME,
		ContactsContract.Contacts.CONTACT_STATUS, 
		ContactsContract.Contacts.TIMES_CONTACTED, 
		ContactsContract.Contacts.LAST_TIME_CONTACTED,
		ContactsContract.Contacts.STARRED
	};

	//View holders
	private ListHolder listHolder;
	
	//Adapter
	private CallLogAdapter adapter;
	
	//Handlers
	private CallQueryHandler queryHandler;
	
	/**
	 * Last cursor from runQuery; the next runQuery stops managing it before it is replaced.
	 */
	private Cursor cursor;
	
	/*
	 * Configuration options.
	 */
	boolean initialized;
	boolean swipeEnabled;
	/**
	 * Parsed from a string preference, so a stored value that is not an integer makes parseInt
	 * throw.
	 */
	private int vibrationLength;

	private ContactImageLoader photoLoader;

	private boolean ready;
	private GestureDetector gestureDetector;
	private boolean t9MatchStartOfNamesOnly;
	private boolean t9SortByTimesContacted;
	private boolean favoriteContactsFirst;
	private boolean t9MatchPhoneNumbers;
	
	/*
	 * Apply any intent extras.
	 */
	private void applyIntentExtras() {
		
		// getExtras is null when the intent carries no extras; then no result is set and the
		// screen opens normally.
		Bundle extras = getIntent().getExtras();
		int appWidgetId = -1;
		if (extras != null)
		{
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
		}

		// Finishes only when extras exist but hold no valid widget id; with no extras at all the
		// activity keeps running.
		if (extras != null && appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			finish();
		}
	}
	/*
	 * Apply the stored preferences.
	 */
	private void applyPreferences(SharedPreferences preferences)
	{
		// The default "25" applies when the key has never been stored.
		vibrationLength = Integer.parseInt(preferences.getString("vibration_length", "25"));
		if (!preferences.getBoolean("sensor_rotation", true))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		t9MatchStartOfNamesOnly = preferences.getBoolean("t9_match_start_of_names_only", true);
		t9SortByTimesContacted = preferences.getBoolean("t9_sort_by_times_contacted", true);
		favoriteContactsFirst = preferences.getBoolean("favorite_contacts_first", false);
		t9MatchPhoneNumbers = preferences.getBoolean("t9_match_phone_numbers", false);
	}
	
	private void callNumber(CharSequence number) {
		// A null or empty number shows a toast and leaves the screen open.
		if (number == null || number.length() == 0)
		{
			Toast.makeText(this, R.string.contact_has_no_number, Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Uri.encode escapes the whole number, so "+1 555" becomes "tel:%2B1%20555" and no
			// character can cut the URI short.
			Uri idUri = Uri.parse("tel:" + Uri.encode(number.toString()));
			Intent callIntent = new Intent(Intent.ACTION_CALL, idUri);
			startActivity(callIntent);
			finish();
		}
	}
	
	/*
	 * Bind the view holders default OnItemClick listeners.
	 */
	private void bindList() 
	{
		listHolder.listView.setOnItemClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_calllog);
		
		// finish() inside applyIntentExtras does not stop onCreate, so the rest of the setup still
		// runs.
		applyIntentExtras();
		
		queryHandler = new CallQueryHandler(getContentResolver());
		
		this.listHolder = new ListHolder();
		
		this.cursor = null;
		this.photoLoader = new ContactImageLoader(getApplicationContext(), getResources().getDrawable(R.drawable.ic_user));
		
		// The adapter starts with no cursor; it gets the call log when query token 1 completes.
		this.adapter = new CallLogAdapter(getApplicationContext(), null, photoLoader);
		
		ready = true;
		initialized = true;
		
		gestureDetector = new GestureDetector(getApplicationContext(), new CallLogGestureListener(this));
		
		// Both flags are overwritten by applyPreferences below, whose stored defaults are true.
		t9MatchStartOfNamesOnly = false;
		t9SortByTimesContacted = false;
		bindList();
		
		// The adapter is attached before the query starts, so changeCursor on completion updates
		// the visible list.
		listHolder.listView.setAdapter(adapter);
		queryHandler.queryCalls();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		preferences.registerOnSharedPreferenceChangeListener(this);
		applyPreferences(preferences);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Screen size in dp is pixels divided by density. For example, 1920 px at density 3.0
		// gives 640 dp, and 640/4 = 160.
		int HeightFullDpi = (int) (metrics.heightPixels/metrics.density);
		int WidthFullDpi = (int) (metrics.widthPixels/metrics.density);
		LinearLayout mBottomAdView = (LinearLayout)findViewById(R.id.adViewBottom);
		// A quarter height of 160 dp is above 132, so the medium ad is used. A quarter height of
		// 81 to 132 dp gets the small ad, and 80 dp or less gets no ad.
		if(HeightFullDpi / 4 > 132) {
			com.dexati.adclient.AdBanner.load(getApplication(), mBottomAdView, "endpage_mediumad", WidthFullDpi, HeightFullDpi / 4);    			
		} else if(HeightFullDpi / 4 > 80) {
			com.dexati.adclient.AdBanner.load(getApplication(), mBottomAdView, "endpage_smallad", WidthFullDpi, HeightFullDpi / 4);    			
		} 
	}
	
	/*
	 * Called when a list item is clicked.
	 * 
	 * Calls the selected number.
	 */
	@Override
	protected void onDestroy()
	{
		// Stops the photo loader's work, since the activity that owns it is going away.
		photoLoader.quit();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (ready)
		{
			// The adapter returns its cursor moved to this row.
			Cursor cursor = (Cursor) adapter.getItem(position);

			// Reads the second column of CallLogAdapter.PROJECTION. Empty values and "-1" are
			// skipped, and the dialled number is then read again by the column name "number".
			String number = cursor.getString(1);
			if (!TextUtils.isEmpty(number) && !TextUtils.equals("-1", number))
			{
				callNumber(cursor.getString(cursor.getColumnIndex("number")));
			}
		}
	}
	
	/**
	 * Called when a view item is long clicked.
	 * 
	 * Starts a phone lookup for the selected entry.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		if (ready)
		{
			Cursor cursor = (Cursor) adapter.getItem(position);

			String number = cursor.getString(1);
			if (!TextUtils.isEmpty(number) && !TextUtils.equals("-1", number))
			{
				// The number becomes both the query cookie and the filter path of a PhoneLookup
				// query.
				queryHandler.lookupContact(number);
			}
		}
		// Returning true consumes the long press, even when nothing was looked up.
		return true;
	}
	
	/**
	 * @param preferences The shared preferences object.
	 * @param key The identifier of the changed preference.
	 * @see SharedPreferences
	 * 
	 * Apply the provided preferences to our variables.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		applyPreferences(preferences);
	}
	
	@Override
	public Cursor runQuery(CharSequence constraint) {
		// The previous cursor is released from activity management before a new one is made.
		stopManagingCursor(cursor);
		
		if ((constraint != null) && (constraint.length() != 0))
		{
			// Build a case-insensitive GLOB pattern from the typed characters
			String[] queryStrings = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
			StringBuilder filter = new StringBuilder();
			String constraintString = constraint.toString();
			int i = 0;
			for (int n = constraintString.length(); i < n; i++)
			{
				char c = constraintString.charAt(i);
				if ((c >= '0') && (c <= '9'))
				{
					filter.append(queryStrings[(c - '0')]);
				}
				else if (c == '+')
				{
					filter.append(c);
				}
				else
				{
					filter.append("[" + Character.toLowerCase(c) + Character.toUpperCase(c) + "]");
				}
			}
			
			
			Uri baseUri = t9MatchPhoneNumbers ? Phone.CONTENT_URI : Contacts.CONTENT_URI;
			
			// With start-of-name matching the pattern is "[aA][bB]1*"; without it, a leading "*"
			// lets the match start anywhere in the name.
			String glob = t9MatchStartOfNamesOnly ? "" : "*";
			// Phone matching queries phone rows. It needs two arguments: the GLOB pattern for the
			// name and a LIKE prefix for the number, so typing "55" gives "55%".
			String selection = t9MatchPhoneNumbers ? "(" + Contacts.DISPLAY_NAME + " GLOB ?)" + " OR (" + Phone.NUMBER + " LIKE ?)" : "(" + Contacts.HAS_PHONE_NUMBER + " = 1) AND " + Contacts.DISPLAY_NAME + " GLOB ?";
			String[] selectionArgs = t9MatchPhoneNumbers ? new String[] { glob + filter.toString() + "*", constraintString + "%" } : new String[] { glob + filter.toString() + "*" };
			
			// With both sort options on, the order becomes "starred DESC,times_contacted
			// DESC,last_time_contacted DESC, display_name". Display name is always the last key.
			StringBuilder orderBy = new StringBuilder();
			if (favoriteContactsFirst)
			{
				orderBy.append(Contacts.STARRED);
				orderBy.append(" DESC,");
			}
			if (t9SortByTimesContacted)
			{
				orderBy.append(Contacts.TIMES_CONTACTED);
				orderBy.append(" DESC,");
				orderBy.append(Contacts.LAST_TIME_CONTACTED);
				orderBy.append(" DESC, ");
			}
			orderBy.append(Contacts.DISPLAY_NAME);
			
			cursor = managedQuery(baseUri,
					projection, 
					selection, 
					selectionArgs,
					orderBy.toString());
		}
		else
		{
			// An empty or null constraint lists every contact that has a phone number, sorted by
			// name, with starred contacts first when that option is on.
			cursor = managedQuery(Contacts.CONTENT_URI,
					projection, 
					Contacts.HAS_PHONE_NUMBER + "=1", 
					null,
					favoriteContactsFirst ? Contacts.STARRED + " DESC, " + Contacts.DISPLAY_NAME : Contacts.DISPLAY_NAME);
		}
		
		// The same cursor stays in the field so the next call can release it.
		return cursor;
	}
	
	/**
	 * Looks up its view at construction, so it must be created after setContentView, as onCreate
	 * does.
	 */
	private class ListHolder
	{
		public final ListView listView;

		public ListHolder()
		{
			listView = (ListView) findViewById(R.id.ContactListView);
		}
	}
	
	/**
	 * Runs content queries on a worker thread and delivers onQueryComplete on the thread that
	 * created the handler, here the UI thread.
	 */
	private class CallQueryHandler extends AsyncQueryHandler
	{

		public CallQueryHandler(ContentResolver cr)
		{
			super(cr);
		}

		public void queryCalls()
		{
			// Token 1 reads the whole call log with no selection, newest date first.
			startQuery(1, null, CallLog.Calls.CONTENT_URI, CallLogAdapter.PROJECTION, null, null, "date DESC");
		}

		public void lookupContact(String number)
		{
			// The number is both the cookie and the encoded filter path segment.
			startQuery(3, number, 
					Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)), 
					new String[] { ContactsContract.Data.LOOKUP_KEY }, 
					null, 
					null, 
					null);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			switch (token)
			{
			case 1:
				// startManagingCursor ties the cursor to the activity lifecycle, and changeCursor
				// closes the adapter's previous cursor.
				startManagingCursor(cursor);
				adapter.changeCursor(cursor);
				break;
			case 2:
				// Token 2 takes the first row's number but prefers any row whose is_super_primary
				// is 1. With rows A (0) and B (1), B is dialled; with no such row, A is dialled.
				if (cursor.moveToFirst())
				{
					String number = cursor.getString(cursor.getColumnIndex("data1"));
					do
					{
						boolean isSuperPrimary = (cursor.getInt(cursor.getColumnIndex("is_super_primary")) == 1);
						if (isSuperPrimary)
						{
							number = cursor.getString(cursor.getColumnIndex("data1"));
							break;
						}
					}
					while (cursor.moveToNext());

					// The cursor is closed before the call starts and the screen finishes.
					cursor.close();

					Uri uri = Uri.parse("tel:" + Uri.encode(number));
					Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(callIntent);
					finish();
				}
				break;
			}
		}
	}
}
