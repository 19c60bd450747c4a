/*
 * Stores block rules and blocked calls in a local SQLite file and checks incoming numbers against
 * those rules. The constructor builds the helper and opens the database at once, and every query
 * method then uses the shared database field that openDatabase set; close releases it. Rules live
 * in the contact table, where a non-null matchcriteria marks a pattern entry that isNumberBlocked
 * compares against a number. Blocked calls go into blocked_calllog through insertCallLog and come
 * back, newest first, through queryBlockedCallLog and cursorToCallLog. The calllog table is
 * created alongside, but no method here reads or writes it.
 */
package com.dravilix.calldetailscreen.callblocker.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

public class BlockerDatabase {
    private static final String TAG = BlockerDatabase.class.getSimpleName();

    public BlockerDatabase( Context context ) {
        // Opens or creates the file lite.db at schema version 1; raising this number makes the
        // helper call onUpgrade on the next open.
        openHelper = new DatabaseHelper( context, "lite.db", null, 1 );
        this.context=context;
        // Opening here means the query methods need no separate open call, but after close they
        // need openDatabase again.
        openDatabase();
    }

    private SQLiteDatabase database;

    private DatabaseHelper openHelper;
    private Context context;

    /**
     * Column order matches the contact table, so a cursor from queryContacts has these names at
     * indexes 0 to 7.
     */
    private final String[] contactColumns = new String[] {"_id", "contactid", "displayname", "lookupuri", "contacturi","thumburi","type", "matchcriteria" };
    /**
     * Used for blocked_calllog queries; calllog and blocked_calllog share this shape.
     */
    private final String[] callLogColumns = new String[] {"_id", "contactid", "number", "cachedname", "date","duration","type"};

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper( Context context, String database_name,
                        SQLiteDatabase.CursorFactory factory, int version ) {
            super( context, database_name, factory, version );
        }

