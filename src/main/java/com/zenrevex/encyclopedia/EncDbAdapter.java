/*
 * Runs read-only queries on the encyclopedia and termdef tables of a database opened through
 * EncDbHelper. The helper and the database handle are static and shared by every instance, along
 * with a static users counter. Each openInAppDB call increments the counter and opens the database
 * only when no open handle exists; each close decrements it and closes the helper only when it
 * reaches zero. Every fetch method reads mDb directly, so openInAppDB must run first. Lookups
 * match on the idxterm column, and fetchAllDefs lists all rows ordered by term.
 */
package com.zenrevex.encyclopedia;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EncDbAdapter {
    public static final String KEY_TERM = "term";
    public static final String KEY_IDXTERM = "idxterm";
    public static final String KEY_DISPDEF = "dispdef";
 
    private static EncDbHelper mDbHelper = null;
	private static SQLiteDatabase mDb = null;
	Cursor cursor;
	private static int users = 0;
	private final Context mCtx;
	public static final String TAG = "EncDbAdapter";
	private static final String DATABASE_TABLE = "encyclopedia";
	/**
	 * Appended to lookup queries to cap them at 400 rows; the leading space keeps the SQL valid
	 * after concatenation.
	 */
	public static final String termLimit = " LIMIT 400";

    public EncDbAdapter(Context ctx) 
    {
        this.mCtx = ctx;    
    }
    /**
     * Close the Database if already Open
     */
    public void close() {
		Log.v(TAG, "Close Req w/ " + users + " users. ");
		// Only the close that balances the last outstanding openInAppDB shuts the helper; earlier
		// calls just decrement.
		if (--users == 0) {
			if (mDbHelper != null) {
				Log.v(TAG, "Closing...");
				mDbHelper.close();
				// mDb keeps its reference, but isOpen also checks mDb.isOpen(), so the next
				// openInAppDB still reopens the database.
				mDbHelper = null;
			}
		}

	}
    /**
	 * @return a cursor over all terms, ordered by term
	 */
    public Cursor fetchAllDefs()
    {
        // The cursor is not closed here: the caller owns it, and a reference stays in the cursor
        // field.
        cursor = mDb.query(DATABASE_TABLE, new String[] {KEY_TERM, KEY_IDXTERM, 
                KEY_DISPDEF}, null, null, null, null, KEY_TERM);
        return cursor;
    }
    
    /**
	 * @param term_id
	 *            is used to identify a specific term
	 * @return the term's details
	 */
	public Term fetchTerm(String term_id) throws SQLException {
		Term thisTerm = null;
		String single = "SELECT rowid _id, term, idxterm, dispdef, xmldef FROM " + DATABASE_TABLE + " WHERE idxterm = ?";
		Cursor termCursor = mDb.rawQuery(single, new String[] {term_id});
		if (termCursor != null && termCursor.getCount() > 0) {
			termCursor.moveToFirst();
			thisTerm = new Term(termCursor);
		} 
		// The cursor is closed before returning, so Term only gets what its constructor reads
		// while the row is current; with no match the result is null.
		if (termCursor != null)
			termCursor.close();
		return thisTerm;
	}

	/**
	 * @param idxterm
	 *            is used to identify a specific term
	 * @return the term's details
	 */
	public Cursor fetchDef(String idxterm) throws SQLException {
		Cursor mCursor= null;
		String single = "SELECT rowid _id, term, idxterm, dispdef FROM " + DATABASE_TABLE + " WHERE idxterm = ?";
		mCursor = mDb.rawQuery(single, new String[] {idxterm});
		// With no match, the empty cursor is still returned, positioned before the first row, and
		// the caller must close it.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	/**
	 * @param idxterm
	 *            is used to identify a specific term
	 * @return the term's xml definition
	 */
	public Cursor fetchxmldef(String idxterm) throws SQLException {
		Cursor mCursor= null;
		// Reads from the termdef table rather than encyclopedia, keyed on the same idxterm value.
		String single = "SELECT xmldef FROM termdef WHERE idxterm = ?";
		mCursor = mDb.rawQuery(single, new String[] {idxterm});
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor fetchtechxmldef(String idxterm) throws SQLException {
		Cursor mCursor= null;
		String single = "SELECT  xmldef FROM termdef WHERE idxterm = ?";
		// The key is upper-cased before binding, so "abc" is looked up as "ABC".
		mCursor = mDb.rawQuery(single, new String[] {idxterm.toUpperCase()});
		if (mCursor != null) {
			mCursor.moveToPosition(0);
		}
		return mCursor;
	}
    public Cursor fetchLookUpTerm(String searchstr) throws SQLException 
    {
    	Cursor mCursor = null;
    	    	
    	try{
    	// The key is the stripped search string, or the raw string when stripping leaves nothing,
    	// as with "- /".
    	String idxterm = stripPunctuation(searchstr);
    	if(idxterm.equals("")) idxterm = searchstr;
    	
    	String selectSql = "SELECT rowid _id, term, idxterm, dispdef FROM encyclopedia WHERE idxterm like ?";
 
        // Execute SQL statement, and return cursor
    	
    	selectSql = selectSql.concat(termLimit);
        
        // A non-empty stripped key is prefix-matched on idxterm.
        if(!stripPunctuation(searchstr).equals("")){
             mCursor = mDb.rawQuery(selectSql, new String[] {idxterm + "%"});
        }
        else{
        	
        	// Used when stripping empties the input, for example "--": the raw string is then
        	// prefix-matched on term instead of idxterm.
        	String selectSql1 = "SELECT rowid _id, term, idxterm, dispdef FROM encyclopedia WHERE term like ?"; 
        	
        	selectSql1 = selectSql1.concat(termLimit);
        	 mCursor = mDb.rawQuery(selectSql1, new String[] {searchstr +"%"});
        }
       
        if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
    	}
    	catch(SQLException ex){
    		// A query error is logged, and whatever mCursor holds is returned, which is null if
    		// rawQuery itself threw.
    		Log.d("fetchLookUpTerm", ex.toString());
    	}
        return mCursor;
    }
    
    private String stripPunctuation(String input) 
	{
    	// Removes hyphens, slashes, apostrophes and spaces, then writes "&" as "&AMP;" unless the
    	// whole input is "&lt;" or "&gt;". For example, "AT&T Co" becomes "AT&AMP;TCo".
    	input = input.replaceAll("[-/' ]", "");
    	
    	if(!input.equalsIgnoreCase("&lt;") && !input.equalsIgnoreCase("&gt;"))
    		input = input.replaceAll("&", "&AMP;");
		
		return  input;	
	}
    
	
	
	public EncDbAdapter openInAppDB() throws SQLException {
		// The counter rises on every call, even when the database is already open, so each call
		// needs a matching close.
		Log.v(TAG, "Increasing users from : " + users + " to: " + (++users));
		Log.v(TAG, "Util.MOBILE_APPS_PROPS :" + Util.MOBILE_APPS_PROPS + ", \nInAppDBName" + Util.getInAppDBName() + "\nInAppDBVersion" + Util.getInAppDBVersion());
		if (!isOpen()) {
			Log.v(TAG, "EncDbAdapter Opening");			
			mDbHelper = new EncDbHelper(mCtx);
			// If opening fails the helper returns null, so mDb stays null and isOpen reports
			// false.
			mDb = mDbHelper.openReadInAppDB();
		}
		return this;
	}
	
	public Boolean isOpen() {
		return (mDb != null && mDb.isOpen());
	}
	//add % sign for search string
	private String splitSearchString(String mParam) throws SQLException{
		String strfinal = "";
		
		// Appends % after each character, so "abc" becomes "a%b%c%", a LIKE pattern that matches
		// those characters in order with anything between them.
		for(int i = 0; i < mParam.length(); i++){
			strfinal = strfinal + mParam.substring(i, i + 1) + "%";
		}
		return strfinal;
	}


}
