/*
 * Shows a searchable list of encyclopedia terms and opens a definition screen for the chosen row.
 * On create it checks connectivity, and only when online does it run CheckInAppUpdatesAsyncTask,
 * which downloads a properties file and the term databases behind a progress dialog. onStart opens
 * the database through OpenDatabaseTask, but only once that update task has finished. Each edit of
 * the search field goes to LookUpData, which cancels the previous LoadTermsTask, starts a new one
 * and, two seconds later, shows the progress dialog only if that same search is still running. The
 * result cursor becomes mTermsCursor and the list's data, and getPosition uses the row index kept
 * in sLastSelectedHost to build the Term it opens. The database adapter, cursor, back stack and
 * selection are static, so they outlive any single instance, and one progress dialog guarded by
 * diagSynch is shared by every task.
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
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.Toast;

import com.zenrevex.encyclopedia.actionbar.ActionBarListActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Stack;

/**
 * Display.getWidth, getOrientation and ProgressDialog are deprecated APIs, hence the suppression.
 * Most state is static, so a recreated activity still sees the previous instance's adapter,
 * cursor, stack and selection.
 */
@SuppressWarnings("deprecation")
public class Browse_Backup extends ActionBarListActivity {

	/**
	 * A child activity returning this code makes onActivityResult finish this activity and flag
	 * the next start as a fresh start-up.
	 */
	protected static final int RESULT_EXIT = 999;

	protected static final int RESULT_HOME = 111;

	// Vars to control the splash screen
	private static final int STOPSPLASH = 0;

	private static final long SPLASHTIME = 5000;

	// Handles for managing the database adapter
	public static EncDbAdapter adapter = null;

	/**
	 * Set to the current activity in onCreate. startWorking builds its dialogs on it and
	 * doOpenDatabase passes it to EncDbAdapter, so neither works before onCreate has run.
	 */
	static Context context;

	public static int PROGRESS = 0;

	/**
	 * Entries are list positions stored as strings. The Back key pops one into sLastSelectedHost
	 * and reopens that row's definition.
	 */
	private static Stack<String> stack = new Stack<String>();

	/**
	 * The cursor currently bound to the list. setListToCursor replaces it after each search, and
	 * getPosition reads the selected row from it, so list positions and cursor rows match.
	 */
	protected static Cursor mTermsCursor;

	private static Cursor mDefsCursor;

	/**
	 * Orientation and size are refreshed in onCreate and onConfigurationChanged. The width sizes
	 * the search field 60 px narrower than the display.
	 */
	private static int iOrientation = 0;
	private static int iScreenWidth = 0;
	private static int iScreenHeight = 0;
	private float density;
	private SeekBar yourDialogSeekBar;

	/**
	 * onNewIntent zeroes these scroll offsets together with topPosition.
	 */
	private static int sLastScrollX = 0;

	private static int sLastScrollY = 0;

	private static int topPosition = 0;

	private static int topPixels = 0;

	Matrix matrix;

	private SharedPreferences preferences;

	/**
	 * splashHandler clears this flag. It is set back to true whenever the activity finishes
	 * through Back on an empty search or through RESULT_EXIT.
	 */
	private static boolean bAppStartUp = true; // Indicates that the app is
												// starting up

	private static int mAllTermsCount;

	private static Cursor mAllTermsCursor;

	/**
	 * Bound to the standard list id in onCreate.
	 */
	private static ListView lCurrentList = null;

	/**
	 * The single adapter behind the list. Its text size follows the saved font preference on
	 * resume and pause, and follows the font dialog's seek bar live while that dialog is open.
	 */
	EncCursorAdapter eca;

	private static View vCurrentView = null;

	private static long lCurrentId = 0L;

	/**
	 * onKeyDown returns this value, so true tells the system the key was consumed.
	 */
	private static boolean mBackPressed = false;

	/**
	 * The row count of mTermsCursor, captured in onStart. The Home menu item compares the current
	 * count against it to decide whether to call fillData.
	 */
	protected static int iTermCount = 0;

	private static int iLastPositionSelected = 0;

	protected static List<Integer> history;

	/**
	 * A list position as a decimal string, parsed by getPosition. The default "0" selects the
	 * first row.
	 */
	protected static String sLastSelectedHost = "0";

	/**
	 * Set only after getPosition built a Term, so it holds the last position that actually opened.
	 * It is handed to the history screen as its LOOKUPTERM extra.
	 */
	protected static String sLastSelectedIdxTerm = "";

	private static String sXMLDef = "";

	private static boolean mBackFromHistory = false;

	protected static AlertDialog aDiag = null;

	/**
	 * The pending delayed progress check. LookUpData removes the previous one before posting a new
	 * one, so only the latest search can raise the dialog.
	 */
	RunSearchProgress searchProgress;

	/**
	 * Created while the activity is constructed on the main thread, so it posts RunSearchProgress
	 * callbacks to the UI thread.
	 */
	Handler progressHandler = new Handler();
	/**
	 * Created in onCreate but executed only when online. onStart opens the database only after
	 * this task reaches FINISHED.
	 */
	public CheckInAppUpdatesAsyncTask inAppUpdate = null;
	/**
	 * The most recent search task. It is cancelled before each new search starts.
	 */
	private  LoadTermsTask ltt = null;

