/*
 * Holds the SQL that creates voiceRecordTable: an autoincrement id plus text columns for each call
 * record field.
 */
package com.dravilix.calldetailscreen.db;

public class TableSchema
{
	public static String createTableSql = "Create table"+ " voiceRecordTable" +" (" 
												+ " id integer primary key autoincrement," 
												+ " name text, date text, number text, type text, duration text,"
												+ " time text, uri text, millis text" 
												+ ");";	
}