        public void createTables(SQLiteDatabase database){
            Log.e("dbadapter", "***********Database Created*****************");

            // contactid is UNIQUE, so insertContact's ignore-on-conflict insert drops a second row
            // with the same key.
            database.execSQL("CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "contactid TEXT UNIQUE, displayname TEXT , lookupuri  TEXT," +
                    "contacturi  TEXT , thumburi TEXT, type TEXT, matchcriteria TEXT );");
            // date is UNIQUE in both call tables, so two calls with the same timestamp cannot both
            // be stored in one table.
            database.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "contactid TEXT, number TEXT , cachedname TEXT , date  LONG UNIQUE,duration  LONG ,type INTEGER );");
            database.execSQL("CREATE TABLE blocked_calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "contactid TEXT, number TEXT , cachedname TEXT , date  LONG UNIQUE,duration  LONG ,type INTEGER );");
        }

        @Override
        public void onCreate( SQLiteDatabase database ) {
            createTables(database);
        }

        @Override
        public void onUpgrade( SQLiteDatabase database, int oldVersion,
                               int newVersion ) {
            Log.e("dbadapter", "***************OnUpgrade*********************");
            Log.w( TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data" );
            onCreate(database);
        }
    }

    /**
     * Prefers a writable handle and falls back to a readable one if SQLiteException is thrown; it
     * returns this so the call can be chained.
     */
    public BlockerDatabase openDatabase() {
        try {
            database = openHelper.getWritableDatabase();
        } catch( SQLiteException ex ) {
            database = openHelper.getReadableDatabase();
        }

        return this;
    }

    // Builds a call log entry from a row of the blocked_calllog table
    public static CallLogEntry cursorToCallLog( Cursor cursor ) {
        // A stored "-1" number becomes null, the same mapping CallLogEntry.fromCursor applies.
        String number = cursor.getString(cursor.getColumnIndex("number"));
        if ("-1".equals(number))
            number = null;
        String name = cursor.getString(cursor.getColumnIndex("cachedname"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
        String contactId = cursor.getString(cursor.getColumnIndex("contactid"));
        int type=cursor.getInt(cursor.getColumnIndex("type"));
        // isNew is always false here, since blocked_calllog keeps no such flag.
        return new CallLogEntry(number, name, date, duration, false,type,contactId);
    }

    /**
     * Returns false only for a null entry; the insert result is not checked, so an entry ignored
     * because its date already exists still yields true.
     */
    public Boolean insertCallLog( CallLogEntry callLog){
        Boolean success=false;
        if(callLog!=null) {

            ContentValues row = new ContentValues();
            row.put("contactid", callLog.contactId);
            row.put("number", callLog.number);
            row.put("cachedname", callLog.name);
            row.put("date", callLog.date);
            row.put("duration", callLog.duration);
            row.put("type", callLog.type);
            // CONFLICT_IGNORE turns a duplicate date into a no-op instead of an exception.
            database.insertWithOnConflict("blocked_calllog", null, row, SQLiteDatabase.CONFLICT_IGNORE);
            Log.d("callLog", callLog.name+" "+callLog.duration+callLog.number);
            success=true;
        }
        return success;
    }

    /**
     * Returns true when a new row was added and false when insertWithOnConflict returned -1, for
     * example because the contactid key already exists.
     */
    public Boolean insertContact( String contactId, String displayName,
                               String lookupUri,String contactUri, String thumburi,String type, String matchCriteria ) {

        Boolean status=false;
        ContentValues row = new ContentValues();
        // For a pattern rule the pattern text, passed as displayName, becomes the key, so
        // deleteContact removes such a rule by its pattern; a plain contact is keyed by its
        // contact id.
        if(matchCriteria!=null)
            row.put("contactid",displayName);
        else
            row.put("contactid", contactId);
        row.put("displayname", displayName);
        row.put("lookupuri", lookupUri);
        row.put("contacturi",contactUri);
        row.put("thumburi",thumburi);
        row.put("type", type);
        row.put("matchcriteria", matchCriteria);
        long id = database.insertWithOnConflict("contact", null, row, SQLiteDatabase.CONFLICT_IGNORE);
        if(id != -1){
            Log.i("DB", contactId + " :  " + id);
            status=true;
        } else {
            Log.i("DB", "** Not Inserted Successfully: " + displayName);
        }
        return status;
    }

    /**
     * SQLite's default = comparison is exact and case-sensitive; any exception is printed and
     * reported as false.
     */
    public boolean isContactSaved(String name){
        boolean status=false;
        try {
            Cursor mCursor = database.query("contact", new String[] {"displayname"}, "displayname=?",
                    new String[] {name}, null, null, "_id", null);
            mCursor.moveToFirst();
            if(mCursor.getCount() > 0){
                Log.d("adapter", " found Match! " + mCursor.getColumnName(0) + " " + mCursor.getString(0));
                status=true;
            }
            mCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return status;
    }


    /**
     * Closes only an open handle, so repeated calls do nothing more; the helper stays usable by
     * openDatabase.
     */
    public void close(){
        if(database != null && database.isOpen())
            database.close();
        Log.d("dbadapter", "********* DB Adapter Close***************");
    }

    /**
     * Scans every row that has a match criterion and returns true at the first one the number
     * satisfies. Criteria other than the four names below are skipped, and any exception ends the
     * scan and returns the result reached so far.
     */
    public boolean isNumberBlocked(String number){
        boolean status=false;

        try {
            Cursor mCursor = database.rawQuery("SELECT displayname,matchcriteria from contact where matchcriteria NOT NULL",null);
            if(mCursor.getCount() > 0){
                while(mCursor.moveToNext()){
                    String contact=mCursor.getString(0);
                    String mcriteria=mCursor.getString(1);
                    Log.d("adapter",contact + " :" + mcriteria +" phone number "+ number);

                    // Criterion names are compared ignoring case, so "exactly same" also selects
                    // this branch.
                    if(mcriteria!=null && mcriteria.equalsIgnoreCase("Exactly Same") ){

                        // PhoneNumberUtils.compare matches numbers as phone numbers rather than
                        // comparing the strings character by character.
                        if(PhoneNumberUtils.compare(number,contact)){
                            Log.e("adapter", "Matched:" + contact + " =>" + number);
                            status=true;
                            break;
                        }

                    }else if(mcriteria!=null && mcriteria.equalsIgnoreCase("Starts With")){
                        // Compares the pattern against the number from index 3, skipping the first
                        // three characters: "+919876543210" with pattern "98765" matches, but
                        // "9876543210" with the same pattern does not, because its index 3 to 7
                        // holds "65432".
                        if(number.regionMatches(3,contact,0,contact.length())){
                            status=true;
                            Log.e("adapter", "Starts With" + contact + " :" + number);
                            break;
                        }
                    }else if(mcriteria!=null && mcriteria.equalsIgnoreCase("Ends With") ){
                        Log.e("adapter", "before number"+contact);
                        // The offset is the number length minus the pattern length, so "5551234"
                        // with pattern "234" compares from index 4; a pattern longer than the
                        // number gives a negative offset, and regionMatches then returns false.
                        if(number.regionMatches(number.length()-contact.length(),contact,0,contact.length()) ) {
                            status = true;
                            Log.e("adapter", "Ends With"+contact+" :"+number);
                            break;
                        }
                    }else if(mcriteria!=null && mcriteria.equalsIgnoreCase("Includes")  ){
                        if(number.contains(contact)){
                            status=true;
                            Log.e("adapter", "Includes" + contact + " :" + number);
                            break;
                        }
                    }
                }

                if(!status){
                    Log.e("adapter", "Did not Matched");
                }
            }
            mCursor.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Returns the cursor already positioned on its first row, so a loop that starts with
     * moveToNext skips that row; it returns null if the query threw, and the caller must close it.
     */
    public Cursor queryContacts(){
        Cursor cursor=null;
        try {
            cursor = database.query("contact", contactColumns, null, null, null, null, "_id", null);
            cursor.moveToFirst();
        }catch (Exception e){e.printStackTrace();}
        return cursor;
    }

    /**
     * Same contract as queryContacts, with rows ordered by date, newest first.
     */
    public Cursor queryBlockedCallLog(){
       Cursor cursor=null;
        try{
            cursor = database.query("blocked_calllog", callLogColumns, null, null, null, null, "date DESC", null);
            cursor.moveToFirst();
        } catch (Exception e){
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Deletes by contactid, which for a pattern rule is the pattern text that insertContact
     * stored; exceptions are printed and swallowed.
     */
    public void deleteContact(String contactId){
        try {
            database.delete("contact", "contactid = ?", new String[]{contactId});
        }catch (Exception e){e.printStackTrace();}
    }

}
