/*
 * Keeps the history database file under a size cap. While the file is at or above
 * MAX_DATABASE_SIZE, it looks up the date of the lowest-_id event row through the provider's
 * raw-query URI. It then deletes every event, birth and death row with that date through the
 * provider's per-date URIs. The database path is resolved once and cached, and clear() drops all
 * references, so check() must not run after clear().
 */
package com.htc.rosiewidgets.todayinhistory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class DatabaseWatcher {
	public static final String TAG = "DatabaseWatcher";
	/**
	 * 500 * 1024 = 512000 bytes; check keeps deleting while the file length is at or above this
	 * value.
	 */
	public static final int MAX_DATABASE_SIZE = 500 * 1024;
	Context mContext = null;
	private ContentResolver mEntryResolver = null;
	private File mFile = null;
	private String[] projection = new String[] {
		    EntryProvider._ID,
		    EntryProvider.DATE
		};
	public DatabaseWatcher(Context context){
		mContext = context;
		mEntryResolver = mContext.getContentResolver();
	}
	
	/**
	 * Resolves the path through Context.getDatabasePath on first use and reuses it afterwards;
	 * clear resets the cache to null.
	 */
	private File getDatabaseFile(){
		if(mFile == null)
			mFile = mContext.getDatabasePath(EntryProvider.DATABASE_NAME);
		return mFile;
	}
	
	public void check(){	
		File file = getDatabaseFile();
		Log.i(TAG, "database size=" + file.length());
		// The file length is read again on every pass, so the loop runs until a pass leaves the
		// file below the cap.
		while(file.length() >= MAX_DATABASE_SIZE){
			// For the rawQuery URI the provider treats the selection as the whole SQL statement;
			// this one picks the date of the events row with the smallest _id.
			Cursor cur = mEntryResolver.query(EntryProvider.rawQuery, null, "select date from " + EntryProvider.EVENTS_TABLE + 
					" where " +  EntryProvider._ID + "=(select min(" + EntryProvider._ID + ") from " + EntryProvider.EVENTS_TABLE + ")", null, null);
			cur.moveToFirst();
			int dateColumn = cur.getColumnIndex(EntryProvider.DATE);
			int oldDate = cur.getInt(dateColumn);
			cur.close();
			
			// The same date is applied to all three tables; date 101, for example, gives
			// .../events/date/101, then births/date/101 and deaths/date/101.
			Uri uri = Uri.withAppendedPath(EntryProvider.EVENTS_DATE_URI, Integer.toString(oldDate));
			mEntryResolver.delete(uri, null, null);
			
			uri = Uri.withAppendedPath(EntryProvider.BIRTHS_DATE_URI, Integer.toString(oldDate));
			mEntryResolver.delete(uri, null, null);
			
			uri = Uri.withAppendedPath(EntryProvider.DEATHS_DATE_URI, Integer.toString(oldDate));
			mEntryResolver.delete(uri, null, null);
		}
		
	}
	
	/**
	 * After this call mContext and mEntryResolver are null, so check would fail on its first
	 * dereference.
	 */
	public void clear(){
		mFile = null;
		mContext = null;
		mEntryResolver = null;
	}
}
