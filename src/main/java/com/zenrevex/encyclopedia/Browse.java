/*
 * Runs the encyclopedia's main search screen, a list that shows matching terms as the user types.
 * onCreate loads local properties, starts a background update check when online, unpacks the
 * bundled databases if either is missing and wires the search box, buttons and menu. Each edit
 * calls LookUpData, which cancels the previous LoadTermsTask, starts a new query against the
 * shared static EncDbAdapter (opened under adapterLock) and posts a RunSearchProgress that shows a
 * progress dialog only if that query is still running two seconds later. Tapping a row, or popping
 * the back stack, stores the row index in sLastSelectedHost, and getPosition then opens
 * DefineScreen for that cursor row. Most fields are static, so their values are shared by every
 * instance of this screen.
 */
package com.zenrevex.encyclopedia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrevex.encyclopedia.actionbar.ActionBarListActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Stack;

public class Browse extends ActionBarListActivity
{
	/**
	 * Message code that splashHandler checks before it hides the splash image.
	 */
	private static final int STOPSPLASH = 0;

	// time in milliseconds ,5000=5 seconds
	private static final long SPLASHTIME = 5000;

	/**
	 * Cleared when the splash is hidden; set back to true when this screen finishes on an exit
	 * result or on Back with an empty search box.
	 */
	private static boolean bAppStartUp = true;


	protected static final int RESULT_HOME = 111;

	/**
	 * Result code from a child activity that makes onActivityResult close this screen as well.
	 */
	protected static final int RESULT_EXIT = 999;

	/**
	 * Set to the activity in onCreate; the database adapter and the progress dialog are both built
	 * with it.
	 */
	static Context context;
	/**
	 * The current result cursor, set by setListToCursor; getPosition reads definition rows from it
	 * by list position.
	 */
	protected static Cursor mTermsCursor;
	private static int mAllTermsCount;
	private static Cursor mAllTermsCursor;
	private static Cursor mDefsCursor;
	/**
	 * Row indexes as strings; Back pops one and reopens that definition before it does anything
	 * else.
	 */
	private static Stack<String> stack = new Stack<String>();
	/**
	 * Shared by every instance and created lazily by doOpenDatabase; LoadTermsTask queries it from
	 * a background thread.
	 */
	public static EncDbAdapter adapter = null;

	private static int iOrientation = 0;
	private static int iScreenWidth = 0;
	private static int iScreenHeight = 0;
	private static int sLastScrollX = 0;
	private static int sLastScrollY = 0;
	private static int topPosition = 0;
	private static int topPixels = 0;
	private static ListView lCurrentList = null;
	private static View vCurrentView = null;

	private static long lCurrentId = 0;
	private static boolean mBackPressed = false;
	/**
	 * Result count recorded in onStart; the Home menu item compares the current cursor's count
	 * against it to decide whether to call fillData.
	 */
	protected static int iTermCount = 0;
	private static int iLastPositionSelected = 0;
	/**
	 * Holds the selected row position as a decimal string, "0" by default; getPosition parses it
	 * with Integer.parseInt.
	 */
	protected static String sLastSelectedHost = "0";
	/**
	 * Copied from sLastSelectedHost only after a Term is built successfully; passed to
	 * HistoryScreen as LOOKUPTERM.
	 */
	protected static String sLastSelectedIdxTerm = "";
	private static String sXMLDef = "";
	private static boolean mBackFromHistory = false;
	// Dialog object
	private SeekBar yourDialogSeekBar;
	public static int PROGRESS = 0;
	protected static List<Integer> history;
	protected static AlertDialog aDiag = null;
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
       
	/**
	 * List adapter, created with a null cursor in onCreate; its text size is reapplied from
	 * preferences on create, pause, resume and during font-size previews.
	 */
	EncCursorAdapter eca;

	Matrix matrix;

	/**
	 * This activity's private preferences, where FontSizeUtil reads and stores the list font size.
	 */
	private SharedPreferences preferences;
	private float density;

	General gn = new General();
	boolean bSecond = false;
	boolean bChanged = false;

