/*
 * A content provider over one SQLite table of city rows, addressed either as the whole table or as
 * one row by a trailing numeric id. delete, query and update resolve the URI with the static
 * matcher, then either pass the caller's selection through or replace it with an _id filter.
 * insert does not consult the matcher; it writes to the table and notifies observers on the new
 * row's URI. onCreate must run first because every data method takes its database from mDbHelper.
 */
package com.quasanix.iweather.parce;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 数据库操作
 */
public class DBHelper extends ContentProvider{
		/**
		 * Set in onCreate; every data method calls getWritableDatabase on it.
		 */
		private DatabaseHelper mDbHelper;
		private static final String AUTHORITIES = "com.seasou.weather";
		private static final String TAB_NAME = "cityinfo";
		
		/**
		 * Codes returned by URI_MATCHER; any other URI yields NO_MATCH, which no switch handles,
		 * so delete and update return 0 and query returns null.
		 */
		private static final int CITYINFO = 190;
		private static final int CITYINFO_ID = 191;
		
		private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		static {
			URI_MATCHER.addURI(AUTHORITIES, "cityinfo", CITYINFO);
			// "#" matches only a numeric segment, so "cityinfo/12" gives CITYINFO_ID while
			// "cityinfo/abc" matches nothing.
			URI_MATCHER.addURI(AUTHORITIES, "cityinfo/#", CITYINFO_ID);
		}
	 
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count = 0;
		switch(URI_MATCHER.match(uri)){
		case CITYINFO:
			count = db.delete(TAB_NAME, selection, selectionArgs);
			break;
		case CITYINFO_ID:
			// For "cityinfo/12" this is "12", bound as an argument instead of being joined into
			// the SQL.
			String id = uri.getLastPathSegment();
			count = db.delete(TAB_NAME, "_id = ?", new String[]{id});
			break;
		}
		db.close();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, for example when a NOT NULL column is
		// missing from values.
		long rowId = db.insert(TAB_NAME, TAB_NAME, values);
		Uri rowUri = null;
		
		// On success with row 12 and uri ".../cityinfo", rowUri is ".../cityinfo/12"; on failure
		// null is returned and no one is notified.
		if(rowId>0){
			rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
		}

		return rowUri;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened or created on the first
		// getWritableDatabase call.
		mDbHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		
		Cursor c = null;
		switch(URI_MATCHER.match(uri)){
		case CITYINFO_ID:
			String id = uri.getLastPathSegment();
			// The caller's selection and selectionArgs are replaced by the id filter here.
			c = db.query(TAB_NAME, projection, "_id = ?", new String[]{id}, null, null, null);
		break;
		
		case CITYINFO:
			c = db.query(TAB_NAME, projection, selection, selectionArgs, null, null, null);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count = 0;
		switch(URI_MATCHER.match(uri)){
		case CITYINFO_ID:
			// Segment 1 is the one after "cityinfo", the same value getLastPathSegment gives for
			// URIs matching CITYINFO_ID.
			String id = uri.getPathSegments().get(1);
			count = db.update(TAB_NAME, values, "_id  = ?", new String[]{id});
		break;
		case CITYINFO:
			count = db.update(TAB_NAME, values, selection, selectionArgs);
		}
		return count;
	}
	
	/**
	 * Opens "iseasou.db" at schema version 1 and creates the cityinfo table the provider uses.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper{
		DatabaseHelper(Context context){
			super(context,"iseasou.db",null,1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the key the id URIs filter on; city_id, city_name and show_order are NOT
			// NULL, so inserts without them fail and insert returns null.
			db.execSQL("CREATE TABLE cityinfo ("
			    	+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "city_id TEXT NOT NULL,"
			    	+ "city_name TEXT NOT NULL,"
			    	+ "weatherlike INTEGER ,"
			    	+ "full_data BLOB,"
			    	+ "temperature TEXT,"
			    	+ "last_update INTEGER ,"
			    	+ "show_order INTERGER NOT NULL" +");");
	    }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}

}
