/*
 * Gives the app one read-only SQLite handle onto a prebuilt phone-number lookup database that
 * ships in its assets. On first use the database is copied into the app's databases folder.
 * getInstance creates the single instance: the constructor publishes that folder path through
 * SearchQuery.databaseFolder and copies the asset if no openable file exists, then openDatabase
 * opens the file read-only. Every lookup method runs an equality query on that handle and either
 * fills the CallerInfo it is given or returns a string. getSeriesDetail calls getProviderName and
 * getCircleArea to turn the codes stored in a series row into names.
 */
package com.dravilix.calldetailscreen.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravilix.calldetailscreen.R;
import com.dravilix.calldetailscreen.searchphone.model.SearchQuery;
import com.dravilix.calldetailscreen.util.CallerInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//SERIES TABLE
//series - carrier-state
//tel_series



//CARRIER CODE
//code - provider_name
//providers

//STATES CODE
//code -circel_area
//tel_circels


public class CarrierDatabase extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call and then reused, so the Context passed on any later
     * call is ignored.
     */
    private static CarrierDatabase instance;
    /**
     * Read-only connection set by openDatabase and used by every query method; it stays null until
     * openDatabase runs.
     */
    private SQLiteDatabase database;
    private Context context;


    /**
     * The folder path must be set before prepareDatabase, because the existence check and the
     * asset copy both build their file paths from it.
     */
    private CarrierDatabase(Context context) {
        super(context, "Tel_Carriers_db", null, 1);
        this.context = context;
        SearchQuery.databaseFolder = this.context.getApplicationInfo().dataDir + "/databases/";
        prepareDatabase();

    }


    /**
     * On the first call this copies the file if needed, opens the read-only query handle, and also
     * opens the helper's own connection; later calls just return the stored instance.
     */
    public static CarrierDatabase getInstance(Context context) {
        if (instance == null) {
            Log.i("DatabaseHandler", "Database handler is null");
            instance = new CarrierDatabase(context);
            instance.openDatabase();
            instance.getReadableDatabase();
        }
        return instance;
    }

    /**
     * Empty because the tables come from the copied asset file rather than from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the three lookup tables, then calls onCreate, which creates nothing, so those
        // tables are gone afterwards.
        db.execSQL("DROP TABLE IF EXISTS providers");
        db.execSQL("DROP TABLE IF EXISTS tel_circels");
        db.execSQL("DROP TABLE IF EXISTS tel_series");

        onCreate(db);

    }

    /**
     * Tests for the file by trying to open it read-only: a missing or unopenable file throws
     * SQLiteException, tmpDB stays null, and the method returns false.
     */
    private boolean isDatabaseExisting() {
        SQLiteDatabase tmpDB = null;
        String myPath = SearchQuery.databaseFolder + "Tel_Carriers_db";


        try {

            tmpDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // Database doesn't exist yet.
        }


        // The probe connection is closed at once; only whether the open succeeded matters.
        if (tmpDB != null) {
            tmpDB.close();
        }
        return tmpDB != null;


    }


    /**
     * Overwrites the database file with the asset, copying it in 1024-byte chunks.
     */
    private void copyDatabaseFromAssets() throws IOException {
        //Open your local db as the input stream
        InputStream is = context.getAssets().open("Tel_Carriers_db");
        // Path to the just created empty db
        String outFileName = SearchQuery.databaseFolder + "Tel_Carriers_db";
        //Open the empty db as the output stream
        OutputStream os = new FileOutputStream(outFileName);
        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
        //Close the streams
        os.flush();
        os.close();
        is.close();
    }

    /**
     * getReadableDatabase runs before the copy so the helper creates the databases folder and an
     * empty file, which the copy then overwrites. A copy failure becomes an Error that nothing
     * here catches.
     */
    public void prepareDatabase() {
        boolean dbExist = isDatabaseExisting();
        if (!dbExist) {
            this.getReadableDatabase();
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Opens a connection separate from the one SQLiteOpenHelper manages, so close has to shut
     * both.
     */
    public void openDatabase() {
        String dbPath = SearchQuery.databaseFolder + "Tel_Carriers_db";
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }


    /////////////////SQL Queries///////////////////////////////////

    public CallerInfo getSeriesDetail(String substring, CallerInfo details) {
        // Looks up a series in tel_series and uses only the first matching row. SimSlot receives
        // the series value read as an int, and the stored carrier and state codes are turned into
        // names through providers and tel_circels. For example, if the row holds carrier code C
        // and providers has no code C, the carrier becomes the na string. If no row matches, the
        // slot is 0 and both carrier and circle get the unknown string.
        String columns[] = {"series", "carrier", "state"};
        String selection = "series" + "=?";
        String[] selectionArgs = {substring};
        Cursor qrcursor = database.query("tel_series", columns, selection, selectionArgs, null, null, null);
        String value = this.context.getString(R.string.na);
        if (qrcursor.moveToFirst()) {
            details.setSimSlot(qrcursor.getInt(qrcursor.getColumnIndex("series")));
            String carrier = qrcursor.getString(qrcursor.getColumnIndex("carrier"));
            String state = qrcursor.getString(qrcursor.getColumnIndex("state"));


            // A null code in the row leaves that field of details as it was passed in.
            if (carrier != null) {
                details.setCarrier(getProviderName(carrier));
            }
            if (state != null) {
                details.setCircle(getCircleArea(state));
            }
        } else {
            Log.e("DatabaseHandler(getNumberDetail)", "Inside");
            details.setSimSlot(0);
            details.setCarrier(this.context.getString(R.string.unKnown));
            details.setCircle(this.context.getString(R.string.unKnown));
        }

        if (qrcursor != null) {
            qrcursor.close();
        }

        return details;
    }


    /**
     * Returns provider_name for the first providers row whose code matches, or the na string when
     * none matches.
     */
    public String getProviderName(String carrier) {
        String provider_name;
        String value = this.context.getString(R.string.na);
        String columns[] = {"provider_name"};
        String selection = "code" + "=?";
        String[] selectionArgs = {carrier};
        Cursor qrcursor = database.query("providers", columns, selection, selectionArgs, null, null, null);
        if (qrcursor.moveToFirst()) {
            provider_name = qrcursor.getString(qrcursor.getColumnIndex("provider_name"));
        } else {
            qrcursor.close();
            return value;
        }

        qrcursor.close();
        return provider_name;
    }

    /**
     * Same pattern as getProviderName, against tel_circels, returning circel_area or the na
     * string.
     */
    public String getCircleArea(String state) {
        String circleArea;
        String value = this.context.getString(R.string.na);
        String columns[] = {"circel_area"};
        String selection = "code" + "=?";
        String[] selectionArgs = {state};
        Cursor qrcursor = database.query("tel_circels", columns, selection, selectionArgs, null, null, null);
        if (qrcursor.moveToFirst()) {
            circleArea = qrcursor.getString(qrcursor.getColumnIndex("circel_area"));

        } else {
            qrcursor.close();
            return value;
        }

        qrcursor.close();
        return circleArea;
    }

    /**
     * Looks up a fixed-line area code. When a row matches, SimSlot gets the area code as an int
     * and the circle gets the location, which may be null. With no match only SimSlot is reset to
     * 0, and the carrier and circle keep their incoming values.
     */
    public CallerInfo getFixedLineDetail(String substring, CallerInfo details) {
        String columns[] = {"location", "area_code"};
        String selection = "area_code" + "=?";
        String[] selectionArgs = {substring};
        Cursor qrcursor = database.query("pakistan_fixedline_area_code", columns, selection, selectionArgs, null, null, null);
        String value = null;
        if (qrcursor.moveToFirst()) {
            details.setSimSlot(qrcursor.getInt(qrcursor.getColumnIndex("area_code")));
            value = qrcursor.getString(qrcursor.getColumnIndex("location"));
            if (value != null) {
                details.setCircle(value);
            } else {

                details.setCircle(null);
            }
        } else {
            details.setSimSlot(0);

        }

        if (qrcursor != null) {
            qrcursor.close();
        }
        return details;
    }

    public CallerInfo getEgyptDetail(String substring, CallerInfo details) {
        // Same flow as getFixedLineDetail, but against the Egypt area-code table and its locatio
        // column.
        String columns[] = {"locatio", "area_code"};
        String selection = "area_code" + "=?";
        String[] selectionArgs = {substring};
        Cursor qrcursor = database.query("table_egypt_std_area_code", columns, selection, selectionArgs, null, null, null);
        String location = null;
        if (qrcursor.moveToFirst()) {
            details.setSimSlot(qrcursor.getInt(qrcursor.getColumnIndex("area_code")));
            location = qrcursor.getString(qrcursor.getColumnIndex("locatio"));
            if (location != null) {
                details.setCircle(location);
            } else {
                details.setCircle(null);
            }

        } else {
            details.setSimSlot(0);

        }
        if (qrcursor != null) {
            qrcursor.close();
        }
        return details;
    }

    public CallerInfo getBangladeshDetail(String substring, CallerInfo details) {
        // Same flow as getFixedLineDetail, against the Bangladesh area-code table.
        String columns[] = {"location", "area_code"};
        String selection = "area_code" + "=?";
        String[] selectionArgs = {substring};
        Cursor qrcursor = database.query("table_bangladesh_std_area_code", columns, selection, selectionArgs, null, null, null);
        String location = null;
        if (qrcursor.moveToFirst()) {
            details.setSimSlot(qrcursor.getInt(qrcursor.getColumnIndex("area_code")));
            location = qrcursor.getString(qrcursor.getColumnIndex("location"));
            if (location != null) {
                details.setCircle(location);
            } else {
                details.setCircle(null);
            }
        } else {
            details.setSimSlot(0);
        }

        if (qrcursor != null) {
            qrcursor.close();
        }
        return details;
    }

    /**
     * Returns the country name for a timezone ID, or null when there is no row. The finally block
     * closes the cursor even if the query throws, unlike the series and area-code lookups.
     */
    public String getCountryNameByTimezone(String zoneID) {
        String country = null;
        Cursor qrcursor = null;

        try {
            final String[] columns = {"country_name"};
            final String selection = "country_timezone" + "=?";
            final String[] selectionArgs = {zoneID};
            qrcursor = database.query("Timezone_Countries", columns, selection, selectionArgs, null, null, null);
            if (qrcursor.moveToFirst()) {
                country = qrcursor.getString(qrcursor.getColumnIndex("country_name"));
            }
        } finally {
            if (qrcursor != null && !qrcursor.isClosed()) {
                qrcursor.close();
            }
        }
        return country;
    }

    /**
     * Maps a SIM country ISO code to the stored countryname_dialcode text, or null when there is
     * no row.
     */
    public String getCountryDialName(String simCountryISO) {
        String dialCode = null;
        Cursor qrcursor = null;

        try {

            final String[] columns = {"countryname_dialcode"};
            final String selection = "country_code" + "=?";
            final String[] selectionArgs = {simCountryISO};
            qrcursor = database.query("CountryCodeName", columns, selection, selectionArgs, null, null, null);
            if (qrcursor.moveToFirst()) {
                dialCode = qrcursor.getString(qrcursor.getColumnIndex("countryname_dialcode"));
            }
        } finally {
            if (qrcursor != null && !qrcursor.isClosed()) {
                qrcursor.close();
            }
        }
        return dialCode;
    }

    /**
     * Russian numbers take the carrier name directly from the provider column, with no second
     * lookup. A match leaves the circle untouched. With no match, SimSlot is 0 and both carrier
     * and circle get the not_found string.
     */
    public CallerInfo getRussiaDetail(String substring, CallerInfo details) {
        Log.v("data", "getRussiaNumberDetail telSeries " + substring);
        String columns[] = {"code", "provider"};
        String selection = "code" + "=?";
        String[] selectionArgs = {substring};
        Cursor qrcursor = database.query("Russia_Providers", columns, selection, selectionArgs, null, null, null);

        if (qrcursor.moveToFirst()) {
            details.setSimSlot(qrcursor.getInt(qrcursor.getColumnIndex("code")));
            String carrier = qrcursor.getString(qrcursor.getColumnIndex("provider"));
            if (carrier != null) {
                details.setCarrier(carrier);
            }


        }
        else
        {
            Log.v("data","else confirm");
            details.setSimSlot(0);
            details.setCarrier(this.context.getString(R.string.not_found));
            details.setCircle(this.context.getString(R.string.not_found));
        }

        if (qrcursor != null) {
            qrcursor.close();
        }
        return details;
    }

}
