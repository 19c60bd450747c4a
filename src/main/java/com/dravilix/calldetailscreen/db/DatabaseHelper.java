/*
 * Opens or creates the call record database file, and creates its table from TableSchema when the
 * file is first set up.
 */
package com.dravilix.calldetailscreen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper 
{

public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, null, version);		
	}
	
	/**
	 * Logs each open, then defers to SQLiteOpenHelper, which returns the already open database
	 * when there is one.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		Log.i("DatabaseHelper", "In getReadableDatabase method");
		
		return super.getReadableDatabase();
	}
	
	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		Log.i("DatabaseHelper", "In getWritableDatabase method");
		
		return super.getWritableDatabase();
	}

	/**
	 * Runs only when the database file is first created, not on later opens.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		Log.i("DatabaseHelper", "OnCreate");
		
		db.execSQL(TableSchema.createTableSql);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{

	}

}