	// Setting Up the handler for the splash screen
	private final Handler splashHandler = new Handler() {
		// A STOPSPLASH message hides the splash image and ends the start-up phase. Every message
		// is then passed to the base handler.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STOPSPLASH) {
				// Remove SplashScreen view
				ImageView iv = (ImageView) findViewById(R.id.ivSplash);
				iv.setVisibility(View.GONE);
				bAppStartUp = false;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Lock guarding the opening of the database adapter so that only one
	 * thread opens it at a time.
	 */
	private final Object adapterLock = new Object();

	final String mimeType = "text/html";

	final String encoding = "UTF-8";

	/**
	 * Opens the database adapter under a lock, as the tasks may call this
	 * from background threads at the same time
	 */
	private void doOpenDatabase() {
		// The null-or-closed test and the creation both happen inside the lock. When a search task
		// and OpenDatabaseTask race, at most one of them creates an adapter, and the other finds
		// it open and does nothing.
		synchronized (adapterLock) {

			if (adapter == null || !adapter.isOpen()) {
				// Relies on the static context, which onCreate has already set.
				adapter = new EncDbAdapter(context);
				adapter.openInAppDB();
			}
		}
	}

	/**
	 * Uses reflection to set the framework's menu-key flag to false, so ViewConfiguration reports
	 * no hardware menu key and the action bar offers an overflow button. Any reflection failure is
	 * only printed. onCreate calls this only on Honeycomb and later.
	 */
	private void getOverflowMenu() {

		try {
			final ViewConfiguration vConfig = ViewConfiguration.get(this);
			final Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(vConfig, false);
			}

		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parses sLastSelectedHost as a row index, moves mTermsCursor there, wraps that row in a Term
	 * and starts DefineScreen with the Term as the LOOKUPTERM extra. For example "3" moves to the
	 * fourth row. A non-numeric string throws NumberFormatException, and a null cursor throws as
	 * well. Both are caught and logged, nothing opens, and sLastSelectedIdxTerm keeps its old
	 * value.
	 */
	public void getPosition() {
		final String sTempIdx = sLastSelectedHost;
		try {
			final int position = Integer.parseInt(sTempIdx);
			// Get the cursor from the database adapter
			mTermsCursor.moveToPosition(position);
			Term t = new Term(mTermsCursor);
			sLastSelectedIdxTerm = sTempIdx;

			// The target is named by package and class strings, so renaming DefineScreen breaks
			// this only at run time.
			final Intent i = new Intent();
			i.setClassName("com.zenrevex.encyclopedia",
					"com.zenrevex.encyclopedia.DefineScreen");

			i.putExtra("LOOKUPTERM", t);
			startActivity(i);
		} catch (Exception e) {
			// Error getting term, message
			Log.d("getDefinition", e.toString(), e);
		}
	}// end of getPosition method

	// search method
	private void LookUpData(String sTemp) {
		// Runs for every text change and for Enter. It stops any earlier search and its dialog,
		// detaches the list from its cursor, and then either resets the field for empty text or
		// starts a new background search with a delayed progress check.
		Log.v("Start Lookup", "Start Lookup for:" + sTemp);
		// Cancelling makes AsyncTask call onCancelled, which closes that task's cursor, instead of
		// onPostExecute. Without this, a slower old search could overwrite the list with stale
		// rows.
		if (ltt != null) {
			ltt.cancel(true);
			stopWorking();
		}
		// CursorAdapter.changeCursor closes the old cursor. mTermsCursor must therefore not be
		// read until the next search binds a fresh one.
		if (mTermsCursor != null && !mTermsCursor.isClosed()) {
			eca.changeCursor(null);
		}
		// Looked up lazily in case a text change arrives before onCreate has stored the button.
		if (bClearSearch == null) {

			bClearSearch = (Button) findViewById(R.id.clearSearch);
		}
		try {
			// By default always maintain focus on the search text field
			if (sTemp.equals("")) {
				// Empty text starts no search, so the list stays empty after the cursor was
				// detached above.
				bClearSearch.setVisibility(View.INVISIBLE);

				etLookUp.requestFocus();

			} else {
				bClearSearch.setVisibility(View.VISIBLE);
				if(ltt!=null) ltt.cancel(true);
				ltt = (LoadTermsTask) new LoadTermsTask()
						.execute(sTemp);
				if (searchProgress != null) {

					progressHandler.removeCallbacks(searchProgress);
				}
				// Example: typing "a" then "ab" quickly posts a check for "a", then removes it and
				// posts one for "ab". If the "ab" results arrive within 2000 ms, onPostExecute has
				// already dismissed the dialog, and the check sees a FINISHED task and shows
				// nothing.
				searchProgress = new RunSearchProgress(sTemp);
				progressHandler.postDelayed(searchProgress, 2000);

			}
		} catch (Exception e) {
			// The dialog is dismissed so a failed start does not leave a spinner on screen.
			Log.d("LookUpData", e.toString());
			stopWorking();
		}
		Log.v("Start Lookup", "End Lookup for:" + sTemp);
	}

	/**
	 * Inner Class that brings up the progress dialog if the search for the
	 * term is still running
	 */
	class RunSearchProgress implements Runnable {
		/**
		 * The search text this check was scheduled for.
		 */
		String term = null;

		public RunSearchProgress(String term) {
			this.term = term;
		}

		@Override
		public void run() {

			// Compares trimmed text, so "ab " still matches "ab". If the field has changed since
			// then, a newer check owns the dialog and this one does nothing.
			if (etLookUp != null
					&& etLookUp.getText().toString().trim().equals(term.trim())) {
				try {

					// The dialog appears only while the current search task is pending or running.
					if (ltt!=null&& ltt.getStatus() != AsyncTask.Status.FINISHED)
						startWorkingIfNecessary();
				} catch (Exception e) {

					Log.d("Handler().postDelayed", e.toString());

				}

			}
		}
	}

	
	/**
	 * Any other result code is only logged.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Close the app if the started activity asked to exit
		if (resultCode == RESULT_EXIT) {
			finish();
			bAppStartUp = true;

		}
		Log.d("onActivityResult", Integer.toString(resultCode));

	}

	/**
	 * Re-reads the display, then replaces the rotation value with 1 for landscape and 0 otherwise.
	 * Both orientations size the search field to the display width minus 60 px, for example 800 px
	 * wide gives 740.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		iOrientation = display.getOrientation();
		iScreenWidth = display.getWidth();
		iScreenHeight = display.getHeight();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape Mode
			iOrientation = 1;
			etLookUp.setWidth(iScreenWidth - 60);
		} else {
			// Portrait Mode
			iOrientation = 0;
			etLookUp.setWidth(iScreenWidth - 60);

		}

	}

	/**
	 * The connectivity test picks the start path. Offline after an earlier run shows a notice
	 * only. Offline on a first run shows a dialog whose OK finishes the activity. Only online does
	 * the update task run. After an offline start, onStart never sees the update task FINISHED, so
	 * the database is first opened by LoadTermsTask on the first search.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v("Browse",
				"Creating instance of Browse.class: "
						+ hashCode() + " task ID: " + getTaskId());
		// Now set to the CLC view
		setContentView(R.layout.main);

		// Must be set before any dialog or task below uses it.
		context = Browse_Backup.this;
		Util.loadExistingMobAppsPropertiesFile();
		
		inAppUpdate = new CheckInAppUpdatesAsyncTask();

		if (!Util.isOnline(context) && Util.isAppRunBeforeBasedOnAppDB()) {
			Util.showAlertBox(context, "Oops! Internet not available.",
					"No Internet - only previously downloaded images will display.",
					"OK");
		} else if (!Util.isAppRunBeforeBasedOnAppDB()
				&& !Util.isOnline(Browse_Backup.this)) {
			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			adb.setTitle("Oops! Internet not available.");
			adb.setMessage("Connect to Internet and Restart App.");
			adb.setCancelable(true);
			adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			AlertDialog alert = adb.create();
			alert.show();
		}

		else {
			inAppUpdate.execute();
		}
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		iOrientation = display.getOrientation();
		iScreenWidth = display.getWidth();
		iScreenHeight = display.getHeight();

		// Per-activity private preferences, the source of the list's font size.
		preferences = getPreferences(MODE_PRIVATE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getOverflowMenu();

		lCurrentList = (ListView) findViewById(android.R.id.list);

		gn.iOrientation = iOrientation;

		etLookUp = (EditText) findViewById(R.id.etLookUp);
		bClearSearch = (Button) findViewById(R.id.clearSearch);
		// Emptying the text fires the watcher, so LookUpData("") hides this button and leaves the
		// list empty. The keyboard is then forced open on the field.
		bClearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				etLookUp.setText("");
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.showSoftInput(etLookUp,
							InputMethodManager.SHOW_FORCED);
					etLookUp.requestFocus();
				}
			}
		});

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View yourCustomView = inflater.inflate(R.layout.font_size,
				(ViewGroup) findViewById(R.id.flayout));
		yourDialogSeekBar = (SeekBar) yourCustomView
				.findViewById(R.id.seekBar1);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Starts without a cursor. The list is bound only in setListToCursor, so it stays empty
		// until the first search completes.
		eca = new EncCursorAdapter(Browse_Backup.this, null);
		eca.setSize((int) FontSizeUtil.getFontSizeForListView(preferences));
		eca.notifyDataSetChanged();
		etLookUp.setWidth(iScreenWidth - 60);

		ImageView ivSearch = ((ImageView) findViewById(R.id.ivLookUpImage));
		// Hides the keyboard and shows the search bar. An already visible bar is set gone and then
		// visible in the same pass, so it always ends visible.
		ivSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (etLookUp == null) {

						etLookUp = (EditText) Browse_Backup.this
								.findViewById(R.id.etLookUp);
					}
					// Hide the soft keyboard first
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
					// Get the LinearLayout which contains the search field
					LinearLayout ll = (LinearLayout) Browse_Backup.this
							.findViewById(R.id.llLookUp);
					if (ll.getVisibility() == View.VISIBLE) {
						ll.setVisibility(View.GONE);
					}
					ll.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					Log.d("ivSearchImage", e.toString());

				}
			}
		});// end of for the ivSearch Listener

		// Every edit reruns the search, so each keystroke cancels the task started by the previous
		// one.
		etLookUp.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				LookUpData(etLookUp.getText().toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.nav_home, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v("Browse",
				"Destroying instance of Browse.class: "
						+ hashCode() + " task ID: " + getTaskId());

	}

	/** Perform action on key press */

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The return value is mBackPressed as the taken branch leaves it. Back always sets true,
		// and Enter or any other key sets false so the system also handles it. The Search key and
		// non-down events leave the value from the previous key press unchanged.
		try {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				LinearLayout llTemp = null;
				LinearLayout llMainTemp = null;
				int iVal = 0;

				switch (keyCode) {
				// ///////////////////////////////////////
				// if Back button pressed
				// ///////////////////////////////////////
				case KeyEvent.KEYCODE_BACK: {

					// If the page stack is available,
					// load the previous page in the
					// stack and set the mBackPressed
					// to true to Halt event from
					// being processed
					if (!stack.empty()) {

						// Reopens the definition for the list position stored on top of the stack.
						Log.d("KEYCODE_BACK", "Stack not empty, popping...");
						// Get the top entry from the Stack
						// and set the position to it
						sLastSelectedHost = stack.pop();
						getPosition();
						mBackPressed = true;

					} // If there are no pages in the stack
					else {
						// Example: with "cat" in the visible search bar, the first Back clears it,
						// which also empties the list through LookUpData. A second Back on the
						// empty field finishes the activity.
						Log.d("KEYCODE_BACK", "Stack empty");
						etLookUp = (EditText) findViewById(R.id.etLookUp);
						llTemp = (LinearLayout) findViewById(R.id.llLookUp);
						// ///////////////
						// If there is text value
						// set, clear it
						// ///////////////
						iVal = llTemp.getVisibility();
						if (iVal == View.VISIBLE) {
							Log.d("KEYCODE_BACK",
									"Search bar is visible");
							String sVal = etLookUp
									.getText().toString();
							if (sVal.equals("")) {
								Log.d("KEYCODE_BACK",
										"Search bar is empty, shutting down");
								// End the program
								bAppStartUp = true;
								finish();

							} else {
								Log.d("KEYCODE_BACK",
										"Search bar not empty, clearing it");
								// Clear the text
								// field
								etLookUp.setText("");
							}
						}

						// Also reached after finish() has been requested; it only restores
						// visibility.
						llTemp.setVisibility(View.VISIBLE);

						llMainTemp = (LinearLayout) findViewById(R.id.llDataList);
						iVal = llMainTemp.getVisibility();
						if (iVal != View.VISIBLE) {
							llMainTemp
									.setVisibility(View.VISIBLE);
						}

						mBackPressed = true;

					}
					break;
				}
				// Only reveals the search bar and the list, and leaves mBackPressed untouched.
				case KeyEvent.KEYCODE_SEARCH: {
					llTemp = (LinearLayout) findViewById(R.id.llLookUp);
					llMainTemp = (LinearLayout) findViewById(R.id.llDataList);
					iVal = llTemp.getVisibility();
					if (iVal != View.VISIBLE) {

						llTemp.setVisibility(View.VISIBLE);
					}
					iVal = llMainTemp.getVisibility();
					if (iVal != View.VISIBLE) {
						llMainTemp.setVisibility(View.VISIBLE);
					}
					break;
				}
				// ///////////////////////////////////////
				// If Enter key is pressed
				// ///////////////////////////////////////
				case KeyEvent.KEYCODE_ENTER: {

					// ///////////////////////////////////////
					// Get id of Search Bar
					// ///////////////////////////////////////
					etLookUp = (EditText) findViewById(R.id.etLookUp);
					// Reruns the lookup on the current text, which restarts the search the watcher
					// had already started.
					LookUpData(etLookUp.getText().toString());

					mBackPressed = false;

					break;
				}
				case KeyEvent.KEYCODE_DPAD_CENTER:
				default:
					mBackPressed = false;
					break;

				} // end of switch case Key event
			}
		} catch (Exception e) {
			Log.d("onKeyDown", e.toString());

		}
		return mBackPressed;
	}// end of onKeyDown method

