/*
 * Wraps the app's single SQLite database behind one shared instance. It stores recently searched
 * flight codes, answers airport lookups by country or by airport code, and keeps one cached row
 * per flight number. Callers get the instance through getInstance, which puts the given Context in
 * a static field that open and checkDataBase later use. Every query method opens the database
 * itself when no handle exists, and close clears the helper and handle so the next call reopens
 * them. checkDataBase replaces the database file with the copy bundled in the app assets whenever
 * the version marker in the default shared preferences does not match, and the helper's onCreate
 * and onUpgrade add the cache table.
 */
package com.brimeza.ivuelosp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.brimeza.ivuelosp.object.Repo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Access to the application database: recent flight codes, airports and
 * cached flight information.
 */
public final class iVuelosDbAdapter {

	/**
	 * Row id column, used in updateFlyCode's where clause and declared as the autoincrement
	 * primary key of the cache table.
	 */
	public static final String KEY_ROWID = "_id";
	/**
	 * Created eagerly, and getInstance always returns this same object, so every caller shares
	 * mDbHelper and mDb.
	 */
	private static iVuelosDbAdapter adapter = new iVuelosDbAdapter();
	/**
	 * Database name
	 */
	public static final String DATABASE_NAME = "ivuelos.db";
	/**
	 * Column names of the recents table; getAllCodesRecent sorts on RECENTS_TIME.
	 */
	public static final String RECENTS_FLYCODE = "flycode";
	public static final String RECENTS_TIME = "time";
	/**
	 * Overwritten on each getInstance call, so open and checkDataBase use whichever context was
	 * passed most recently.
	 */
	private static Context context;
	/**
	 * A null mDbHelper means closed: open only builds a helper when this is null, and close resets
	 * both fields together.
	 */
	private DatabaseHelper mDbHelper = null;
	private SQLiteDatabase mDb = null;

	/**
	 * Passed to SQLiteOpenHelper; an existing file with a lower stored version triggers onUpgrade
	 * instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String RECENTS_TABLE = "recents";
	private static final String CACHE_TABLE = "cache_data";

	private static final String DB_PATH = "/data/data/com.brimeza.ivuelosp/databases/";

	/**
	 * Must be called at least once before open or checkDataBase, because both read the static
	 * context set here.
	 */
	public static iVuelosDbAdapter getInstance(Context con) {
		context = con;
		return adapter;
	}

	/**
	 * getWritableDatabase creates or upgrades the file as needed, so onCreate or onUpgrade of
	 * DatabaseHelper may run during this call; a second call while open does nothing.
	 */
	public void open() throws SQLException {
		if (mDbHelper == null) {
			this.mDbHelper = new DatabaseHelper(context);
			this.mDb = this.mDbHelper.getWritableDatabase();
		}
	}

