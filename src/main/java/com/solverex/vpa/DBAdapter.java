/*
 * Wraps a SQLite database, VPA.db, with two tables: a user table whose rows mark a signed-in user
 * and a queue of request URLs kept for later sending. The helper creates both tables on first use,
 * so open is not required before other calls. Every public method is synchronized on the adapter
 * instance, so separate DBAdapter objects do not share the lock.
 */
package com.solverex.vpa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solverex.vpa.model.ContactInfo;

import java.util.Vector;

// The signed-in user and the URLs queued while offline; each method opens the database it needs
public class DBAdapter {

	private static final String DATABASE_NAME = "VPA.db";
	private static final String TABLE_USER = "user";
	private static final String TABLE_URL = "url";

	private final DatabaseHelper DBHelper;

	public DBAdapter(Context context) {
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Schema version 1; onUpgrade is empty, so raising this number would leave the
			// existing tables as they are.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// user_id is the primary key, so there is at most one row per id.
			db.execSQL("CREATE TABLE " + TABLE_USER + " (user_id TEXT PRIMARY KEY, name TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_URL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public synchronized DBAdapter open() {
		DBHelper.getWritableDatabase();
		return this;
	}

	public synchronized void close() {
		DBHelper.close();
	}

	public synchronized long insertuserName(String userId, String name) {
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("name", name);
		// CONFLICT_REPLACE makes a second insert with the same user id overwrite the name instead
		// of failing.
		return DBHelper.getWritableDatabase().insertWithOnConflict(TABLE_USER, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	// Whether a signed-in user is kept
	public synchronized boolean checkUserStatus() {
		Cursor cursor = DBHelper.getWritableDatabase().query(TABLE_USER, null, null, null, null, null, null);
		try {
			// Any row at all counts as signed in; the user id itself is not checked.
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	public synchronized long insertURL(String url) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		// Returns the new _id, or -1 if the insert fails, as SQLiteDatabase.insert does; the id is
		// later passed to deleteURL.
		return DBHelper.getWritableDatabase().insert(TABLE_URL, null, values);
	}

	public synchronized Vector<ContactInfo> getAllURL() {
		Vector<ContactInfo> urls = new Vector<>();
		// Sorting by _id returns the URLs in the order they were queued; each becomes a
		// ContactInfo built from the id as a string and the URL.
		Cursor cursor = DBHelper.getWritableDatabase().query(TABLE_URL, new String[]{"_id", "url"},
				null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				urls.add(new ContactInfo(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return urls;
	}

	public synchronized boolean deleteURL(long id) {
		// Returns true only when a row with that id existed and was removed.
		return DBHelper.getWritableDatabase().delete(TABLE_URL, "_id = ?",
				new String[]{String.valueOf(id)}) > 0;
	}
}