	// Hides the splash image when a STOPSPLASH message arrives
	private final Handler splashHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any other message code is passed on to the base handler unchanged.
			if (msg.what == STOPSPLASH)
			{
				((ImageView) findViewById(R.id.ivSplash)).setVisibility(View.GONE);
				bAppStartUp = false;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Called from both OpenDatabaseTask and LoadTermsTask on background threads. The
	 * null-or-closed check sits inside the lock, so if two tasks race, the second one finds the
	 * adapter already open and reuses it.
	 */
	private void doOpenDatabase()
	{
		synchronized (adapterLock)
		{
			if (adapter == null || !adapter.isOpen())
			{

				adapter = new EncDbAdapter(context);
				adapter.openInAppDB();
				 
			}
		}
	}

	/**
	 * Forces the overflow menu to show by clearing the permanent menu key
	 * flag of ViewConfiguration.
	 */
	private void getOverflowMenu()
	{

		// Clearing the ViewConfiguration flag by reflection makes the action bar show an overflow
		// button. Any failure, such as the field not being found, is only printed, and the default
		// menu behaviour stays.
		try
		{

			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e)
		{ 
			e.printStackTrace();
		}
	}

	/**
	 * Parses sLastSelectedHost as a row index, moves mTermsCursor to that row, builds a Term from
	 * it and starts DefineScreen with the Term as the LOOKUPTERM extra. For example, tapping the
	 * third row stores "2", so the cursor moves to position 2. A non-numeric value or a null
	 * cursor throws; the exception is logged and no screen opens.
	 */
	public void getPosition() 
	{
		String strValue = sLastSelectedHost;
		try
		{
			int lineNumber = Integer.parseInt(strValue);
			mTermsCursor.moveToPosition(lineNumber);
			Term lt = new Term(mTermsCursor);

			sLastSelectedIdxTerm = strValue;

			Intent i = new Intent();
			i.setClassName("com.zenrevex.encyclopedia",
					"com.zenrevex.encyclopedia.DefineScreen");
			i.putExtra("LOOKUPTERM", lt);
			startActivity(i);
		 
		} catch (Exception e)
		{
			Log.d("getDefinition", e.toString(), e);
		}

	}

	/**
	 * Created on the UI thread, so the delayed RunSearchProgress also runs there and can show the
	 * dialog.
	 */
	Handler progressHandler =  new Handler();

	/**
	 * Posted 2000 ms after each lookup. It shows progress only if the search box still holds the
	 * same trimmed text and the current LoadTermsTask has not finished. For example, if the user
	 * types "ram" and stops, and the query is still running two seconds later, the dialog appears.
	 */
	class RunSearchProgress implements Runnable
	{
		String term = null;

		public RunSearchProgress(String t)
		{
			this.term = t;
		}

		public void run()
		{
			if (etLookUp != null && etLookUp.getText().toString().trim()
					.equals(term.trim()))
			{
				try
				{
					// A query that completes within the delay never shows the dialog, so quick
					// searches do not flash it.
					if (ltt == null || ltt.getStatus() == AsyncTask.Status.FINISHED)
						return;
					// Re-checks that the box is non-empty before it shows the dialog.
					startWorkingIfNecessary();

				} catch (Exception e)
				{
					Log.d("Handler().postDelayed", e.toString());
				}
			}
		}
	}
	public CheckInAppUpdatesAsyncTask inAppUpdate = null; 
	
	 /**
	  * Runs once from onCreate, only when online. It downloads the mobile properties to a
	  * temporary location. If the server copy is newer, it checks for a device notification for
	  * the store named by Util.STORE ("GP" or "AS") and displays one if found. onStart opens the
	  * database only after this task reports FINISHED.
	  */
	 class CheckInAppUpdatesAsyncTask extends AsyncTask<Void, Void, Void>{
		
		Dialog progress;
		boolean isDeviceNotificationForGP =false;
		boolean isDeviceNotificationForAS = false;
		boolean isInAppDBUpdate = false;
		boolean isInAppTToDDBUpdate = false;
		boolean isAnyInAppDBUpdate= false;
		
		/*Asynctask callbacks*/
		protected void onPreExecute()
		{
		
		}
		protected void onPostExecute(Void feed)
		{
            
		}
		protected Void doInBackground(Void... params) {
			
			// A failed download returns at once and skips every notification check.
			try
			{
					/* Download Mob App Props Temp File from server*/
					Util.downloadMobileAppsPropsOnTempLocation();
			}
			catch(Exception e)
			{
				return null;
			}
			
			/*check for Latest Release*/
			if(Util.isLatestMobAppsPropertiesFileOnServer())
			{
				if(Util.STORE.equalsIgnoreCase("GP"))
				{
					/* check for device notifications if found*/
					isDeviceNotificationForGP = Util.checkDeviceNotificationforGP(Browse.this);	
				}
				if(Util.STORE.equalsIgnoreCase("AS"))
				{
					isDeviceNotificationForAS = Util.checkDeviceNotificationforAS(Browse.this);	
				}
			}
			
			
			/*checks for device updates and if found display device notifications*/
			if(Util.STORE.equalsIgnoreCase("GP") && isDeviceNotificationForGP==true)
			{
				Util.displayDeviceNotification(Browse.this,Util.STORE);
			}
			if(Util.STORE.equalsIgnoreCase("AS") && isDeviceNotificationForAS==true)
			{
				Util.displayDeviceNotification(Browse.this,Util.STORE);
			}
			
			return null;
			 
			
		}
		
		
	}
	/**
	 * Shows the progress dialog on the UI thread, opens the database in the background and
	 * dismisses the dialog when done. onStart launches it when the adapter is missing or closed.
	 */
	class OpenDatabaseTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			Log.d("onPreExecute",
					"Started Load hash: " + Browse.this.hashCode()
							+ " task ID: " + Browse.this.getTaskId());
			startWorking();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			Log.d("doInBackground",
					"Loading Database hash: " + Browse.this.hashCode()
							+ " task ID: " + Browse.this.getTaskId());
			doOpenDatabase();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			stopWorking();
			Log.d("onPostExecute",
					"Database Loaded hash: " + Browse.this.hashCode()
							+ " task ID: " + Browse.this.getTaskId());
		}

	}

	/**
	 * The most recent lookup. LookUpData cancels it before replacing it, and RunSearchProgress
	 * checks its status.
	 */
	private LoadTermsTask ltt = null;
	/**
	 * Guards the creation of the shared adapter in doOpenDatabase.
	 */
	private final Object adapterLock = new Object();

	/**
	 * Takes one query string and delivers the matching cursor to setListToCursor on the UI thread.
	 */
	class LoadTermsTask extends AsyncTask<String, Integer, Cursor>
	{
		@Override
		protected void onPreExecute()
		{
			Log.v("LoadTermsTask",
					"OPE hash: " + Browse.this.hashCode() + " task ID: "
							+ Browse.this.getTaskId());
		}

		@Override
		protected Cursor doInBackground(String... params)
		{

			// Opens the database here as well, so a search typed before OpenDatabaseTask finishes,
			// or while offline, still has an adapter.
			if (adapter == null || !adapter.isOpen())
				doOpenDatabase();

			Log.d("doInBackground", "LoadTermsTask start.");
			Cursor cresult = null;
			// Any other parameter count returns a null cursor.
			if (params.length == 1)
			{
				cresult = adapter.fetchLookUpTerm(params[0]);
			}
			return cresult;
		}

		@Override
		protected void onCancelled(Cursor ter)
		{
			if (ter != null)
				ter.close();
		}

		protected void onPostExecute(Cursor ter)
		{
			// setListToCursor wraps this cursor in a DebugCursor once more before it hands it to
			// the adapter. The dialog is dismissed after the list is updated.
			DebugCursor dterms = new DebugCursor(ter);
			Log.d("onPostExecute", "start.");
			setListToCursor(dterms);
			stopWorking();
			Log.d("onPostExecute", "i m done working.");
		}
	}

	
	/**
	 * Called by the text watcher on every edit and by the Enter key. Empty text hides the clear
	 * button, leaves the list without a cursor and starts no query. Non-empty text shows the clear
	 * button, starts a new LoadTermsTask and reschedules the progress check. For example, typing
	 * "abc" fires three lookups; the first two are cancelled, and only the check for "abc" stays
	 * pending.
	 */
	private void LookUpData(String strLookUpTerm)
	{
		Log.v("Start Lookup", "Start Lookup for:" + strLookUpTerm);
		// A superseded lookup is cancelled and its dialog dismissed first. A cancelled AsyncTask
		// gets onCancelled instead of onPostExecute, which closes its cursor, so it never reaches
		// the list.
		if (ltt != null)
		{
			ltt.cancel(true);
			stopWorking();
		}
		// Detaching the cursor blanks the list until the new result arrives.
		if (mTermsCursor != null && !mTermsCursor.isClosed())
			eca.changeCursor(null);

		if (bClearSearch == null)
			bClearSearch = (Button) findViewById(R.id.clearSearch);

		try
		{
			if (strLookUpTerm.equals(""))
			{
				bClearSearch.setVisibility(View.INVISIBLE);
				etLookUp.requestFocus();
			} else
			{
				bClearSearch.setVisibility(View.VISIBLE);
				if (ltt != null)
					ltt.cancel(true);
				ltt = new LoadTermsTask();

				ltt.execute(strLookUpTerm);

				// Removing the pending check means only the latest term's check can fire.
				if (searchProgress != null)
					progressHandler.removeCallbacks(searchProgress);
				searchProgress = new RunSearchProgress(strLookUpTerm);
				progressHandler.postDelayed(searchProgress, 2000);
			}
		} catch (Exception e)
		{
			// Any failure here also dismisses the progress dialog.
			Log.d("LookUpData", e.toString());
			stopWorking();
		}
		Log.v("Start Lookup", "End Lookup for:" + strLookUpTerm);

	}

	RunSearchProgress searchProgress;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// An exit result from any child closes this screen. It also resets bAppStartUp, so the
		// next launch counts as start-up again.
		if (resultCode == RESULT_EXIT)
		{
			finish();
			bAppStartUp = true;
			 
		}
		Log.d("onActivityResult", Integer.toString(resultCode));

	}

	/**
	 * Refreshes the stored screen size and records iOrientation as 1 for landscape or 0 otherwise,
	 * replacing the display's rotation value. The search box is sized to the screen width minus 60
	 * pixels; for example, a 720-pixel-wide screen gives 660.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		iOrientation = display.getOrientation();
		iScreenWidth = display.getWidth();
		iScreenHeight = display.getHeight();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			iOrientation = 1;
			etLookUp.setWidth(iScreenWidth - 60);
		} else
		{
			iOrientation = 0;
			etLookUp.setWidth(iScreenWidth - 60);
		}

	}

	/**
	 * Order matters here: the database paths must be set before the existence check, and the views
	 * must be found before their listeners are attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.v("Browse", "Creating instance of Browse.class: " + hashCode()
				+ " task ID: " + getTaskId());
 		
		
		
		setContentView(R.layout.main);

		context = Browse.this;
		
		Util.loadLocalPropFile(context);
		/* perform inapp Check and updates if applicable*/
		 
		inAppUpdate =new CheckInAppUpdatesAsyncTask();
		// Check Network Connectivity 
		if(Util.isOnline(context) == true)
		{
			// Offline, the task is created but never executed, so it stays PENDING and onStart
			// skips its database step; LoadTermsTask then opens the database on the first lookup.
			inAppUpdate.execute();
		}else
		{
			Util.showAlertBox(context,"Oops! Internet not available." ,"No Internet - only previously downloaded images will display." , "OK");
		}
		 
        
		
		// Both database paths are the app directory plus a file name; the existence check below
		// depends on them.
		Util.IN_APP_DB_PATH = Util.getAppsAbsolutePath().getAbsolutePath()+"/"+Util.IN_APP_DB_NAME;
		Util.IN_APP_TTOD_DB_PATH = Util.getAppsAbsolutePath().getAbsolutePath()+ "/" + Util.IN_APP_TTOD_DB_NAME; 
		
		
		/*Unpack the bundled databases if either is missing*/
         if(new File(Util.IN_APP_DB_PATH).exists() == false || new File(Util.IN_APP_TTOD_DB_PATH).exists() == false )
         {
         	/*unzip database*/
        	 Util.unzipDatabase(context);
        	 // Both steps run when either file is missing, even if only one of them is.
        	 Util.loadTechTerm(context);
         }
		
		  
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		iOrientation = display.getOrientation();
		iScreenWidth = display.getWidth();
		iScreenHeight = display.getHeight();
		

		// getPreferences stores values in a file private to this activity.
		preferences = getPreferences(MODE_PRIVATE);

		// The overflow change is applied only on Honeycomb and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			getOverflowMenu();
		}

		lCurrentList = (ListView) findViewById(android.R.id.list);
		gn.iOrientation = iOrientation;
		etLookUp = (EditText) findViewById(R.id.etLookUp);

		bClearSearch = (Button) findViewById(R.id.clearSearch);
		// Setting empty text triggers afterTextChanged, which calls LookUpData(""); that hides
		// this button and clears the list. The keyboard is then forced open for a new search.
		bClearSearch.setOnClickListener(new View.OnClickListener()
		{
			 
			@Override
			public void onClick(View v)
			{
				etLookUp.setText(""); 
                  
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				if (imm != null)
				{
					imm.showSoftInput(etLookUp, InputMethodManager.SHOW_FORCED);
					etLookUp.requestFocus();  
				}
			}
		});
		
        
		LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The seek bar found here is replaced each time the font-size dialog is opened from the
		// menu.
		View mView = layoutInflaterAndroid.inflate(R.layout.font_size,
				(ViewGroup) findViewById(R.id.flayout));
		yourDialogSeekBar = (SeekBar) mView.findViewById(R.id.seekBar1);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Starts with no cursor; setListAdapter is called only when the first result arrives in
		// setListToCursor.
		eca = new EncCursorAdapter(this, null);
		
		
		eca.setSize((int)FontSizeUtil.getFontSizeForListView(preferences));
		eca.notifyDataSetChanged();
		etLookUp.setWidth(iScreenWidth - 60);
		final ImageView ivLookUpImage = (ImageView) findViewById(R.id.ivLookUpImage);
		// Hides the keyboard and makes sure the search bar is visible, setting it to GONE first
		// when it is already shown.
		ivLookUpImage.setOnClickListener(new View.OnClickListener()
		{
			 
			@Override
			public void onClick(View v)
			{
				try
				{    
					if  (etLookUp == null)
						etLookUp = (EditText) findViewById(R.id.etLookUp);
					View iv = findViewById(R.id.ivLookUpImage);
				 
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					
					LinearLayout llLookUp = (LinearLayout) findViewById(R.id.llLookUp);
					if (llLookUp.getVisibility() == View.VISIBLE)
					{
						llLookUp.setVisibility(View.GONE);
					}
					llLookUp.setVisibility(View.VISIBLE);				 
				} catch (Exception e)
				{
					Log.d("ivSearchImage", e.toString());
				}
			}
		});

		// Only afterTextChanged acts, so every completed edit starts a new lookup.
		etLookUp.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				LookUpData(etLookUp.getText().toString());
			}
		});
		// Shown on every onCreate, including after a recreation.
		showAlertDialog();

	}
	/**
	 * Linkify marks web addresses in the message, and LinkMovementMethod makes them tappable
	 * inside the dialog.
	 */
	public void showAlertDialog() 
	{
		 
		TextView myMsg = new TextView(context);
	
		SpannableString s = new SpannableString("FINAL VERSION August 2021 (look up Android CDE in this app)");
		Linkify.addLinks(s, Linkify.WEB_URLS);
		myMsg.setText(s);
		myMsg.setMovementMethod(LinkMovementMethod.getInstance());

		 
		 AlertDialog.Builder b = new AlertDialog.Builder(this) ;
		 b.setTitle("CDE " );
		 b.setCancelable(true);
		 b.setView(myMsg);
		 myMsg.setPadding(0, 70, 0, 70);
		 
		
		myMsg.setTextSize(17);
		myMsg.setGravity(Gravity.CENTER);
		b.setPositiveButton("OK",null);
		 

		  final AlertDialog alertDialog = b.create();
		  alertDialog.show();
		 
	}
	private Button bClearSearch = null;
	
	private EditText etLookUp = null;

	/**
	 * Each menu title is rebuilt as a span coloured white over its full length.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.nav_home, menu);

		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem mi1 = menu.getItem(i);
			SpannableString s = new SpannableString(menu.getItem(i).getTitle()
					.toString());
			s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);

			mi1.setTitle(s);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.v("Browse", "Destroying instance of Browse.class: " + hashCode()
				+ " task ID: " + getTaskId());
	}

	/**
	 * Returns mBackPressed, which is true only after Back was handled, so Back is consumed and
	 * other keys go on to the system. With nothing on the stack and the search bar visible, Back
	 * on an empty box finishes the screen, while Back on a non-empty box only clears the box. Any
	 * exception is logged and the last mBackPressed value is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		try
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				LinearLayout llLookUp = (LinearLayout) findViewById(R.id.llLookUp);
				LinearLayout llDataList = (LinearLayout) findViewById(R.id.llDataList);
				switch (keyCode)
				{
					// The search key reveals both the search bar and the result list.
					case KeyEvent.KEYCODE_SEARCH:

						if (llLookUp.getVisibility() != View.VISIBLE)
							llLookUp.setVisibility(View.VISIBLE);

						if (llDataList.getVisibility() != View.VISIBLE)
							llDataList.setVisibility(View.VISIBLE);
						break;
					case KeyEvent.KEYCODE_BACK:
						if (!stack.empty())
						{
							Log.d("KEYCODE_BACK",	"Stack not empty, popping...");
							sLastSelectedHost = stack.pop();
							getPosition();
						} else
						{
							Log.d("KEYCODE_BACK", "Stack empty");
							etLookUp = (EditText) findViewById(R.id.etLookUp);
							if (llLookUp.getVisibility() == View.VISIBLE)
							{
								Log.d("KEYCODE_BACK", "Search bar is visible");
								if (etLookUp.getText().toString()
										.equals(""))
								{
									Log.d("KEYCODE_BACK",
											"Search bar is empty, shutting down");
									bAppStartUp = true;
									finish();
								} else
								{
									Log.d("KEYCODE_BACK",
											"Search bar not empty, clearing it");
									etLookUp.setText("");
								}
							}
							// After the empty-stack handling, the search bar and list are always
							// made visible again.
							llLookUp.setVisibility(View.VISIBLE);
							if (llDataList.getVisibility() != View.VISIBLE)
								llDataList.setVisibility(View.VISIBLE);
						}
						mBackPressed = true;

						break;

					// Enter reruns the lookup for the current text even if the text has not
					// changed.
					case KeyEvent.KEYCODE_ENTER:
						etLookUp = (EditText) findViewById(R.id.etLookUp);
						LookUpData(etLookUp.getText().toString());
						mBackPressed = false;
						break;
					default:
						mBackPressed = false;
						break;
				}
			}
		} catch (Exception e)
		{
			Log.d("onKeyDown", e.toString());
		}

		return mBackPressed;
	}
	
	/**
	 * Hides the keyboard, stores the tapped position and opens its definition through getPosition;
	 * failures are only logged.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{

		super.onListItemClick(l, v, position, id);
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			sLastSelectedHost = Integer.toString(position);
			getPosition();
		} catch (Exception oie)
		{
			Log.d("Web== onListItemClick ==", oie.toString());
		}
	}

	/**
	 * Returns true when the chosen action ran without an exception and false otherwise. After any
	 * handled item, the result list is made visible.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		final Intent i = new Intent();
		try
		{
			switch (item.getItemId())
			{
				case R.id.btnTtod:
					{ 
						// TechTerm opens only when the tech-term database file exists; otherwise a
						// dialog that cannot be cancelled reports the failure.
						if(Util.getInAppTToDDBPath()!= null && new File(Util.getInAppTToDDBPath() ).exists() )
						{
							i.setClassName("com.zenrevex.encyclopedia",	"com.zenrevex.encyclopedia.TechTerm");
							startActivity(i);
						}else
						{
							//show alert dialog 
							
						 	AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle("CDE " );
							builder.setCancelable(false);
							builder.setMessage("Unable to load term index.");
							builder.setPositiveButton("OK",null);
							AlertDialog alert= builder.create();
							alert.show();
							
							
						}
						 
					}
					 
				
					break;
				// Inflates a fresh font-size layout and sets the seek bar to its maximum range and
				// to the stored value. Moving the bar resizes the list at once as a preview; only
				// "Set" saves the size. An unsaved preview lasts until onPause or onResume
				// reapplies the stored size.
				case R.id.mnuFontSize:
					LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View mView = layoutInflaterAndroid.inflate(
							R.layout.font_size,
							(ViewGroup) findViewById(R.id.flayout));
					yourDialogSeekBar = (SeekBar) mView
							.findViewById(R.id.seekBar1);
					yourDialogSeekBar.setMax(FontSizeUtil.SEEK_BAR_MAX_VALUE);
					yourDialogSeekBar.setProgress(
							FontSizeUtil.getSeekBarValueforIndex(preferences));
					 
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					AlertDialog.Builder alertD = new AlertDialog.Builder(this).setTitle(
							"Set Font Size").setView(mView).setPositiveButton(
							"Set", new DialogInterface.OnClickListener()
							{
								
								public void onClick(DialogInterface dialog,
										int which)
								{
									DisplayMetrics metrics = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(metrics);
									 
									FontSizeUtil.setFontSizeFromSeekBar(metrics,preferences, yourDialogSeekBar.getProgress(), false, true);
										 
									
								}
							});

					AlertDialog alert = alertD.create();
					alert.show();

					yourDialogSeekBar
							.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
							{
								

								public void onStopTrackingTouch(SeekBar s)
								{

								}

								public void onStartTrackingTouch(SeekBar s)
								{

								}

								public void onProgressChanged(SeekBar s,
										int progress, boolean triggerTouch)
								{

									final DisplayMetrics metrics = new DisplayMetrics();
									Browse.this.getWindowManager()
											.getDefaultDisplay().getMetrics(
													metrics);

									eca.setSize(FontSizeUtil.getFontSizeFromSeekBar(preferences,progress, false));
									eca.notifyDataSetChanged();
								}
							});
					break;

				// Clearing the text also clears the list through the text watcher. fillData is
				// called only when the result count differs from the count recorded in onStart; a
				// null cursor throws here, and the method then returns false.
				case R.id.mnuHome:
					etLookUp = (EditText) findViewById(R.id.etLookUp);
					etLookUp.setText("");
					if (mTermsCursor.getCount() != iTermCount)
					{
						fillData();
					}
					break;

				case R.id.mnuBookmarks:
					i.setClassName("com.zenrevex.encyclopedia",
							"com.zenrevex.encyclopedia.BookmarksScreen");
					startActivity(i);
					break;

				case R.id.mnuHelp:
					i.setClassName("com.zenrevex.encyclopedia",
							"com.zenrevex.encyclopedia.HelpScreen");
					startActivity(i);
					break;

				// Passes the last selected index string so HistoryScreen receives it as
				// LOOKUPTERM.
				case R.id.mnuRecentLookUp:
					i.setClassName("com.zenrevex.encyclopedia",
							"com.zenrevex.encyclopedia.HistoryScreen");
					i.putExtra("LOOKUPTERM", sLastSelectedIdxTerm);
					startActivity(i);
					break;
			}
			LinearLayout llDataList = (LinearLayout) findViewById(R.id.llDataList);
			if (llDataList.getVisibility() != View.VISIBLE)
				llDataList.setVisibility(View.VISIBLE);

		} catch (Exception e)
		{
			Log.d("onMenuItemSelected", e.toString());
			return false;
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A new intent resets the saved scroll state.
		sLastScrollX = 0;
		sLastScrollY = 0;
		topPosition = 0;
		Log.v("Browse", "New intenet delieverd to instance of Browse.class: "
				+ hashCode() + " task ID: " + getTaskId());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 
		// Reapplies the stored font size and hides the keyboard, dropping any unsaved preview.
		eca.setSize((int)FontSizeUtil.getFontSizeForListView(preferences));
		eca.notifyDataSetChanged();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getApplicationWindowToken(), 0);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 
		// Reapplies the stored font size, so the list matches what was last saved.
		eca.setSize((int)FontSizeUtil.getFontSizeForListView(preferences));
		eca.notifyDataSetChanged();

		Log.v("Browse", "Resuming instance of Browse.class: " + hashCode()
				+ " task ID: " + getTaskId());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Log.v("Browse", "Starting instance of Browse.class: " + hashCode()
				+ " task ID: " + getTaskId());
		try
		{
			
			// The database is opened and the result count recorded only once the update check has
			// finished; until then LoadTermsTask opens the database on demand.
			if (inAppUpdate.getStatus() == AsyncTask.Status.FINISHED)
			{
				if (adapter == null || !adapter.isOpen())
					new OpenDatabaseTask().execute();
				if (mTermsCursor != null)
					iTermCount = mTermsCursor.getCount(); 
			}
		} catch (Exception e)
		{
			Log.d("Handler().postDelayed", e.toString(), e);
		}
		
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Log.v("Browse", "Stopping instance of Browse.class: " + hashCode()
				+ " task ID: " + getTaskId());
		// Dismisses any progress dialog so none is left showing over the stopped screen.
		stopWorking();	
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getApplicationWindowToken(), 0);
	}

	/**
	 * Builds a mail intent to the support address reporting that the initial database could not be
	 * downloaded. The file name comes from androidDBVersion in the temporary properties; for
	 * example, a version of 5 gives "clc.sqlite.5.gz". The second TEXT extra replaces the empty
	 * one. If no mail app is installed, a toast is shown instead.
	 */
	private void sendEmailForAndroidDBFirstTime()
	{
		Log.d("Send email", "sendEmailForAndroidDBFirstTime");
		String version = Util.MOBILE_APPS_TEMP_PROPS.getProperty("androidDBVersion");
		String fileName = "clc.sqlite.version_number.gz".replace("version_number", version);
		Intent i = new Intent("android.intent.action.SEND");
		i.putExtra("android.intent.extra.EMAIL", new String[] { "support@mailhost.example" });
		i.putExtra("android.intent.extra.SUBJECT", "CDE - Cannot download Android DB file.");
		i.putExtra("android.intent.extra.TEXT", "");
		i.setType("message/rfc822");
		i.putExtra("android.intent.extra.TEXT", "\n\ninitial DB " + fileName + " unavailable");
		try
		{
			startActivity(Intent.createChooser(i, "Choose an Email client :"));
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same mail as the first-time report, with a subject about a new database file.
	 */
	private void sendEmailForAndroidDBForNonFirstTime()
	{
		Log.d("Send email", "sendEmailForAndroidDbforSecond");
		String version = Util.MOBILE_APPS_TEMP_PROPS.getProperty("androidDBVersion");
		String fileName = "clc.sqlite.version_number.gz".replace("version_number", version);
		Intent i = new Intent("android.intent.action.SEND");
		i.putExtra("android.intent.extra.EMAIL", new String[] { "support@mailhost.example" });
		i.putExtra("android.intent.extra.SUBJECT", "CDE - Cannot download new Android DB file.");
		i.putExtra("android.intent.extra.TEXT", "");
		i.setType("message/rfc822");
		i.putExtra("android.intent.extra.TEXT", "\n\ninitial DB " + fileName + " unavailable");
		try
		{
			startActivity(Intent.createChooser(i, "Choose an Email client :"));
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reports a missing tech-term file whose name is built from ttodDBVersion, for example
	 * "ttod.5.txt" for version 5.
	 */
	private void sendEmailForAndroidTTODFirstTime()
	{
		Log.d("Send email", "sendEmailForAndroidTTODFirstTime");
		String version = Util.MOBILE_APPS_TEMP_PROPS.getProperty("ttodDBVersion");
		String fileName = "ttod.version_number.txt".replace("version_number", version);
		Intent i = new Intent("android.intent.action.SEND");
		i.putExtra("android.intent.extra.EMAIL", new String[] { "support@mailhost.example" });
		i.putExtra("android.intent.extra.SUBJECT", "CDE - Cannot download TToD DB file.");
		i.putExtra("android.intent.extra.TEXT", "");
		i.setType("message/rfc822");
		i.putExtra("android.intent.extra.TEXT", "\n\n" + fileName + " unavailable");
		try
		{
			startActivity(Intent.createChooser(i, "Choose an Email client :"));
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reports missing properties without looking up any version, so it works even when the
	 * temporary properties are absent.
	 */
	private void sendEmailForMobPropFirstTime()
	{
		Log.d("Send email", "sendEmailForMobPropFirstTime");
		Intent i = new Intent("android.intent.action.SEND");
		i.putExtra("android.intent.extra.EMAIL", new String[] { "support@mailhost.example" });
		i.putExtra("android.intent.extra.SUBJECT", "CDE - Cannot download initial android.prop");
		i.putExtra("android.intent.extra.TEXT", "");
		i.setType("message/rfc822");
		i.putExtra("android.intent.extra.TEXT", "\n\nproperties unavailable");
		try
		{
			startActivity(Intent.createChooser(i, "Choose an Email client :"));
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as the first-time properties report, with a different subject.
	 */
	private void sendEmailForMobPropNonFirstTime()
	{
		Log.d("Send email", "sendEmailForMobPropNonFirstTime");
		Intent i = new Intent("android.intent.action.SEND");
		i.putExtra("android.intent.extra.EMAIL", new String[] { "support@mailhost.example" });
		i.putExtra("android.intent.extra.SUBJECT", "CDE - Cannot download android.prop.");
		i.putExtra("android.intent.extra.TEXT", "");
		i.setType("message/rfc822");
		i.putExtra("android.intent.extra.TEXT", "\n\nproperties unavailable");
		try
		{
			startActivity(Intent.createChooser(i, "Choose an Email client :"));
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
/**
 * At most one progress dialog is referenced at a time, and every access goes through diagSynch.
 */
protected ProgressDialog pDiag = null;
	
	private final Object diagSynch = new Object();
	
	/**
	 * Wraps the result and swaps it into the adapter, then sets the adapter on the list so the
	 * first result attaches it.
	 */
	private void setListToCursor(Cursor c)
	{
		mTermsCursor = new DebugCursor(c);

		eca.changeCursor(mTermsCursor);

		setListAdapter(eca);

	}
	
	/**
	 * Dismisses any earlier dialog before showing a new one, so repeated calls never stack
	 * dialogs. The dialog is indeterminate and cannot be cancelled, and it is built with the
	 * static context, which is the most recently created instance.
	 */
	private void startWorking()
	{
		synchronized(diagSynch)
		{
			if (pDiag != null)
				pDiag.dismiss();
			pDiag = ProgressDialog.show(context, "Working...", 
		            "Please wait while we load the encyclopedia.", true, false);
		}
	}
	
	/**
	 * Shows the dialog only while the search box has non-blank text; otherwise it dismisses it.
	 */
	private void startWorkingIfNecessary()
	{
		if (etLookUp == null  || etLookUp.getText().toString().trim().equals(""))
		{
			stopWorking();
		} else
			startWorking();
	}

	/**
	 * Only dismisses the dialog; pDiag keeps its reference, so the next startWorking dismisses it
	 * again before replacing it.
	 */
	private void stopWorking()
	{
		synchronized(diagSynch)
		{
			if (pDiag != null)
				pDiag.dismiss();
		}
	}

	 
	/**
	 * Called by the Home menu item when the current result count differs from iTermCount.
	 */
	public void fillData()
	{ 
	}
}
