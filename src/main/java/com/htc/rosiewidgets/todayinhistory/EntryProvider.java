/*
 * Serves three tables of dated history entries through a content provider: events, births and
 * deaths, each with _id, an integer date, year text and item text. URIs address a whole table, a
 * single row by _id, or all rows for one date. One extra URI runs caller-supplied SQL. The open
 * helper creates the tables and, when the version changes, drops and recreates them, discarding
 * all rows. Inserts and deletes notify observers of the affected URI, and query cursors register
 * for notification on their request URI. Update accepts calls but changes nothing.
 */
package com.htc.rosiewidgets.todayinhistory;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class EntryProvider extends ContentProvider {

	/**
	 * Match codes returned by sUriMatcher, which delete, getType, insert and query switch on.
	 * rawQuery is registered as code 0, which none of those switches handles, so only the equals
	 * check in query serves it.
	 */
	public static final int EVENTS = 1;
	public static final int EVENTS_ID = 2;
	public static final int EVENTS_DATE = 3;
	
	public static final int BIRTHS = 4;
	public static final int BIRTHS_ID = 5;
	public static final int BIRTHS_DATE = 6;
	
	public static final int DEATHS = 7;
	public static final int DEATHS_ID = 8;
	public static final int DEATHS_DATE = 9;
	
	public static final String DATABASE_NAME = "htctodayinhistory.db"; 
	public static final String EVENTS_TABLE = "events"; 
	public static final String BIRTHS_TABLE = "births"; 
	public static final String DEATHS_TABLE = "deaths"; 
	
	public static final String EVENTS_TYPE = "vnd.android.cursor.dir/vnd.htc.events";
	public static final String BIRTHS_TYPE = "vnd.android.cursor.dir/vnd.htc.births";
	public static final String DEATHS_TYPE = "vnd.android.cursor.dir/vnd.htc.deaths";
	
	/**
	 * The per-date types are the same strings as the collection types, so getType returns
	 * identical values for a table URI and a date URI.
	 */
	public static final String EVENTS_DATE_TYPE = "vnd.android.cursor.dir/vnd.htc.events";
	public static final String EVENTS_ITEM_TYPE = "vnd.android.cursor.item/vnd.htc.events";
	
	public static final String BIRTHS_DATE_TYPE = "vnd.android.cursor.dir/vnd.htc.births";
	public static final String BIRTHS_ITEM_TYPE = "vnd.android.cursor.item/vnd.htc.births";
	
	public static final String DEATHS_DATE_TYPE = "vnd.android.cursor.dir/vnd.htc.deaths";
	public static final String DEATHS_ITEM_TYPE = "vnd.android.cursor.item/vnd.htc.deaths";
	
	/**
	 * All three tables share one schema; date is an integer that the date URIs and DatabaseWatcher
	 * compare by equality.
	 */
	public static final String CREATE_TABLE_EVENTS = "create table "+ EVENTS_TABLE + " (_id integer primary key, date integer default '0', year text DEFAULT '',item text DEFAULT '');";
	public static final String CREATE_TABLE_BIRTHS = "create table "+ BIRTHS_TABLE + " (_id integer primary key, date integer default '0', year text DEFAULT '',item text DEFAULT '');"; 
	public static final String CREATE_TABLE_DEATHS = "create table "+ DEATHS_TABLE + " (_id integer primary key, date integer default '0', year text DEFAULT '',item text DEFAULT '');";
	
	public static final String _ID = "_id";
	public static final String DATE = "date";
	public static final String YEAR = "year";
	public static final String ITEM = "item";
	
	public static final Uri CONTENT_URI = Uri.parse("content://com.htc.rosiewidgets.todayinhistory.entryprovider");
	public static final Uri EVENTS_URI = Uri.parse("content://com.htc.rosiewidgets.todayinhistory.entryprovider/events");
	public static final Uri EVENTS_DATE_URI = Uri.parse("content://com.htc.rosiewidgets.todayinhistory.entryprovider/events/date");
	public static final Uri BIRTHS_URI = Uri.parse("content://com.htc.rosiewidgets.todayinhistory.entryprovider/births");
	public static final Uri BIRTHS_DATE_URI = Uri.parse("content://com.htc.rosiewidgets.todayinhistory.entryprovider/births/date");
	public static final Uri DEATHS_URI = Uri.parse("content://com.htc.rosiewidgets.todayinhistory.entryprovider/deaths");
	public static final Uri DEATHS_DATE_URI = Uri.parse("content://com.htc.rosiewidgets.todayinhistory.entryprovider/deaths/date");
	public static final Uri rawQuery = Uri.parse("content://com.htc.rosiewidgets.todayinhistory.entryprovider/rawQuery");
	
	public static final String TAG = "TodayInHistoryProvider";
	
	/**
	 * Passed to SQLiteOpenHelper; a higher value makes onUpgrade drop and rebuild all three tables
	 * the next time the database is opened.
	 */
	public static int DB_VERSION = 2;
	public static final String AUTHORITY = "com.htc.rosiewidgets.todayinhistory.entryprovider";
	
	/**
	 * "#" matches only a numeric segment, so events/date/101 maps to EVENTS_DATE, events/7 to
	 * EVENTS_ID, and events/date alone matches nothing.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
        sUriMatcher.addURI(AUTHORITY, "events", EVENTS);
        sUriMatcher.addURI(AUTHORITY, "events/#", EVENTS_ID);
        sUriMatcher.addURI(AUTHORITY, "events/date/#", EVENTS_DATE);
        
        sUriMatcher.addURI(AUTHORITY, "births", BIRTHS);
        sUriMatcher.addURI(AUTHORITY, "births/#", BIRTHS_ID);
        sUriMatcher.addURI(AUTHORITY, "births/date/#", BIRTHS_DATE);
        
        sUriMatcher.addURI(AUTHORITY, "deaths", DEATHS);
        sUriMatcher.addURI(AUTHORITY, "deaths/#", DEATHS_ID);
        sUriMatcher.addURI(AUTHORITY, "deaths/date/#", DEATHS_DATE);
        
        sUriMatcher.addURI(AUTHORITY, "rawQuery", 0);
    }
	
	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private static class TodayInHistoryOpenHelper extends SQLiteOpenHelper {
		
        public TodayInHistoryOpenHelper(Context context) {
        	super(context, DATABASE_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Upgrading downloads database from version " + oldVersion + " to "
                  + newVersion + ", which will destroy all old data");
            dropTable(db);
            createTable(db);
        }
        
        /**
         * Any failure is only logged; an exception on the first CREATE skips the remaining tables
         * and onCreate still returns normally.
         */
        void createTable(SQLiteDatabase db) {
        	try {
                db.execSQL(CREATE_TABLE_EVENTS);
                db.execSQL(CREATE_TABLE_BIRTHS);
                db.execSQL(CREATE_TABLE_DEATHS);
            } catch (SQLiteException e) {
                Log.i(TAG, "error creating db stuff");
            }
        }
        
        /**
         * Unlike createTable, failures here are rethrown, so onUpgrade stops before recreating any
         * table.
         */
        void dropTable(SQLiteDatabase db) {
        	try {
                db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + BIRTHS_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + DEATHS_TABLE);
            } catch (SQLException ex) {
                Log.e(TAG, "couldn't drop table in todayInHistory database");
                throw ex;
            }
        }
	}
	
	/**
	 * Set in onCreate; every data method dereferences it and so depends on onCreate having run
	 * first.
	 */
	TodayInHistoryOpenHelper mOpenHelper = null;
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        long rowId = -1;
        String table = null;
        // For table URIs the caller's selection is used. For _ID and date URIs it is replaced by a
        // condition built from the path, while selectionArgs are still passed through.
        String where = selection;
        Log.i(TAG, "delete uri=" + uri.toString());
        switch (sUriMatcher.match(uri)) {
            case EVENTS:{
            	table = EVENTS_TABLE;
            	break;
            }
            case EVENTS_ID:{
            	table = EVENTS_TABLE;
            	// Segments for events/7 are [events, 7], so index 1 is the id; for events/date/101
            	// they are [events, date, 101] and index 2 is the date.
            	rowId = Long.parseLong(uri.getPathSegments().get(1));
            	where = EntryProvider._ID + "=" + rowId;
            	break;
            }
            case EVENTS_DATE:{
            	table = EVENTS_TABLE;
            	 long date = Long.parseLong(uri.getPathSegments().get(2));
            	 where = EntryProvider.DATE + "=" + date;
            	break;
            }
            case BIRTHS:{
            	table = BIRTHS_TABLE;
            	break;
            }
            case BIRTHS_ID:{
            	table = BIRTHS_TABLE;
            	rowId = Long.parseLong(uri.getPathSegments().get(1));
            	where = EntryProvider._ID + "=" + rowId;
            	break;
            }
            case BIRTHS_DATE:{
            	table = BIRTHS_TABLE;
            	long date = Long.parseLong(uri.getPathSegments().get(2));
            	where = EntryProvider.DATE + "=" + date;
            	break;
            }
            case DEATHS:{
            	table = DEATHS_TABLE;
            	break;
            }
            case DEATHS_ID:{
            	table = DEATHS_TABLE;
            	rowId = Long.parseLong(uri.getPathSegments().get(1));
            	where = EntryProvider._ID + "=" + rowId;
            	break;
            }
            case DEATHS_DATE:{
            	 long date = Long.parseLong(uri.getPathSegments().get(2));
            	 table = DEATHS_TABLE;
            	 where = EntryProvider.DATE + "=" + date;
            	break;
            }
        }
        // Unmatched URIs, rawQuery included, delete nothing, send no notification and return 0.
        if(table == null)
        	return 0;
        count = db.delete(table, where, selectionArgs);
        // Observers of the request URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public String getType(Uri uri) {
		String strType = null;
		Log.i(TAG, "getType uri=" + uri.toString());
		switch (sUriMatcher.match(uri)) {
        	case EVENTS:{
        		strType = EVENTS_TYPE;
        		break;
            }
        	case EVENTS_ID:{
        		strType = EVENTS_ITEM_TYPE;
        		break;
        	}
        	case EVENTS_DATE:{
        		strType = EVENTS_DATE_TYPE;
        		break;
            }
            
        	case BIRTHS:{
        		strType = BIRTHS_TYPE;
        		break;
            }
        	case BIRTHS_ID:{
        		strType = BIRTHS_ITEM_TYPE;
        		break;
            }
        	case BIRTHS_DATE:{
        		strType = BIRTHS_DATE_TYPE;
        		break;
            }
        	
           	case DEATHS:{
           		strType = DEATHS_TYPE;
          		break;
            }
           	case DEATHS_ID:{
           		strType = DEATHS_ITEM_TYPE;
           		break;
            }
           	case DEATHS_DATE:{
           		strType = DEATHS_DATE_TYPE;
           		break;
            }
        	// Any URI outside the nine match codes, rawQuery included, throws here.
        	default:
        		throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return strType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		 SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		 long rowId = -1;
		 // Only the three table URIs insert; any other URI leaves rowId at -1 and reaches the
		 // SQLException below.
		 switch (sUriMatcher.match(uri)) {
		 case EVENTS: {
			 // insertOrThrow raises SQLException itself on failure; the deaths case uses insert,
			 // which returns -1 on failure and so reaches the throw below.
			 rowId = db.insertOrThrow(EVENTS_TABLE, null, values);
			 break;
			 
		 }
		 case BIRTHS:{
			 rowId = db.insertOrThrow(BIRTHS_TABLE, null, values);
			 break;
			 
		 }
		 case DEATHS: {
			 rowId = db.insert(DEATHS_TABLE, null, values);
			 break;
		 }
		 }
		 // The result is the request URI plus the new id, e.g. .../events with id 42 gives
		 // .../events/42; that URI is also the one notified.
		 if (rowId > 0) {
			 Uri matchedUri  = ContentUris.withAppendedId(uri, rowId);
			 getContext().getContentResolver().notifyChange(matchedUri, null);
			 return matchedUri;
		 }
		 throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; the database file is opened, and created or upgraded, on the
		// first getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new TodayInHistoryOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Log.i(TAG, "query uri=" + uri.toString());
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// For this URI selection holds the entire SQL statement and selectionArgs its bound
		// values, and projection and sortOrder are ignored; DatabaseWatcher uses this path to find
		// the oldest date.
		if(rawQuery.equals(uri)){
			if(selection == null)
				throw new IllegalArgumentException("Unknown URI " + uri);
			return db.rawQuery(selection, selectionArgs);
		}
	    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    String orderBy = null;
	    
	    switch(sUriMatcher.match(uri)){
	    case EVENTS_DATE:{
	    	qb.setTables(EVENTS_TABLE);
			// The date segment is appended as literal text, producing e.g. date=101; the # pattern
			// ensures it consists of digits.
			qb.appendWhere(DATE + "=");
			qb.appendWhere(uri.getPathSegments().get(2));
			break;
	    }
	    case BIRTHS_DATE:{
	    	qb.setTables(BIRTHS_TABLE);
			qb.appendWhere(DATE + "=");
			qb.appendWhere(uri.getPathSegments().get(2));
			break;
	    }
	    case DEATHS_DATE:{
	    	qb.setTables(DEATHS_TABLE);
			qb.appendWhere(DATE + "=");
			qb.appendWhere(uri.getPathSegments().get(2));
			break;
	    }
	    // The _ID cases add the id condition and then fall through to set the same table as the
	    // matching table case.
	    case EVENTS_ID:
	    	selectionArgs = appendIdWhere(qb, uri, selectionArgs);
	    	// fall through
	    case EVENTS:
	    	qb.setTables(EVENTS_TABLE);
	    	break;
	    case BIRTHS_ID:
	    	selectionArgs = appendIdWhere(qb, uri, selectionArgs);
	    	// fall through
	    case BIRTHS:
	    	qb.setTables(BIRTHS_TABLE);
	    	break;
	    case DEATHS_ID:
	    	selectionArgs = appendIdWhere(qb, uri, selectionArgs);
	    	// fall through
	    case DEATHS:
	    	qb.setTables(DEATHS_TABLE);
	    	break;
	    // An unmatched URI reaches the query below with no table set on the builder.
	    default:
    		Log.i(TAG, "query doesn't match, uri=" + uri.toString());
    		break;
	    }

	    // orderBy stays null, so no ORDER BY is applied and the caller's sortOrder is not passed.
	    Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
	    // Ties the cursor to the request URI so notifyChange calls on that URI reach the cursor's
	    // observers.
	    ret.setNotificationUri(getContext().getContentResolver(), uri);
	    return ret;
	}

	/** Limits the query to the row whose _id is the URI's id, passed ahead of the caller's arguments. */
	private static String[] appendIdWhere(SQLiteQueryBuilder qb, Uri uri, String[] selectionArgs) {
		qb.appendWhere(_ID + "=?");
		// The id goes first because the builder places the appended condition before the caller's
		// selection in the final WHERE; e.g. events/7 with args {"x"} yields {"7","x"}.
		String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
		args[0] = uri.getPathSegments().get(1);
		if(selectionArgs != null)
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		return args;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Returns 0 for every URI without touching the database.
		return 0;
	}

}