	/**
	 * The tapped position indexes the same mTermsCursor the list shows, so getPosition opens
	 * exactly the tapped row.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		// Hide the keyboard
		try {
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
			// Show the definition for the selected position
			sLastSelectedHost = Integer.toString(position);
			getPosition();

		} catch (Exception e2) {
			Log.d("Web== onListItemClick ==", e2.toString());
		}

	}// end of onListItemClick method

	/**
	 * After any item, including unknown ids, the data list is made visible and true is returned.
	 * An exception in any branch is logged and makes the method return false.
	 */
	@Override
	public boolean onMenuItemSelected(final int featureID, final MenuItem item) {
		boolean bHandled = false;
		final Intent i = new Intent();
		try {

			switch (item.getItemId()) {
			case R.id.btnTtod:
				// The tech-term screen opens only when its downloaded database file exists.
				// Otherwise a dialog that cannot be cancelled explains the failure.
				if (Util.getInAppTToDDBPath() != null
						&& new File(Util.getInAppTToDDBPath()).exists()) {
					i.setClassName("com.zenrevex.encyclopedia",
							"com.zenrevex.encyclopedia.TechTerm");
					startActivity(i);
				} else {
					AlertDialog.Builder b = new AlertDialog.Builder(
							Browse_Backup.this);
					b.setTitle("CDE ");
					b.setCancelable(false);
					b.setMessage("Unable to load term index.");

					b.setPositiveButton("OK", null);

					AlertDialog dialog = b.create();
					dialog.show();
				}
				break;
			case R.id.mnuHome:

				etLookUp = (EditText) findViewById(R.id.etLookUp);
				etLookUp.setText("");
				// A null mTermsCursor throws here. The outer catch then logs it and the method
				// returns false.
				if (mTermsCursor.getCount() != iTermCount) {
					fillData();
				}
				break;
			case R.id.mnuBookmarks:
				// BookMarks
				i.setClassName("com.zenrevex.encyclopedia",
						"com.zenrevex.encyclopedia.BookmarksScreen");
				startActivity(i);
				break;
			case R.id.mnuRecentLookUp:
				i.setClassName("com.zenrevex.encyclopedia",
						"com.zenrevex.encyclopedia.HistoryScreen");
				i.putExtra("LOOKUPTERM", sLastSelectedIdxTerm);
				startActivity(i);
				break;
			// The seek bar starts at the saved value. Moving it resizes the list text live without
			// saving, and only the Set button stores the new size. Closing the dialog any other
			// way keeps the previewed size until onPause or onResume reapplies the saved one.
			case R.id.mnuFontSize:

				AlertDialog dialog = null;

				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View yourCustomView = inflater.inflate(R.layout.font_size,
						(ViewGroup) findViewById(R.id.flayout));

				yourDialogSeekBar = (SeekBar) yourCustomView
						.findViewById(R.id.seekBar1);
				yourDialogSeekBar.setMax(FontSizeUtil.SEEK_BAR_MAX_VALUE);

				yourDialogSeekBar.setProgress(FontSizeUtil
						.getSeekBarValueforIndex(preferences));

				DisplayMetrics metrics = new DisplayMetrics();

				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Browse_Backup.this)
						.setTitle("Set Font Size")
						.setView(yourCustomView)
						.setPositiveButton("Set",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										DisplayMetrics metrics = new DisplayMetrics();

										getWindowManager()
												.getDefaultDisplay()
												.getMetrics(metrics);
										// Persists the size derived from the seek bar's final
										// progress.
										FontSizeUtil.setFontSizeFromSeekBar(
												metrics, preferences,
												yourDialogSeekBar.getProgress(),
												false, true);

									}
								});

