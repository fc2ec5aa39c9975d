/*
 * Wraps the history and bookmarks tables in the database opened through PrefsDbHelper. open must
 * run before any other call, because it is the only place mDbHelper and mDb are set; close
 * releases the helper. History rows carry a text timestamp in dts, written on insert and refreshed
 * by the update methods, and fetchAllDefs sorts on it newest first. The single-item fetch methods
 * move to the first row before returning, while the fetchAll cursors start before it.
 */
package com.zenrevex.encyclopedia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PrefsDbAdapter {
	/**
	 * With this pattern every field is zero-padded and ordered from year down to second, so
	 * sorting dts as text also sorts it by time.
	 */
	private static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
	private static final String DATABASE_TABLE = "history";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TERM = "term";
	public static final String KEY_IDXTERM = "idxterm";
	public static final String TAG = "EncDbAdapter";
	public static final String KEY_DISPDEF = "dispdef";
	public static final String KEY_TIMESTAMP = "dts";
	private final Context mCtx;
	private PrefsDbHelper mDbHelper;
	private SQLiteDatabase mDb;

	public PrefsDbAdapter(final Context ctx) {
		this.mCtx = ctx;
	}

	public void close() {
		mDbHelper.close();
	}

	public void deleteAllDefs() {
		// Removes every history row; bookmarks are left as they are.
		mDb.execSQL("Delete from history");
	}

	public void deleteBookmark(final String idxterm) {
		final String sql = "Delete from bookmarks Where idxterm = ?";
		mDb.execSQL(sql, new Object[] { idxterm });
	}

	public void deleteDef(final String idxterm) {
		final String sql = "Delete from history Where idxterm = ?";
		mDb.execSQL(sql, new Object[] { idxterm });
	}

	public Cursor fetchAllBookmarks() {

		// term is aliased as _id so a CursorAdapter finds the column it needs. Rows are sorted by
		// term.
		return mDb.query("bookmarks", new String[] { "term as _id", KEY_TERM,
				KEY_IDXTERM, KEY_DISPDEF }, null, null, null, null, "term");
	}

	public Cursor fetchAllDefs() {
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_TERM,
				KEY_IDXTERM, KEY_DISPDEF }, null, null, null, null,
				"dts DESC");
	}

	public Cursor fetchBookmark(final String idxterm) throws SQLException {
		final String query = "SELECT term as _id, idxterm, dispdef FROM bookmarks WHERE idxterm = ?";
		final String[] selectArgs = new String[] { idxterm };
		final Cursor c = mDb.rawQuery(query, selectArgs);

		// When nothing matches, the cursor is empty and moveToFirst returns false, so callers must
		// check the count.
		c.moveToFirst();
		return c;
	}

	public Cursor fetchDef(final long rowId) throws SQLException {

		final String[] selectArgs = new String[] { Long.toString(rowId) };
		Cursor mCursor = mDb
				.rawQuery(
						"SELECT _id,term, idxterm, dispdef  FROM history WHERE _id = ?",
						selectArgs);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor fetchLookUpTerm(final String term) throws SQLException {

		Cursor mCursor = null;
		try {
			// Matches by prefix: "cat" finds both "cat" and "catalog".
			final String[] selectArgs = new String[] { term + "%" };
			mCursor = mDb.rawQuery(
					"SELECT _id, term, idxterm, dispdef FROM history WHERE term like ?",
					selectArgs);

			if (mCursor != null) {
				mCursor.moveToFirst();
			}
		} catch (final SQLException e) {
			Log.d("fetchLookUpTerm", e.toString());
		} catch (final Exception e) {
			Log.d("fetchLookUpTerm", e.toString());
		}

		return mCursor;
	}

	public Cursor fetchxmldef(final String id) throws SQLException {

		final String[] selectArgs = new String[] { id };
		final Cursor mCursor = mDb
				.rawQuery(
						"SELECT _id,term, idxterm, dispdef FROM history WHERE idxterm = ?",
						selectArgs);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public void insertBookmark(final String term, final String idxterm,
			final String def) {
		final ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TERM, term);
		initialValues.put(KEY_IDXTERM, idxterm);
		// Leading and trailing whitespace is trimmed from the definition before it is stored.
		initialValues.put(KEY_DISPDEF, def.trim());
		mDb.insert("bookmarks", null, initialValues);
	}

	public void insertRecord(final String term, final String idxterm,
			final String def) {
		final ContentValues initialValues = new ContentValues();
		// Stamps the row with the current time so fetchAllDefs lists it first.
		initialValues.put(KEY_TIMESTAMP,
				Util.getDateInStringFormat(PrefsDbAdapter.DATE_FORMAT_NOW));
		initialValues.put(KEY_TERM, term);
		initialValues.put(KEY_IDXTERM, idxterm);
		initialValues.put(KEY_DISPDEF, def.trim());
		mDb.insert(PrefsDbAdapter.DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Stores the Term's display text as term, along with its idx term and definition.
	 */
	public void insertRecord(final Term dt) {
		insertRecord(dt.getDisplay(), dt.getIdxTerm(), dt.getDef());
	}

	public PrefsDbAdapter open() throws SQLException {
		mDbHelper = new PrefsDbHelper(mCtx);
		// Failures in createDataBase are ignored so that openDataBase still runs.
		try {
			mDbHelper.createDataBase(this.mCtx);
		} catch (final Exception e) {
		}
		mDb = mDbHelper.openDataBase();
		return this;
	}

	/**
	 * Resets dts to now, which moves the row to the top of fetchAllDefs. Errors are only logged.
	 */
	public void updateRecord(final long id) {
		final String sql = "update history set dts = '"
				+ Util.getDateInStringFormat(PrefsDbAdapter.DATE_FORMAT_NOW)
				+ "' where _id='" + id + "'";
		try {
			mDb.execSQL(sql);
		} catch (final Exception e) {
			Log.d("here", "here");
		}
	}

	/**
	 * Refreshes dts on every history row with this idx term.
	 */
	public void updateRecordByTermIdx(final String idx) {
		final String sql = "update history set dts = '"
				+ Util.getDateInStringFormat(PrefsDbAdapter.DATE_FORMAT_NOW)
				+ "' where idxterm = ?";
		try {
			mDb.execSQL(sql, new Object[] { idx });
		} catch (final Exception e) {
			Log.d("here", "here");
		}
	}
}
