/*
 * Names, SQL and content URIs for the weather database, whose provider authority is
 * com.quasanix.iweather. Each nested class describes one table: its name, its content URI, its
 * column names and, where present, its create or drop statement. Because every nested class
 * implements BaseColumns, each maps its ID to the standard _id column.
 */
package com.quasanix.iweather.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenient definitions for the weather database
 */
public class DBColumn implements BaseColumns
{
    /**
     * The leading space lets these be appended straight to a column name, e.g. SHOW_ORDER +
     * SORT_ASC gives "show_order ASC".
     */
    public static final String SORT_DESC = " DESC";
    public static final String SORT_ASC = " ASC";
    public static final String DATABASE_NAME = "iseasou.db";
    public static final int DATABASE_VERSION = 1;
    public static final String AUTHORITY = "com.quasanix.iweather";

    public static class CityDB implements BaseColumns{
        public static final String TABLE_NAME = "cities";
        /**
         * Content URIs are the authority plus a path segment; this table uses "cities".
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/cities");
        public static final String ID = _ID;
        public static final String CNAME = "cityname";
        public static final String PYCNAME = "pyname";
        public static final String PYSHORT = "pyshort";

        /**
         * This builds "CREATE TABLE cities (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityname TEXT
         * NOT NULL, ...)". All three name columns must be supplied on insert.
         */
        public static final String CREATE_TABLE = "CREATE TABLE "
                + TABLE_NAME + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + CNAME + " TEXT NOT NULL,"
                + PYCNAME + " TEXT NOT NULL,"
                + PYSHORT + " TEXT NOT NULL" + ");";
    }

    public static class CityInfo implements BaseColumns
    {
        /**
         * Holds one row per saved city. The widget selects by CID and reads FULL_DATA as the
         * serialized WeatherData blob.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/cityinfo");
        public static final String TABLE_NAME = "cityinfo";
        public static final String ID = _ID;
        public static final String CID = "city_id";
        public static final String CITY_NAME = "city_name";
        public static final String WEATHERLIKE = "weatherlike";
        public static final String FULL_DATA = "full_data";
        public static final String TEMPERATURE = "temperature";
        public static final String UPDATE = "last_update";
        /**
         * SHOW_ORDER is required on insert, and it can be combined with SORT_ASC or SORT_DESC to
         * order the rows.
         */
        public static final String SHOW_ORDER = "show_order";
        
        public static final String CREATE_TABLE =
             "CREATE TABLE " + TABLE_NAME + " ("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + CID + " TEXT NOT NULL,"
            + CITY_NAME + " TEXT NOT NULL,"
            + WEATHERLIKE + " INTEGER ,"
            + FULL_DATA + " BLOB,"
            + TEMPERATURE + " TEXT,"
            + UPDATE + " INTEGER ,"
            + SHOW_ORDER + " INTERGER NOT NULL"
            + ");";

        /**
         * IF EXISTS makes this statement succeed even when the table was never created.
         */
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    }

    public static class ProvinceDB implements BaseColumns{
        public static final String TABLE_NAME = "PROVINCE";
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
        public static final String ID = _ID;
        public static final String PROVINCEID = "provinceid";
        public static final String PROVINCENAME = "provincename";
    }
    
}
