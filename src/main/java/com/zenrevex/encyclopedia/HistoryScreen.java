/*
 * Shows the lookup history as a list and opens a tapped entry in DefineScreen. On each start,
 * fillData shows a progress dialog, queries the history table through PrefsDbAdapter (newest
 * first) and hands the cursor to a PrefsCursorAdapter. A tap turns the row position into a Term,
 * passes it as the LOOKUPTERM extra and leaves this screen. The menu moves to other screens or,
 * after a confirmation dialog, deletes every history row and returns to Browse. The static
 * sLastSelectedHost holds either an incoming LOOKUPTERM string or a row position as text, shared
 * by handleIntent, onListItemClick and getPosition.
 */
package com.zenrevex.encyclopedia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ListView;

import com.zenrevex.encyclopedia.actionbar.ActionBarListActivity;

import java.lang.reflect.Field;

public class HistoryScreen extends ActionBarListActivity {

	/**
	 * fillData replaces it and onStop closes it; onStart calls fillData again before the list is
	 * used.
	 */
	protected Cursor mTermsCursor;
	private static Cursor mDefsCursor;
	private static String sLastSelectedHost = "";
	/**
	 * Set by fillData to the number of history rows loaded.
	 */
	private static int iTermCount;
	/**
	 * These three are read from the default display in onCreate, and iOrientation is also copied
	 * to gn.
	 */
	private static int iOrientation = 0;
	private static int iScreenWidth = 0;
	private static int iScreenHeight = 0;
	private Context cntx = null;
	private Term selectedTerm;
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	private ProgressDialog pDiag = null;
	/**
	 * Lock for pDiag, so startWorking and stopWorking never show and dismiss the dialog at the
	 * same time.
	 */
	private final Object diagSynch = new Object();

	General gn = new General();

	/**
	 * Opens its own adapter, deletes all history rows and closes it. A failure is only logged, and
	 * Browse is started either way.
	 */
	private void clearHistory() {
		try {
			PrefsDbAdapter mDbAdapter = new PrefsDbAdapter(cntx);
			mDbAdapter.open();
			mDbAdapter.deleteAllDefs();
			mDbAdapter.close();
		} catch (Exception e) {
			Log.d("Delete History", e.toString());
		}
		startActivity(new Intent(this, Browse.class));
	}

