/*
 * Serves the app's weather database through a content provider: URIs under the
 * com.quasanix.iweather authority map to the cityinfo, cities or PROVINCE tables, and a trailing
 * number picks one row by _id. A SQLiteOpenHelper built in onCreate supplies the database to each
 * call, and the helper's onCreate creates the cityinfo table. Insert, update and delete call
 * notifyChange, so cursors that query tied to a URI can see the change.
 */
package com.quasanix.iweather.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class WeatherProvider extends ContentProvider {

	/**
	 * Every query sorts by this order, whatever sortOrder the caller passes.
	 */
	public static final String ORDER = "show_order ASC";

	private static final UriMatcher URI_MATCHER;

	private static final String DATABASE_NAME = "iseasou.db";

	private static final int DATABASE_VERSION = 1;
	/**
	 * Each table has a whole-table match code and, one higher, a single-row code: 10/11, 20/21 and
	 * 30/31.
	 */
	private static final int CITY_INFO = 10;

	private static final int CITY_INFO_ID = 11;

	private static final int CITY = 20;

	private static final int CITY_ID = 21;

	private static final int PROVINCE = 30;

	private static final int PROVINCE_ID = 31;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("weatherprovider", "create new table");
			// A row holds the city's id and name, a weather picture number, the serialized weather
			// in full_data, a temperature text, the last update time, and show_order, which sets
			// the display order.
			String createString = "CREATE TABLE " + "cityinfo"
					+ " (" + "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "city_id" + " TEXT NOT NULL,"
					+ "city_name" + " TEXT NOT NULL,"
					+ "weatherlike" + " INTEGER ,"
					+ "full_data" + " BLOB," + "temperature" + " TEXT,"
					+ "last_update" + " INTEGER ,"
					+ "show_order" + " INTERGER NOT NULL);";
			db.execSQL(createString);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

	private DatabaseHelper mOpenHelper;

	static {

		// The # wildcard matches digits only, so the id later read with getPathSegments().get(1)
		// is numeric when it is joined into SQL.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI("com.quasanix.iweather", "cityinfo", CITY_INFO);
		URI_MATCHER.addURI("com.quasanix.iweather", "cityinfo/#", CITY_INFO_ID);

		URI_MATCHER.addURI("com.quasanix.iweather", "cities", CITY);
		URI_MATCHER.addURI("com.quasanix.iweather", "cities/#", CITY_ID);

		URI_MATCHER.addURI("com.quasanix.iweather", "PROVINCE", PROVINCE);
		URI_MATCHER.addURI("com.quasanix.iweather", "PROVINCE/#", PROVINCE_ID);

	}

	@Override
	public boolean onCreate() {
		// This only builds the helper; the database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case CITY_INFO:
			count = db.delete("cityinfo", where, whereArgs);
			break;
		case CITY_INFO_ID:
			String noteId = uri.getPathSegments().get(1);

			// The id from the URI is ANDed with any caller selection; for example, cityinfo/5 with
			// where "city_id = ?" deletes with "_id=5 AND (city_id = ?)".
			count = db.delete("cityinfo", "_id"
					+ "=" + noteId + (!TextUtils.isEmpty(where) ? " AND ("
					+ where + ')' : ""), whereArgs);
			break;

		case CITY:
			count = db.delete("cities", where, whereArgs);
			break;
		case CITY_ID:
			String cId = uri.getPathSegments().get(1);

			count = db.delete("cities", "_id" + "="
					+ cId + (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
					: ""), whereArgs);
			break;
		// A URI that matches no case deletes nothing, and 0 is returned.
		default:
		}

		// Cursors registered on this URI or a parent are told of the change, as after insert and
		// update.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri newUri;
		// A null value set inserts nothing and returns null without notifying.
		if (initialValues != null) {
			ContentValues values = new ContentValues(initialValues);
			long rowId;

			String tableName;
			Uri contentUri;

			switch (URI_MATCHER.match(uri)) {
			case CITY_INFO:
				tableName = "cityinfo";
				contentUri = DBColumn.CityInfo.CONTENT_URI;
				break;
			case CITY:
				tableName = "cities";
				contentUri = DBColumn.CityDB.CONTENT_URI;
				break;
			// Only whole-table URIs accept inserts; single-row and PROVINCE URIs throw.
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// The null-column argument lets insert build a valid statement when values is empty.
			// insert returns -1 on failure, which leads to the SQLException below.
			rowId = db.insert(tableName, "unews", values);
			if (rowId > 0) {

				// The new row's URI is the table's content URI plus the row id; for example, id 7
				// appends /7.
				newUri = ContentUris.withAppendedId(contentUri, rowId);
				getContext().getContentResolver().notifyChange(newUri, null);
				return newUri;
			}

			throw new SQLException("Failed to insert row into " + uri);
		}

		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URI_MATCHER.match(uri)) {
		// Each single-row case adds an _id filter and falls through to the whole-table case, which
		// picks the table.
		case CITY_INFO_ID:
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
		case CITY_INFO:
			qb.setTables("cityinfo");
			break;
		case CITY_ID:
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
		case CITY:
			qb.setTables("cities");
			break;
		case PROVINCE_ID:
			qb.appendWhere("_id" + "="
					+ uri.getPathSegments().get(1));
		case PROVINCE:
			qb.setTables("PROVINCE");
			break;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, ORDER);
		// Ties the cursor to the requested URI, so notifyChange calls from insert, update and
		// delete reach it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		Log.i("provider", "query:");
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase database = mOpenHelper.getWritableDatabase();

		int count = 0;

		// Only cityinfo, cityinfo/# and cities/# update rows; any other URI leaves count at 0 but
		// still sends the notification below.
		switch (URI_MATCHER.match(uri)) {
		case CITY_INFO:
			count = database.update("cityinfo", values, where,
					whereArgs);
			break;
		case CITY_INFO_ID:

			String noteId = uri.getPathSegments().get(1);

			// As in delete, the row id is combined with any caller selection as "_id=N AND
			// (where)".
			count = database.update(
					"cityinfo",
					values,
					"_id"
							+ "="
							+ noteId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		case CITY_ID:

			String cId = uri.getPathSegments().get(1);

			count = database.update(
					"cities",
					values,
					"_id"
							+ "="
							+ cId
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