	/**
	 * A second call does nothing, because the helper is already null; any later query reopens
	 * through open.
	 */
	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
			mDb = null;
		}
	}

	/**
	 * Copies the bundled database from the assets when the stored database
	 * version differs from the current one.
	 */
	public void checkDataBase() {
		// The marker is null on first run, before any copy has succeeded.
		String version = PreferenceManager.getDefaultSharedPreferences(
				context).getString("VERSION_DB", null);
		// Copies only on first run or when the stored marker is not exactly "v16".
		if (version == null || !version.equals("v16")) {
			try {
				InputStream myInput = context.getAssets().open(DATABASE_NAME);

				// getDatabasePath resolves the same location SQLiteOpenHelper uses for
				// DATABASE_NAME, so the copied file is the one open later reads.
				String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();
				File exportDir = context.getDatabasePath(DATABASE_NAME).getParentFile();
				// On a fresh install the databases directory may not exist yet, and opening the
				// output stream would then fail.
				if (!exportDir.exists()) {
					exportDir.mkdirs();
				}

				// FileOutputStream truncates an existing file, so rows added since the last copy,
				// such as recents and cache rows, are replaced by the asset contents.
				OutputStream myOutput = new FileOutputStream(outFileName);
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, which ends the loop; a 2500-byte asset is
				// written as chunks of 1024, 1024 and 452 bytes.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				myInput.close();

				// The marker is stored only after the whole copy finished, so if an IOException is
				// thrown the marker stays unset and the next call retries the copy.
				SharedPreferences.Editor pref = PreferenceManager
						.getDefaultSharedPreferences(context).edit();
				// Remember the installed database version, once it is copied
				pref.putString("VERSION_DB", "v16");
				pref.commit();

			} catch (IOException e) {
				// Failure is only printed; the caller gets no signal and the marker is left as it
				// was.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns at most Repo.MAX_RECENT rows, newest time first; "LIMIT 0,N" means offset 0, count
	 * N, so with N = 10 and 15 rows stored only the 10 latest come back. The caller owns the
	 * returned cursor.
	 */
	public Cursor getAllCodesRecent() {
		if (mDb == null)
			open();
		final String sql = "select * from " + RECENTS_TABLE
				+ " order by " + RECENTS_TIME + " DESC" + " LIMIT 0,"
				+ Repo.MAX_RECENT;
		return mDb.rawQuery(sql, null);
	}

	/**
	 * Adds a new row on every call and does not look for an existing row with the same code;
	 * updateFlyCode is the path for changing a stored row.
	 */
	public void createFlyCode(String flightcode, long time) {
		if (mDb == null)
			open();

		ContentValues initialValues = new ContentValues();
		initialValues.put(RECENTS_FLYCODE, flightcode);
		// The long is stored as its decimal string, for example 1700000000000 becomes
		// "1700000000000".
		initialValues.put(RECENTS_TIME, "" + time);

		mDb.insert(RECENTS_TABLE, null, initialValues);
	}

	/**
	 * Returns true when at least one row with this row id was changed, and false when none
	 * matched.
	 */
	public boolean updateFlyCode(long rowId, String flightcode, long time) {
		if (mDb == null)
			open();

		ContentValues initialValues = new ContentValues();
		initialValues.put(RECENTS_FLYCODE, flightcode);
		initialValues.put(RECENTS_TIME, "" + time);
		return mDb.update(RECENTS_TABLE, initialValues, KEY_ROWID + "="
				+ rowId, null) > 0;
	}

	/**
	 * The country code is bound through "?" rather than concatenated into the SQL; String.valueOf
	 * turns a null argument into the text "null", so a null code matches rows whose value is that
	 * text instead of throwing.
	 */
	public Cursor getAirportFromCountry(final String countryCode) {
		if (mDb == null)
			open();
		// Sorted by cityname so callers receive the airports of a country in city-name order.
		final String order = "order by cityname";
		final String str = "SELECT airportcode, cityname, city, latitude, longitude FROM airports WHERE countryCode=? "
				+ order;
		return mDb.rawQuery(str, new String[] { String.valueOf(countryCode) });
	}

	/**
	 * Binds the code the same way as getAirportFromCountry; if several rows share the code, all
	 * are returned and the caller picks from the cursor.
	 */
	public Cursor getInformationAirport(final String airportcode) {
		if (mDb == null)
			open();
		final String str = "select countrycode,latitude,longitude,city from airports where airportcode=?";
		return mDb.rawQuery(str, new String[] { String.valueOf(airportcode) });
	}

	/**
	 * Inner class, so its callbacks can call the adapter's createTableCache.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when no database file exists yet. It creates only the cache table; this class
		 * creates no recents or airports table.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTableCache(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Files from versions below 3 gain the cache table; the "IF NOT EXISTS" in
			// createTableCache makes this harmless if the table is already there.
			if (oldVersion < 3) {
				createTableCache(db);
			}
		}
	}

	/*
	 * CREATE TABLE CACHE
	 */
	private void createTableCache(final SQLiteDatabase db) {
		// Every column is TEXT, and each name must match a key put in getContentValues, or insert
		// and update fail for that column.
		final String sql = "CREATE TABLE IF NOT EXISTS "
				+ CACHE_TABLE
				+ " ("
				+ KEY_ROWID
				+ " integer primary key autoincrement,"
				+ "date TEXT, "
				+ "time TEXT, "
				+ "numflight TEXT, "
				+ "status TEXT, "
				+ "company TEXT, "
				+ "expectedDuration TEXT, "
				+ "plane TEXT, "
				+ "origin TEXT, "
				+ "origin2 TEXT, "
				+ "oridate TEXT, "
				+ "oriTimeScheduled TEXT, "
				+ "terminalDepar TEXT, "
				+ "gateDepar TEXT, "
				+ "oriTimeExpected TEXT, "
				+ "oriTimeGate TEXT, "
				+ "oriTimeRunWay TEXT, "
				+ "destination TEXT, "
				+ "destination2 TEXT, "
				+ "desdate TEXT, "
				+ "desTimeScheduled TEXT, "
				+ "terminalArrive TEXT, " + "room TEXT, " + "tape TEXT, "
				+ "desTimeExpected TEXT, " + "desTimeGate TEXT, "
				+ "desTimeRunWay TEXT, " + "wea_org_name TEXT, "
				+ "wea_org_city_data TEXT, " + "wea_org_longitude TEXT, "
				+ "wea_org_latitude TEXT, " + "wea_org_cur_temp_c TEXT, "
				+ "wea_org_cur_temp_f TEXT, " + "wea_org_cur_humidity TEXT, "
				+ "wea_org_cur_icon TEXT, " + "wea_org_for_0_day TEXT, "
				+ "wea_org_for_0_icon TEXT, " + "wea_org_for_0_high_f TEXT, "
				+ "wea_org_for_0_low_f TEXT, " + "wea_org_for_0_high_c TEXT, "
				+ "wea_org_for_0_low_c TEXT, " + "wea_org_for_1_day TEXT, "
				+ "wea_org_for_1_icon TEXT, " + "wea_org_for_1_high_f TEXT, "
				+ "wea_org_for_1_low_f TEXT, " + "wea_org_for_1_high_c TEXT, "
				+ "wea_org_for_1_low_c TEXT, " + "wea_org_for_2_day TEXT, "
				+ "wea_org_for_2_icon TEXT, " + "wea_org_for_2_high_f TEXT, "
				+ "wea_org_for_2_low_f TEXT, " + "wea_org_for_2_high_c TEXT, "
				+ "wea_org_for_2_low_c TEXT, " + "wea_org_for_3_day TEXT, "
				+ "wea_org_for_3_icon TEXT, " + "wea_org_for_3_high_f TEXT, "
				+ "wea_org_for_3_low_f TEXT, " + "wea_org_for_3_high_c TEXT, "
				+ "wea_org_for_3_low_c TEXT, " + "wea_des_cur_icon TEXT, "
				+ "wea_des_cur_humidity TEXT, " + "wea_des_cur_temp_f TEXT, "
				+ "wea_des_cur_temp_c TEXT, " + "wea_des_latitude TEXT, "
				+ "wea_des_longitude TEXT, " + "wea_des_city_data TEXT, "
				+ "wea_des_name TEXT, " + "wea_des_for_0_day TEXT, "
				+ "wea_des_for_0_icon TEXT, " + "wea_des_for_0_high_f TEXT, "
				+ "wea_des_for_0_low_f TEXT, " + "wea_des_for_0_high_c TEXT, "
				+ "wea_des_for_0_low_c TEXT, " + "wea_des_for_1_day TEXT, "
				+ "wea_des_for_1_icon TEXT, " + "wea_des_for_1_high_f TEXT, "
				+ "wea_des_for_1_low_f TEXT, " + "wea_des_for_1_high_c TEXT, "
				+ "wea_des_for_1_low_c TEXT, " + "wea_des_for_2_day TEXT, "
				+ "wea_des_for_2_icon TEXT, " + "wea_des_for_2_high_f TEXT, "
				+ "wea_des_for_2_low_f TEXT, " + "wea_des_for_2_high_c TEXT, "
				+ "wea_des_for_2_low_c TEXT, " + "wea_des_for_3_day TEXT, "
				+ "wea_des_for_3_icon TEXT, " + "wea_des_for_3_high_f TEXT, "
				+ "wea_des_for_3_low_f TEXT, " + "wea_des_for_3_high_c TEXT, "
				+ "wea_des_for_3_low_c TEXT);";
		db.execSQL(sql);
	}

	/*
	 * INSERT CACHE FLIGHT
	 */
	public void insertCacheFlights() {
		// Acts as an upsert keyed on the flight number of the flight currently held in
		// Repo.infPrv, not on a parameter.
		if (mDb == null)
			open();

		final String fnum = Repo.infPrv.getNumflight();
		final String[] args = new String[] { String.valueOf(fnum) };
		final String selection = "SELECT * FROM " + CACHE_TABLE
				+ " WHERE numflight=?";
		final Cursor cursor = mDb.rawQuery(selection, args);
		// Only the row count is needed to choose between update and insert.
		final int count = cursor.getCount();
		// Closed before writing so the read cursor is released first.
		cursor.close();
		// With one or more matching rows, every row with that numflight is overwritten; with none,
		// one new row is inserted, and _id is assigned by autoincrement.
		if (count > 0) {
			mDb.update(CACHE_TABLE, getContentValues(), "numflight=?", args);
		} else
			mDb.insert(CACHE_TABLE, null, getContentValues());
	}

	/*
	 * SELECT CACHED FLIGHT
	 */
	public Cursor selectCacheFlights(final String fnum) {
		// Returns all cached rows for the flight number, or an empty cursor when none is cached;
		// the caller must close it.
		if (mDb == null)
			open();
		final String selection = "SELECT * FROM " + CACHE_TABLE
				+ " WHERE numflight=?";
		return mDb.rawQuery(selection, new String[] { String.valueOf(fnum) });
	}

	/*
	 * GET INFORMATION FROM CLASS
	 */
	private ContentValues getContentValues() {
		// Each key here is a column of the cache table; date and time record when the row was
		// written, taken from the current Calendar and CodeUtils.getHour, not from the flight
		// data.
		ContentValues contentValues = new ContentValues();

		contentValues.put("date", CodeUtils.buildStringDate(Calendar
				.getInstance()));
		contentValues.put("time", CodeUtils.getHour());
		// numflight is also the key insertCacheFlights searches on, so it must come from the same
		// Repo.infPrv flight used there.
		contentValues.put("numflight", Repo.infPrv.getNumflight());
		contentValues.put("status", Repo.infPrv.getFliData().getStatus());
		contentValues.put("company", Repo.infPrv.getFliData().getCompany());
		contentValues.put("expectedDuration", Repo.infPrv.getFliData()
				.getExpectedDuration());
		contentValues.put("plane", Repo.infPrv.getFliData().getPlane());
		contentValues.put("origin", Repo.infPrv.getFliData().getOrigin());
		contentValues.put("origin2", Repo.infPrv.getFliData().getOrigin2());
		contentValues.put("oridate", Repo.infPrv.getFliData().getOridate());
		contentValues.put("oriTimeScheduled", Repo.infPrv.getFliData()
				.getOriTimeScheduled());
		contentValues.put("terminalDepar", Repo.infPrv.getFliData()
				.getTerminalDepar());
		contentValues.put("gateDepar", Repo.infPrv.getFliData().getGateDepar());
		contentValues.put("oriTimeExpected", Repo.infPrv.getFliData()
				.getOriTimeExpected());
		contentValues.put("oriTimeGate", Repo.infPrv.getFliData()
				.getOriTimeGate());
		contentValues.put("oriTimeRunWay", Repo.infPrv.getFliData()
				.getOriTimeRunWay());
		contentValues.put("destination", Repo.infPrv.getFliData()
				.getDestination());
		contentValues.put("destination2", Repo.infPrv.getFliData()
				.getDestination2());
		contentValues.put("desdate", Repo.infPrv.getFliData().getDesdate());
		contentValues.put("desTimeScheduled", Repo.infPrv.getFliData()
				.getDesTimeScheduled());
		contentValues.put("terminalArrive", Repo.infPrv.getFliData()
				.getTerminalArrive());
		contentValues.put("room", Repo.infPrv.getFliData().getRoom());
		contentValues.put("tape", Repo.infPrv.getFliData().getTape());
		contentValues.put("desTimeExpected", Repo.infPrv.getFliData()
				.getDesTimeExpected());
		contentValues.put("desTimeGate", Repo.infPrv.getFliData()
				.getDesTimeGate());
		contentValues.put("desTimeRunWay", Repo.infPrv.getFliData()
				.getDesTimeRunWay());

		// WEA_ORG
		contentValues.put("wea_org_name", Repo.infPrv.getFliData()
				.getCityweaOrg().getName());
		// The origin weather group holds current conditions plus four forecast slots, numbered 0
		// to 3, each with a day, an icon and high and low values in both °F and °C.
		contentValues.put("wea_org_city_data", Repo.infPrv.getFliData()
				.getCityweaOrg().getCity_data());
		contentValues.put("wea_org_longitude", Repo.infPrv.getFliData()
				.getCityweaOrg().getLongitude());
		contentValues.put("wea_org_latitude", Repo.infPrv.getFliData()
				.getCityweaOrg().getLatitude());
		contentValues.put("wea_org_cur_temp_c", Repo.infPrv.getFliData()
				.getCityweaOrg().getCur_temp_c());
		contentValues.put("wea_org_cur_temp_f", Repo.infPrv.getFliData()
				.getCityweaOrg().getCur_temp_f());
		contentValues.put("wea_org_cur_humidity", Repo.infPrv.getFliData()
				.getCityweaOrg().getCur_humidity());
		contentValues.put("wea_org_cur_icon",
				Repo.infPrv.getFliData().getCityweaOrg().getCur_icon());
		contentValues.put("wea_org_for_0_day", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_0_day());
		contentValues.put("wea_org_for_0_icon", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_0_icon());
		contentValues.put("wea_org_for_0_high_f", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_0_high_f());
		contentValues.put("wea_org_for_0_low_f", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_0_low_f());
		contentValues.put("wea_org_for_0_high_c", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_0_high_c());
		contentValues.put("wea_org_for_0_low_c", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_0_low_c());
		contentValues.put("wea_org_for_1_day", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_1_day());
		contentValues.put("wea_org_for_1_icon", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_1_icon());
		contentValues.put("wea_org_for_1_high_f", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_1_high_f());
		contentValues.put("wea_org_for_1_low_f", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_1_low_f());
		contentValues.put("wea_org_for_1_high_c", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_1_high_c());
		contentValues.put("wea_org_for_1_low_c", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_1_low_c());
		contentValues.put("wea_org_for_2_day", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_2_day());
		contentValues.put("wea_org_for_2_icon", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_2_icon());
		contentValues.put("wea_org_for_2_high_f", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_2_high_f());
		contentValues.put("wea_org_for_2_low_f", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_2_low_f());
		contentValues.put("wea_org_for_2_high_c", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_2_high_c());
		contentValues.put("wea_org_for_2_low_c", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_2_low_c());
		contentValues.put("wea_org_for_3_day", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_3_day());
		contentValues.put("wea_org_for_3_icon", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_3_icon());
		contentValues.put("wea_org_for_3_high_f", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_3_high_f());
		contentValues.put("wea_org_for_3_low_f", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_3_low_f());
		contentValues.put("wea_org_for_3_high_c", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_3_high_c());
		contentValues.put("wea_org_for_3_low_c", Repo.infPrv.getFliData()
				.getCityweaOrg().getFor_3_low_c());

		// WEA_DES
		contentValues.put("wea_des_name", Repo.infPrv.getFliData()
				.getCityweaDes().getName());
		// The destination group repeats the origin group's column layout, with the wea_des prefix.
		contentValues.put("wea_des_city_data", Repo.infPrv.getFliData()
				.getCityweaDes().getCity_data());
		contentValues.put("wea_des_longitude", Repo.infPrv.getFliData()
				.getCityweaDes().getLongitude());
		contentValues.put("wea_des_latitude", Repo.infPrv.getFliData()
				.getCityweaDes().getLatitude());
		contentValues.put("wea_des_cur_temp_c", Repo.infPrv.getFliData()
				.getCityweaDes().getCur_temp_c());
		contentValues.put("wea_des_cur_temp_f", Repo.infPrv.getFliData()
				.getCityweaDes().getCur_temp_f());
		contentValues.put("wea_des_cur_humidity", Repo.infPrv.getFliData()
				.getCityweaDes().getCur_humidity());
		contentValues.put("wea_des_cur_icon",
				Repo.infPrv.getFliData().getCityweaDes().getCur_icon());
		contentValues.put("wea_des_for_0_day", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_0_day());
		contentValues.put("wea_des_for_0_icon", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_0_icon());
		contentValues.put("wea_des_for_0_high_f", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_0_high_f());
		contentValues.put("wea_des_for_0_low_f", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_0_low_f());
		contentValues.put("wea_des_for_0_high_c", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_0_high_c());
		contentValues.put("wea_des_for_0_low_c", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_0_low_c());
		contentValues.put("wea_des_for_1_day", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_1_day());
		contentValues.put("wea_des_for_1_icon", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_1_icon());
		contentValues.put("wea_des_for_1_high_f", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_1_high_f());
		contentValues.put("wea_des_for_1_low_f", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_1_low_f());
		contentValues.put("wea_des_for_1_high_c", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_1_high_c());
		contentValues.put("wea_des_for_1_low_c", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_1_low_c());
		contentValues.put("wea_des_for_2_day", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_2_day());
		contentValues.put("wea_des_for_2_icon", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_2_icon());
		contentValues.put("wea_des_for_2_high_f", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_2_high_f());
		contentValues.put("wea_des_for_2_low_f", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_2_low_f());
		contentValues.put("wea_des_for_2_high_c", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_2_high_c());
		contentValues.put("wea_des_for_2_low_c", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_2_low_c());
		contentValues.put("wea_des_for_3_day", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_3_day());
		contentValues.put("wea_des_for_3_icon", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_3_icon());
		contentValues.put("wea_des_for_3_high_f", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_3_high_f());
		contentValues.put("wea_des_for_3_low_f", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_3_low_f());
		contentValues.put("wea_des_for_3_high_c", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_3_high_c());
		contentValues.put("wea_des_for_3_low_c", Repo.infPrv.getFliData()
				.getCityweaDes().getFor_3_low_c());

		// The values hold every column except _id, so an insert lets SQLite assign the id and an
		// update keeps the existing one.
		return contentValues;
	}
}
