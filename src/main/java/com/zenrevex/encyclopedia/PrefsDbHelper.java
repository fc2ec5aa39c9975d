/*
 * Creates and opens the SQLite file at Constants.DB_PATH_PREFS that holds the history and
 * bookmarks tables. createDataBase makes the folder, creates any missing tables and closes its
 * handle. openDataBase then opens the file read-write and keeps the handle so that close() can
 * release it.
 */
package com.zenrevex.encyclopedia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Opens the history and bookmarks database at Constants.DB_PATH_PREFS, creating its tables when
 * they are absent.
 */
public class PrefsDbHelper {
	private SQLiteDatabase prefsDB;

	PrefsDbHelper(Context context) {
	}

	public void createDataBase(Context context) {
		// The folder has to exist before openOrCreateDatabase can create the file inside it.
		new File(Util.getApplicationPath()).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(Constants.DB_PATH_PREFS, null);
		// IF NOT EXISTS makes repeated calls harmless; history rows get an autoincrement _id,
		// while bookmark rows have no key.
		db.execSQL("CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT, dts TEXT, term TEXT, idxterm TEXT, dispdef TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (term TEXT, idxterm TEXT, dispdef TEXT)");
		db.close();
	}

	public SQLiteDatabase openDataBase() {
		// Without the create flag this open fails when the file is missing, so createDataBase must
		// have run first. Each call replaces the held handle.
		prefsDB = SQLiteDatabase.openDatabase(Constants.DB_PATH_PREFS, null, SQLiteDatabase.OPEN_READWRITE);
		return prefsDB;
	}

	public synchronized void close() {
		// Does nothing when openDataBase was never called.
		if (prefsDB != null)
			prefsDB.close();
	}
}