				dialog = builder.create();

				dialog.show();
				// The listener is attached after setProgress, so setting the initial value does
				// not trigger a preview.
				yourDialogSeekBar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								DisplayMetrics metrics = new DisplayMetrics();

								getWindowManager().getDefaultDisplay()
										.getMetrics(metrics);
								eca.setSize(FontSizeUtil
										.getFontSizeFromSeekBar(preferences,
												progress, false));
								eca.notifyDataSetChanged();

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {

							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {

							}
						});

				break;
			case R.id.mnuHelp:
				i.setClassName("com.zenrevex.encyclopedia",
						"com.zenrevex.encyclopedia.HelpScreen");
				startActivity(i);
				break;

			}
			final LinearLayout llTemp = (LinearLayout) findViewById(R.id.llDataList);
			final int iVal = llTemp.getVisibility();
			if (iVal != View.VISIBLE) {
				llTemp.setVisibility(View.VISIBLE);
			}

			bHandled = true;
		} catch (final Exception e) {
			Log.d("onMenuItemSelected", e.toString());
		}
		return bHandled;
	}// end of onMenuItemSelected method

	/**
	 * Only resets scroll tracking. The new intent's contents are not read.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		// Reset the last tracked position
		sLastScrollX = 0;
		sLastScrollY = 0;
		topPosition = 0;
		Log.v("Browse", "New intenet delieverd to instance of Browse.class: "
				+ hashCode() + " task ID: " + getTaskId());

	}

	/**
	 * Reapplies the saved font size, which drops any unsaved preview from the font dialog, and
	 * hides the keyboard.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		eca.setSize((int) FontSizeUtil.getFontSizeForListView(preferences));
		eca.notifyDataSetChanged();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getApplicationWindowToken(), 0);
	}

	/**
	 * Reapplies the saved font size each time the activity returns to the foreground.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		eca.setSize((int) FontSizeUtil.getFontSizeForListView(preferences));
		eca.notifyDataSetChanged();

		Log.v("Browse", "Resuming instance of Browse.class: " + hashCode()
				+ " task ID: " + getTaskId());

	}

	/**
	 * Opening waits for the update task to reach FINISHED. Until then, only a search opens the
	 * database. iTermCount records the current row count for the Home menu check.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		Log.v("Browse", "Starting instance of Browse.class: " + hashCode()
				+ " task ID: " + getTaskId());
		try {
			if (inAppUpdate.getStatus() == AsyncTask.Status.FINISHED) {
				// OpenDatabaseTask shows and dismisses its own progress dialog around the open.
				if (!(adapter != null && adapter.isOpen()))
					(new OpenDatabaseTask())
							.execute();
				
				if (mTermsCursor != null)
					iTermCount = mTermsCursor.getCount();
			}
		} catch (Exception e) {
			Log.d("Handler().postDelayed", e.toString(), e);
		}
	}

	/**
	 * Dismisses any progress dialog so none stays on a stopped window, and hides the keyboard.
	 */
	@Override
	public void onStop() {
		super.onStop();

		Log.v("Browse", "Stopping instance of Browse.class: " + hashCode()
				+ " task ID: " + getTaskId());

		stopWorking();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView()
				.getApplicationWindowToken(), 0);
	}

	

	/**
	 * Reads the database version from the temporary properties and puts it in the file name, for
	 * example version "12" gives clc.sqlite.12.gz. A missing property passes null to replace,
	 * which throws NullPointerException. The second TEXT extra overwrites the empty one. Without
	 * an email app, a toast is shown instead of the chooser.
	 */
	private void sendEmailForAndroidDBFirstTime() {
		Log.d("Send email", "sendEmailForAndroidDBFirstTime");
		String androidDBVersion = Util.MOBILE_APPS_TEMP_PROPS
				.getProperty("androidDBVersion");
		
		String dbname = ("clc.sqlite.version_number.gz").replace(
				"version_number", androidDBVersion);
		Intent localIntent = new Intent("android.intent.action.SEND");
		localIntent.putExtra(
				"android.intent.extra.EMAIL",
				new String[] { "support@dictionary.example" });
		localIntent.putExtra("android.intent.extra.SUBJECT",
				"CDE - Cannot download Android DB file.");
		localIntent.putExtra("android.intent.extra.TEXT", "");
		localIntent.setType("message/rfc822");
		localIntent.putExtra("android.intent.extra.TEXT", "\n\ninitial DB "
				+ dbname + " unavailable");
		try {
			startActivity(Intent.createChooser(localIntent,
					"Choose an Email client :"));
		} catch (ActivityNotFoundException localActivityNotFoundException) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same report as the first-run version except for the subject line.
	 */
	private void sendEmailForAndroidDBForNonFirstTime() {
		Log.d("Send email", "sendEmailForAndroidDbforSecond");
		String androidDBVersion = Util.MOBILE_APPS_TEMP_PROPS
				.getProperty("androidDBVersion");

		String dbname = ("clc.sqlite.version_number.gz").replace(
				"version_number", androidDBVersion);
		Intent localIntent = new Intent("android.intent.action.SEND");
		localIntent.putExtra(
				"android.intent.extra.EMAIL",
				new String[] { "support@dictionary.example" });
		localIntent.putExtra("android.intent.extra.SUBJECT",
				"CDE - Cannot download new Android DB file.");
		localIntent.putExtra("android.intent.extra.TEXT", "");
		localIntent.setType("message/rfc822");
		localIntent.putExtra("android.intent.extra.TEXT", "\n\ninitial DB "
				+ dbname + " unavailable");
		try {
			startActivity(Intent.createChooser(localIntent,
					"Choose an Email client :"));
		} catch (ActivityNotFoundException localActivityNotFoundException) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Builds the file name from the tech-term database version, for example "5" gives ttod.5.txt.
	 * A missing property throws in replace as above.
	 */
	private void sendEmailForAndroidTTODFirstTime() {
		Log.d("Send email", "sendEmailForAndroidTTODFirstTime");
		String androidDBVersion = Util.MOBILE_APPS_TEMP_PROPS
				.getProperty("ttodDBVersion");

		String dbname = "ttod.version_number.txt".replace(
				"version_number", androidDBVersion);
		Intent localIntent = new Intent("android.intent.action.SEND");
		localIntent.putExtra(
				"android.intent.extra.EMAIL",
				new String[] { "support@dictionary.example" });
		localIntent.putExtra("android.intent.extra.SUBJECT",
				"CDE - Cannot download TToD DB file.");
		localIntent.putExtra("android.intent.extra.TEXT", "");
		localIntent.setType("message/rfc822");
		localIntent.putExtra("android.intent.extra.TEXT", "\n\n"+ dbname
				+ " unavailable");
		try {
			startActivity(Intent.createChooser(localIntent,
					"Choose an Email client :"));
		} catch (ActivityNotFoundException localActivityNotFoundException) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Report with a fixed body. No version is involved because the properties themselves could not
	 * be fetched.
	 */
	private void sendEmailForMobPropFirstTime() {
		Log.d("Send email", "sendEmailForMobPropFirstTime");
		Intent localIntent = new Intent("android.intent.action.SEND");
		localIntent.putExtra(
				"android.intent.extra.EMAIL",
				new String[] { "support@dictionary.example" });
		localIntent.putExtra("android.intent.extra.SUBJECT",
				"CDE - Cannot download initial android.prop");
		localIntent.putExtra("android.intent.extra.TEXT", "");
		localIntent.setType("message/rfc822");
		localIntent.putExtra("android.intent.extra.TEXT", "\n\nproperties unavailable");
		try {
			startActivity(Intent.createChooser(localIntent,
					"Choose an Email client :"));
		} catch (ActivityNotFoundException localActivityNotFoundException) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Same as the first-run properties report except for the subject line.
	 */
	private void sendEmailForMobPropNonFirstTime() {
		Log.d("Send email", "sendEmailForMobPropNonFirstTime");
		Intent localIntent = new Intent("android.intent.action.SEND");
		localIntent.putExtra(
				"android.intent.extra.EMAIL",
				new String[] { "support@dictionary.example" });
		localIntent.putExtra("android.intent.extra.SUBJECT",
				"CDE - Cannot download android.prop.");
		localIntent.putExtra("android.intent.extra.TEXT", "");
		localIntent.setType("message/rfc822");
		localIntent.putExtra("android.intent.extra.TEXT", "\n\nproperties unavailable");
		try {
			startActivity(Intent.createChooser(localIntent,
					"Choose an Email client :"));
		} catch (ActivityNotFoundException localActivityNotFoundException) {
			Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void fillData() {

	}

	public void fillData2() {
	}

	/**
	 * Stores the wrapped cursor as mTermsCursor so getPosition indexes the rows the list shows.
	 * changeCursor closes the previously bound cursor.
	 */
	private void setListToCursor(Cursor c) {
		mTermsCursor = new DebugCursor(c);
		eca.changeCursor(mTermsCursor);
		setListAdapter(eca);
	}

	/**
	 * Runs one term lookup off the UI thread and opens the database first if needed. Any argument
	 * count other than one yields a null result.
	 */
	class LoadTermsTask extends AsyncTask<String, Integer, Cursor> {

		@Override
		protected void onPreExecute() {
			Log.v("LoadTermsTask", "OPE hash: " + Browse_Backup.this.hashCode() + " task ID: "
					+ getTaskId());
		}
		@Override
		protected Cursor doInBackground(String... terms) {
			if (!(adapter != null && adapter.isOpen())) {
				doOpenDatabase();
			} 
			Log.d("doInBackground", "LoadTermsTask start.");
			if (terms.length == 1) {
				return adapter.fetchLookUpTerm(terms[0]);
			}
			return null;
		}

		@Override
		protected void onCancelled(Cursor n) {
			if (n != null)
				n.close();
		}

		/**
		 * Runs on the UI thread, binds the new rows and dismisses the progress dialog.
		 */
		@Override
		protected void onPostExecute(Cursor n) {
			DebugCursor dc = new DebugCursor(n);
			Log.d("onPostExecute", "start.");
			setListToCursor(dc);
			stopWorking();
			Log.d("onPostExecute", "i m done working.");
		}

	}

	/**
	 * Opens the database in the background while the progress dialog is shown.
	 */
	class OpenDatabaseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			Log.d("onPreExecute", "Started Load hash: " + Browse_Backup.this.hashCode()
					+ " task ID: " + getTaskId());

			startWorking();
		}

		@Override
		protected Void doInBackground(Void... v) {
			Log.d("doInBackground", "Loading Database hash: " + Browse_Backup.this.hashCode()
					+ " task ID: " + getTaskId());
			doOpenDatabase();
			return null;
		}

		@Override
		protected void onPostExecute(Void n) {
			stopWorking();
			Log.d("onPostExecute", "Database Loaded hash: " + Browse_Backup.this.hashCode()
					+ " task ID: " + getTaskId());
		}

	}

	/**
	 * One dialog shared by every task. Each start dismisses the previous one first, so this code
	 * shows at most one at a time.
	 */
	protected ProgressDialog pDiag = null;

	private final Object diagSynch = new Object();

	/**
	 * Shows an indeterminate dialog that cannot be cancelled, so it stays until stopWorking
	 * dismisses it.
	 */
	private void startWorking() {
		synchronized (diagSynch) {
			if (pDiag != null)
				pDiag.dismiss();
			pDiag = ProgressDialog
					.show(context, "Working...",
							"Please wait while we load the encyclopedia.",
							true, false);
		}
	}

	/**
	 * Empty text means no search to wait for, so any dialog is dismissed instead.
	 */
	private void startWorkingIfNecessary() {
		// next if to handle case where search term is non-empty, but search
		// completed before the 2 second timer expires.
		if (etLookUp != null
				&& !etLookUp.getText().toString().trim().equals("")) {
			startWorking();
		} else {
			stopWorking();
		}
	}

	/**
	 * pDiag is not cleared here, so later calls dismiss the same dialog again.
	 */
	private void stopWorking() {
		synchronized (diagSynch) {
			if (pDiag != null)
				pDiag.dismiss();
		}
	}

	private EditText etLookUp = null;

	private Button bClearSearch = null;

	boolean bSecond = false;

	boolean bChanged = false;
	
	General gn = new General();

	private void clearSearch() {

	}

	/**
	 * Downloads the properties file to a temporary place. If the server copy is newer, Util
	 * decides whether each database needs updating; otherwise a database is fetched only when its
	 * path is known and it has not been downloaded yet. Each download that succeeds marks an
	 * update, and the properties file is rewritten only after at least one success. Failures show
	 * their dialogs through helper threads while this task continues.
	 */
	class CheckInAppUpdatesAsyncTask extends AsyncTask<Void, Void, Void> {
		Dialog progress;
		boolean isDeviceNotification = false;
		boolean isInAppDBUpdate = false;
		boolean isInAppTToDDBUpdate = false;
		boolean isAnyInAppDBUpdate = false;

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				Util.downloadMobileAppsPropsOnTempLocation();
			} catch (Exception e) {
				downloadMobAppPropsTempLocFailedMsg(e);
			}
			// Runs even when the download above failed.
			if (Util.isLatestMobAppsPropertiesFileOnServer()) {
				isInAppDBUpdate = Util.isInAppDBUpdated();
				isInAppTToDDBUpdate = Util.isInAppTToDUpdate();
			} else {
				if (Util.IN_APP_DB_PATH == null)
					isInAppDBUpdate = false;
				else
					isInAppDBUpdate = !Util.isDBDownloaded();

				if (Util.IN_APP_TTOD_DB_PATH == null)
					isInAppTToDDBUpdate = false;

				else
					isInAppTToDDBUpdate = !Util.isTTODDBDownloaded();

			}

			if (isDeviceNotification)
				isAnyInAppDBUpdate = true;
			if (isInAppDBUpdate) {
				try {
					Util.downloadInAppDB();
					isAnyInAppDBUpdate = true;
				} catch (Exception e) {

					inAppDBUpdateFailedMsg(e);

				}
			}
			if (isInAppTToDDBUpdate) {
				try {
					Util.downloadInAppTToDDB();
					isAnyInAppDBUpdate = true;
				} catch (Exception e) {

					inAppTToDDBUpdateFailed(e);
				}
			}
			if (isAnyInAppDBUpdate)
				Util.updateMobileAppsPropsFile();
			return null;
		}

		/**
		 * Only on a first run does it show a dialog that cannot be cancelled. OK opens the email
		 * report and finishes, and Cancel just finishes. On later runs it only prints the stack
		 * trace and the app continues.
		 */
		private void downloadMobAppPropsTempLocFailedMsg(final Exception e) {
			Thread t = new Thread() {
				public void run() {
					if (!Util.isAppRunBeforeBasedOnAppDB()) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder b = new AlertDialog.Builder(
										Browse_Backup.this);
						
								b.setTitle("Oops! Unable to open app.\nPlease try again later.");
								b.setCancelable(false);
								b.setMessage("Please report this using a message we have prepared.  Just select your e-mail app and send.");
								b.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												sendEmailForMobPropFirstTime();
												finish();

											}
										});
								b.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										});
								AlertDialog dialog = b.create();
								dialog.show();
							}// end of run of UI thread

						});
					}
				}// end of thread run
			};
			t.start();
			e.printStackTrace();
		}

		/**
		 * On a first run, both buttons finish the activity, and OK sends a report first. On later
		 * runs, both buttons leave the app running with the existing database.
		 */
		private void inAppDBUpdateFailedMsg(final Exception e) {
			Thread t = new Thread() {
				public void run() {
					if (!Util.isAppRunBeforeBasedOnAppDB()) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder b = new AlertDialog.Builder(
										Browse_Backup.this);
								b.setTitle("Oops! Unable to download initial database.  Please try again later.");
								b.setMessage("Please report this using a message we have prepared.  Just select your e-mail app and send.");
								b.setCancelable(false);

								b.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												sendEmailForAndroidDBFirstTime();

												finish();

											}
										});
								b.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										});
								AlertDialog dialog = b.create();
								dialog.show();
							}// end of run of UI thread

						});
					} else {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertDialog.Builder b = new AlertDialog.Builder(
										Browse_Backup.this);
								b.setTitle("Oops! Unable to download new database.");
								b.setCancelable(false);

								b.setMessage("Please report this using a message we have prepared.  Just select your e-mail app and send.");
								b.setCancelable(false);

								b.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												sendEmailForAndroidDBForNonFirstTime();

											}
										});
								b.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});
								AlertDialog dialog = b.create();
								dialog.show();
							}// end of run of UI thread
						});
					}

				}// end of thread run
			};
			t.start();
			e.printStackTrace();
		}

		/**
		 * Shown on every run, can be cancelled, and never finishes the activity. OK only opens the
		 * report.
		 */
		private void inAppTToDDBUpdateFailed(final Exception e) {
			Thread t = new Thread() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder b = new AlertDialog.Builder(
									Browse_Backup.this);
							b.setTitle("Oops! Unable to download tech term index.");
							b.setMessage("Please report this using a message we have prepared.  Just select your e-mail app and send.");

							b.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											sendEmailForAndroidTTODFirstTime();
										}
									});
							b.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							AlertDialog dialog = b.create();
							dialog.show();
						}// end of run of UI thread

					});
				}// end of thread run
			};
			t.start();
			e.printStackTrace();
		}

		/**
		 * Dismisses the dialog that onPreExecute showed when the update check began.
		 */
		@Override
		protected void onPostExecute(Void result) {
			stopWorking();

		}

		@Override
		protected void onPreExecute() {
			startWorking();

		}
	}

}
