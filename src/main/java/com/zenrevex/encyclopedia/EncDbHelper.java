/*
 * Opens a prebuilt database read-only from Util.IN_APP_DB_PATH, so SQLiteOpenHelper's own creation
 * and upgrade steps do no work: onCreate and onUpgrade are empty. openReadInAppDB keeps the handle
 * in inAppDB, and close shuts that handle before calling the superclass close.
 */
package com.zenrevex.encyclopedia;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EncDbHelper extends SQLiteOpenHelper {
	private SQLiteDatabase inAppDB;
	private final Context myContext;
	
    /**
     * Constructor
     * Takes and keeps a reference of the passed context.
     * @param context
     */

	EncDbHelper(Context context) {

		// The name and version come from Util; the helper's own database is not opened by the code
		// shown, only the file at IN_APP_DB_PATH.
		super(context, Util.getInAppDBName(), null, Util.getInAppDBVersion());
		this.myContext = context;
	}
	
	
	
    @Override
    public synchronized void close() {
 
            if(inAppDB != null)
                inAppDB.close();
 
            super.close();
 
    }
    @Override
    public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		

	}
	public SQLiteDatabase openReadInAppDB() throws SQLException
	{
	  
	        try{
	  
	                // NO_LOCALIZED_COLLATORS skips setting up the locale collator; on failure the
	                // exception is logged and the earlier inAppDB value is returned, which is null
	                // on a fresh helper.
	                inAppDB = SQLiteDatabase.openDatabase(Util.IN_APP_DB_PATH, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	  
	        }catch(Exception sqle){
	 
	              Log.d("openDataBase", sqle.toString());
	 
	        }
	 
	        return inAppDB;
	 
	}
}
