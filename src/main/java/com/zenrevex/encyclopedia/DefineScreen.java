/*
 * Loads the Term passed in the Intent, shows its definition, and lets the user move through the
 * visit history held by HistoryDbAdapter. onCreate builds that history for the starting Term and
 * then calls showTerm. showTerm opens an EncDbAdapter, fetches the entry's xmldef and passes it to
 * the static render, which TechTerm also uses. The menu and DefinitionWebViewClient call showTerm
 * again for back, forward and followed links. currentTerm is the state they share, and addBookmark
 * saves it.
 */
package com.zenrevex.encyclopedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrevex.encyclopedia.actionbar.ActionBarActivity;

import java.lang.reflect.Field;

/**
 * Shows the definition of the Term in the LOOKUPTERM extra and records each visit in the history.
 * Reference links (clc://KEY) open another entry, picture links (pic://...) open FullImage.
 */
public class DefineScreen extends ActionBarActivity {
	final static String mimeType = "text/html";
	final static String encoding = "UTF-8";
	/**
	 * Assigned in onCreate before any showTerm call, because render draws into it.
	 */
	WebView wvBrowser;
	/**
	 * Stays null until onCreate builds it, and onDestroy checks for that null.
	 */
	HistoryDbAdapter history = null;
	/**
	 * Set only after render returns, so a failed lookup leaves the previous entry as the one to
	 * bookmark.
	 */
	private Term currentTerm;
	/**
	 * Carries the screen orientation into renderHTML; onCreate sets it before the first render.
	 */
	General gn = new General();

	/**
	 * Renders an entry's xmldef into the WebView at the definition text size that Browse's font
	 * dialog stores. The banner image loads from the assets.
	 */
	static void render(Activity activity, WebView wv, General gn, String xmldef) {
		// Passes the display's height in pixels and its density to renderHTML, so the layout can
		// scale to the screen.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Activity.getPreferences names its file after the local class name, so "Browse" reads the
		// same file that Browse's font dialog writes to.
		SharedPreferences preferences = activity.getSharedPreferences("Browse", MODE_PRIVATE);
		wv.getSettings().setDefaultFontSize((int) FontSizeUtil.getFontSizeForWebView(preferences));
		// With this base URL, relative src attributes in the generated HTML resolve against the
		// app's assets, which is where the banner image comes from.
		wv.loadDataWithBaseURL("file:///android_asset/", gn.renderHTML(xmldef, metrics.heightPixels, metrics.density), mimeType, encoding, null);
	}

	private void showTerm(Term t) {
		// A connection is opened for each lookup, and the finally block closes it even when the
		// fetch or the render throws.
		EncDbAdapter adapter = new EncDbAdapter(this).openInAppDB();
		try {
			Cursor c = adapter.fetchxmldef(t.getIdxTerm());
			render(this, wvBrowser, gn, c.getString(0));
			c.close();
			// The exception propagates to the caller, which logs it, so an entry that cannot be
			// shown never becomes currentTerm.
			currentTerm = t;
		} finally {
			adapter.close();
		}
	}

	private void addBookmark() {
		PrefsDbAdapter prefs = new PrefsDbAdapter(this).open();
		// Looks up the bookmark by index term first, so adding the same entry a second time leaves
		// one row.
		Cursor c = prefs.fetchBookmark(currentTerm.getIdxTerm());
		if (c.getCount() == 0)
			prefs.insertBookmark(currentTerm.getDisplay(), currentTerm.getIdxTerm(), currentTerm.getDef());
		c.close();
		prefs.close();
	}

	private void getOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			// Reflection clears the platform's permanent menu key flag on the shared
			// configuration, so the action bar offers an overflow menu. Any reflection failure is
			// printed and onCreate carries on.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void setUpHomeIcon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define);
		setUpHomeIcon();
		gn.iOrientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getOverflowMenu();
		}
		wvBrowser = (WebView) findViewById(R.id.wvBrowser);
		wvBrowser.setWebViewClient(new DefinitionWebViewClient());
		// The same Term seeds the history and is shown first; HistoryDbAdapter is given it before
		// showTerm runs.
		Term t = (Term) getIntent().getSerializableExtra(GlobalCommon.LOOKUPTERM);
		history = new HistoryDbAdapter(this, t);
		showTerm(t);
	}

	@Override
	protected void onDestroy() {
		if (history != null)
			history.cleanUp();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.nav_define, menu);
		// Each inflated title is wrapped in a span that colours the whole string white, so the
		// loop has to run after inflate.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			SpannableString s = new SpannableString(item.getTitle().toString());
			s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
			item.setTitle(s);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent it = new Intent();
		try {
			// Back and Forward redraw in place and return at once. The four screen items set a
			// class name and break out to the shared startActivity. Up finishes this screen, and
			// unknown items return false so that others can handle them.
			switch (item.getItemId()) {
			case R.id.btnBack:
				// When the history has nothing further back or forward, the page is left as it is.
				if (history.hasBack())
					showTerm(history.goBack());
				return true;
			case R.id.btnForward:
				if (history.hasForward())
					showTerm(history.goForward());
				return true;
			case R.id.mnuAddBookmark:
				addBookmark();
				return true;
			case R.id.mnuHome:
				it.setClassName(Constants.PACKAGE_NAME, Constants.PACKAGE_NAME + ".Browse");
				break;
			case R.id.mnuBookmarks:
				it.setClassName(Constants.PACKAGE_NAME, Constants.PACKAGE_NAME + ".BookmarksScreen");
				break;
			case R.id.mnuRecentLookUp:
				it.setClassName(Constants.PACKAGE_NAME, Constants.PACKAGE_NAME + ".HistoryScreen");
				break;
			case R.id.mnuHelp:
				it.setClassName(Constants.PACKAGE_NAME, Constants.PACKAGE_NAME + ".HelpScreen");
				break;
			case android.R.id.home:
				finish();
				return super.onMenuItemSelected(featureId, item);
			default:
				return false;
			}
			startActivity(it);
		} catch (Exception e) {
			Log.d("onMenuItemSelected", e.toString());
		}
		return true;
	}

	public class DefinitionWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.startsWith("clc://")) {
					EncDbAdapter adapter = new EncDbAdapter(DefineScreen.this).openInAppDB();
					Term dest = adapter.fetchTerm(url.substring(6));
					// The adapter is closed before showTerm opens its own connection.
					adapter.close();
					showTerm(dest);
					// Runs only when showTerm did not throw, so a key with no entry leaves both
					// the page and the history as they were.
					history.followLink(dest);
				} else if (url.startsWith("pic://")) {
					Intent it = new Intent();
					it.setClassName(Constants.PACKAGE_NAME, Constants.PACKAGE_NAME + ".FullImage");
					it.putExtra("URL", url);
					startActivity(it);
				}
			} catch (Exception e) {
				Log.d("DefinitionWebViewClient", e.toString(), e);
			}
			// Returning true for every URL keeps the WebView from navigating by itself; links with
			// any other scheme do nothing.
			return true;
		}
	}
}
