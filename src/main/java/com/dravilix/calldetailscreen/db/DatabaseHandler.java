/*
 * Wraps one writable SQLite database holding the voiceRecordTable call records, shared through a
 * lazily created singleton. The first getInstance call opens the database file through
 * DatabaseHelper at schema version 2; later calls return the same handler and ignore their
 * context. insert turns a model into column values via RecordValues, and the two read methods map
 * each result row into a CallRecord, newest id first. Both read methods share the cursor field and
 * close any cursor left open before starting a new query.
 */
package com.dravilix.calldetailscreen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravilix.calldetailscreen.model.CallRecord;

import java.util.ArrayList;

public class DatabaseHandler 
{
	private Context context;
    private SQLiteDatabase database;
    private static DatabaseHandler instance;
    /**
     * Shared by getAllRecords and getRecordsByNumber; each closes it before returning.
     */
    Cursor cursor;
	
    private DatabaseHandler(Context context)
    {
    	Log.i("DatabaseHandler", "In ctr");
    	this.context = context;
    	DatabaseHelper dbHelper = new DatabaseHelper(this.context, "recordfile.db",
    			null, 2);
    	// Opening here runs DatabaseHelper.onCreate when the file is new, so the table exists
    	// before any query.
    	database = dbHelper.getWritableDatabase();
    }
    
    public static DatabaseHandler getInstance(Context context)
    {
    	if (instance == null)
    	{
    		Log.i("DatabaseHandler", "Database handler is null");
    		instance = new DatabaseHandler(context);
    	}
    	return instance;
    }
	
    /**
     * Returns the number of rows removed; a null whereClause removes every row.
     */
    public int delete(String table, String whereClause, String[] whereArgs)
    {
    	int id;
    	id = database.delete(table, whereClause, whereArgs);
    	Log.v("test", "id = "+id);
    	return id;
    }
    
    /**
     * values must be a CallRecord when table is voiceRecordTable; other table names get empty
     * values. Returns the new row id, or -1 when the insert fails.
     */
    public long insert(String table, Object values, String nullColumnHack)
    {
    	ContentValues contentValues =  RecordValues.buildValues(table, values);
    	return database.insert(table, nullColumnHack, contentValues);
    }
    
    /**
     * The caller owns the returned cursor and must close it; the query runs with no bound
     * arguments.
     */
    public Cursor rawQuery(String query)
    {
    	Cursor cursor;
    	Log.i("DatabaseHandler", query);
    	cursor = database.rawQuery(query, null);
    	return cursor;
    }
    
    public ArrayList<CallRecord> getAllRecords()
	{
		ArrayList<CallRecord> records = new ArrayList<CallRecord>();

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		// Uses instance rather than this; both name the same handler, since the constructor only
		// runs from getInstance.
		cursor = instance
				.rawQuery("select * from voiceRecordTable order by id desc");

		// Rewinds to before the first row so the loop below visits every row, the first included.
		cursor.moveToPosition(-1);

		// An empty table skips the loop and returns an empty list.
		while (cursor.moveToNext())
		{
			CallRecord record = new CallRecord();

			// Columns are looked up by name on each row; millis is stored but not read back.
			record.setDuration(cursor.getString(cursor
					.getColumnIndex("duration")));
			record.setUri(cursor.getString(cursor
					.getColumnIndex("uri")));
			record.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			record.setNumber(cursor.getString(cursor
					.getColumnIndex("number")));
			record.setTime(cursor.getString(cursor
					.getColumnIndex("time")));
			record.setType(cursor.getString(cursor
					.getColumnIndex("type")));
			record.setId(cursor.getInt(cursor
					.getColumnIndex("id")));
			record.setDate(cursor.getString(cursor
					.getColumnIndex("date")));
			records.add(record);
		}
		
		cursor.close();
		
		return records;
	}
    
    
    public ArrayList<CallRecord> getRecordsByNumber(String number)
	{
		ArrayList<CallRecord> records = new ArrayList<CallRecord>();

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		// the number is bound as an argument instead of being spliced into the SQL
		String query = "select * from voiceRecordTable where number = ? order by id desc";
		Log.i("DatabaseHandler", query);
		// String.valueOf turns a null number into the text null, so the query still runs and
		// matches only rows holding that text.
		cursor = instance.database.rawQuery(query, new String[] { String.valueOf(number) });

		cursor.moveToPosition(-1);

		while (cursor.moveToNext())
		{
			CallRecord record = new CallRecord();

			record.setDuration(cursor.getString(cursor
					.getColumnIndex("duration")));
			record.setUri(cursor.getString(cursor
					.getColumnIndex("uri")));
			record.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			record.setNumber(cursor.getString(cursor
					.getColumnIndex("number")));
			record.setTime(cursor.getString(cursor
					.getColumnIndex("time")));
			record.setType(cursor.getString(cursor
					.getColumnIndex("type")));
			record.setId(cursor.getInt(cursor
					.getColumnIndex("id")));
			record.setDate(cursor.getString(cursor
					.getColumnIndex("date")));
			records.add(record);
		}
		
		cursor.close();
		
		return records;
	}
}
