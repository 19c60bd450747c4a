/*
 * Turns a model into ContentValues for an insert; only voiceRecordTable is mapped, from a
 * CallRecord, and other tables get empty values.
 */
package com.dravilix.calldetailscreen.db;

import android.content.ContentValues;

import com.dravilix.calldetailscreen.model.CallRecord;

public class RecordValues
{
	/**
	 * Carries the object under construction from buildValues to fillValues.
	 */
	private static ContentValues values;
	
	public static ContentValues buildValues(String tableName, Object model)
	{
		values = new ContentValues();
		
		if (tableName.equalsIgnoreCase("voiceRecordTable"))
		{
			fillValues((CallRecord)model);
		}
		
		return values;
	}

	private static void fillValues(CallRecord model) {
		values.put("name", model.getName());
		values.put("number", model.getNumber());
		values.put("type", model.getType());
		values.put("duration", model.getDuration());
		values.put("time", model.getTime());
		values.put("date", model.getDate());
		values.put("uri", model.getUri());
		values.put("millis", model.getMillis());
	}
}