	/**
	 * setCancelable(false) keeps the back key from closing the dialog, so only the two buttons end
	 * it, and only the positive one clears anything.
	 */
	private void createConfirmDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure?")
				.setCancelable(false)
				.setPositiveButton("Clear History",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								clearHistory();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The dialog appears at once, and the query runs 100 ms later on a Handler bound to the
	 * calling thread, which gives the dialog a chance to draw first. The exception is caught
	 * inside the runnable, so stopWorking still runs when the query fails.
	 */
	public void fillData() {
		startWorking();
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				try {
					PrefsDbAdapter mDbAdapter = new PrefsDbAdapter(cntx);
					mDbAdapter.open();
					mTermsCursor = mDbAdapter.fetchAllDefs();

					PrefsCursorAdapter mAdapter = new PrefsCursorAdapter(cntx,
							mTermsCursor);
					setListAdapter(mAdapter);

					HistoryScreen.iTermCount = mTermsCursor.getCount();
					mDbAdapter.close();

				} catch (Exception ex) {
					Log.d("Handler().postDelayed", ex.toString());
				}
				stopWorking();
			}
		}, 100L);
	}

	// Forces the overflow menu to show on devices with a hardware menu key
	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");

			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses sLastSelectedHost as a row index, so "3" moves to the fourth row. It builds a Term
	 * from that row and replaces sLastSelectedHost with the term's idx term. Text that is not a
	 * number makes parseInt throw; that is logged and selectedTerm keeps its old value.
	 */
	public void getPosition() {
		try {
			int position = Integer.parseInt(sLastSelectedHost);

			mTermsCursor.moveToPosition(position);
			this.selectedTerm = new Term(mTermsCursor);
			sLastSelectedHost = selectedTerm.getIdxTerm();
		} catch (Exception e) {
			Log.d("getDefinition", e.toString(), e);
		}
	}

	/**
	 * LOOKUPTERM is copied only when the extra exists, but fillData runs in every case.
	 */
	private void handleIntent(final Intent intent) {
		final Bundle b = intent.getExtras();
		if (b != null) {
			if (b.containsKey("LOOKUPTERM")) {
				HistoryScreen.sLastSelectedHost = b.getString("LOOKUPTERM");
			}
		}

		fillData();
	}

	/**
	 * Passes RESULT_HOME or RESULT_EXIT back to this screen's caller and finishes, so a chain of
	 * screens unwinds. Any other result code is ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Browse.RESULT_HOME:
			setResult(Browse.RESULT_HOME);
			finish();
			break;
		case Browse.RESULT_EXIT:
			setResult(Browse.RESULT_EXIT);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		setUpHomeIcon();

		cntx = this;

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		HistoryScreen.iOrientation = display.getOrientation();
		HistoryScreen.iScreenWidth = display.getWidth();
		HistoryScreen.iScreenHeight = display.getHeight();
		gn.iOrientation = iOrientation;

		// The overflow-menu change is only applied from Honeycomb on.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getOverflowMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.nav_hist, menu);

		MenuItem menuItem = null;
		// Colours each title white by spanning a ForegroundColorSpan over its full length.
		for (int i = 0; i < menu.size(); i++) {
			menuItem = menu.getItem(i);
			final SpannableString s = new SpannableString(menu.getItem(i)
					.getTitle().toString());
			s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
			menuItem.setTitle(s);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);

		try {
			// The position is stored as text so that getPosition can parse it back into a row
			// index.
			sLastSelectedHost = Integer.toString(position);
			getPosition();
			Intent it = new Intent();
			it.setClassName("com.zenrevex.encyclopedia",
					"com.zenrevex.encyclopedia.DefineScreen");
			it.putExtra("LOOKUPTERM", this.selectedTerm);
			startActivity(it);
			// Leaves this screen once DefineScreen has been started.
			this.onBackPressed();
		} catch (Exception ex) {
			Log.d("Web== onListItemClick ==", ex.toString());
		}
	}

	/**
	 * Each navigation case sets the target class and falls through to startActivity. Home finishes
	 * the screen and returns the superclass result; every other path returns true.
	 */
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		try {
			Intent it = new Intent();
			switch (item.getItemId()) {
			case R.id.mnuHome:
				it.setClassName("com.zenrevex.encyclopedia",
						"com.zenrevex.encyclopedia.Browse");
				break;
			case R.id.mnuBookmarks:
				it.setClassName("com.zenrevex.encyclopedia",
						"com.zenrevex.encyclopedia.BookmarksScreen");
				break;
			case R.id.mnuHelp:
				it.setClassName("com.zenrevex.encyclopedia",
						"com.zenrevex.encyclopedia.HelpScreen");
				break;
			case R.id.menu_clear:
				try {
					createConfirmDialog();
				} catch (Exception e) {
					Log.d("btn_clear", e.toString());
				}
				break;
			case android.R.id.home:
				this.finish();
				return super.onMenuItemSelected(featureId, item);

			}
			startActivity(it);
		} catch (Exception e) {
			Log.d("onMenuItemSelected", e.toString());
		}
		return true;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reloads the list each time the screen becomes visible, using the intent it was started with.
	 * Exceptions are dropped.
	 */
	@Override
	public void onStart() {
		super.onStart();

		try {
			handleIntent(getIntent());
		} catch (Exception e) {

		}
	}

	/**
	 * Dismisses the dialog here so it does not stay attached to a screen that is no longer shown.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			if (mTermsCursor != null) {
				mTermsCursor.close();

			}
		} catch (Exception ex) {

		}
		stopWorking();
	}

	/**
	 * getActionBar exists only from Honeycomb on, so the version check guards the call.
	 */
	@SuppressLint("NewApi")
	private void setUpHomeIcon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	private void startWorking() {
		// Dismisses any earlier dialog so only one is showing. It uses cntx, so onCreate must
		// have run first.
		synchronized (diagSynch) {
			if (pDiag != null)
				pDiag.dismiss();
			pDiag = ProgressDialog.show(cntx, "Working...",
					"Please wait while we load the encyclopedia", true, false);
		}
	}

	/**
	 * pDiag is left set after dismissal; startWorking dismisses it again before it shows a new
	 * dialog.
	 */
	private void stopWorking() {
		synchronized (diagSynch) {
			if (pDiag != null)
				pDiag.dismiss();
		}
	}
}
