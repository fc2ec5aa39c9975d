/*
 * Shows a web page in a WebView, with a progress dialog while the view is set up. Every onStart
 * calls fillData, which shows the dialog, then 100 ms later configures images, JavaScript, zoom
 * and scale on the view, loads the page and dismisses the dialog; onStop dismisses it as well. The
 * options menu starts other screens and finishes this one, and RESULT_HOME or RESULT_EXIT from
 * screens started here are passed back up.
 */
package com.zenrevex.encyclopedia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrevex.encyclopedia.actionbar.ActionBarActivity;

public class OtherProductsScreen extends ActionBarActivity {

	/**
	 * Set in onCreate. startWorking builds the progress dialog on it.
	 */
	private Context cntx = null;
	WebView browser = null;
	protected ProgressDialog pDiag = null;
	/**
	 * Lock so that showing and dismissing pDiag never interleave.
	 */
	private Object diagSynch = new Object();

	General gn = new General();

	/**
	 * Dismisses the earlier dialog first, because onStart calls fillData again on every return to
	 * this screen.
	 */
	private void startWorking() {
		synchronized (diagSynch) {
			if (pDiag != null)
				pDiag.dismiss();
			pDiag = ProgressDialog.show(cntx, "Working...",
					"Please wait while we load the encyclopedia", true, false);
		}
	}

	private void stopWorking() {
		synchronized (diagSynch) {
			if (pDiag != null)
				pDiag.dismiss();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopWorking();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void fillData() {
		startWorking();
		final Handler h = new Handler();
		// The 100 ms post lets the dialog draw before the WebView work runs on the Handler's
		// thread.
		h.postDelayed(new Runnable() {
			public void run() {
				try {

					final WebView brow = (WebView) findViewById(R.id.wvOtherProducts);
					brow.getSettings().setLoadsImagesAutomatically(true);
					brow.getSettings().setJavaScriptEnabled(true);
					brow.getSettings().setBuiltInZoomControls(true); 
					brow.getSettings().setUseWideViewPort(true);
					// An initial scale of 40 shows the page at 40 percent.
					brow.setInitialScale(40);
					brow.getSettings().setSupportZoom(true);

					brow.loadUrl("http://www.products.example");
					brow.reload();
					brow.setVisibility(View.VISIBLE);
					// A plain WebViewClient keeps link navigation inside this WebView instead of
					// handing it to another app.
					brow.setWebViewClient(new WebViewClient());
				} catch (Exception e) {
					Log.d("Handler().postDelayed", e.toString());
				}
				// loadUrl returns before the page finishes loading, so the dialog is gone while
				// the page may still be loading.
				stopWorking();
			}
		}, 100L);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cntx = this;
		setContentView(R.layout.otherproducts);
		setUpHomeIcon();
	}

	@Override
	public void onStart() {
		super.onStart();
		fillData();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.navbar2, menu);

		MenuItem menuItem = null;

		for (int i = 0; i < menu.size(); i++) {
			menuItem = menu.getItem(i);
			final SpannableString s = new SpannableString(menu.getItem(i)
					.getTitle().toString());
			s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
			menuItem.setTitle(s);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The navigation cases start their target and finish this screen. mnuHelp only sets
	 * RESULT_EXIT and finishes, and home finishes and returns the superclass result. All other
	 * paths return false.
	 */
	@Override
	public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
		try {
			final Intent it = new Intent();
			switch (item.getItemId()) {
			case R.id.mnuHome:
				it.setClassName("com.zenrevex.encyclopedia",
						"com.zenrevex.encyclopedia.Browse");
				break;
			case R.id.mnuHelp:
				setResult(Browse.RESULT_EXIT);
				finish();
				return true;
			case R.id.mnuRecentLookUp:
				it.setClassName("com.zenrevex.encyclopedia",
						"com.zenrevex.encyclopedia.HistoryScreen");
				break;
			case R.id.mnuBookmarks:
				it.setClassName("com.zenrevex.encyclopedia",
						"com.zenrevex.encyclopedia.BookmarksScreen");
				break;
			case android.R.id.home:
				finish();
				return super.onMenuItemSelected(featureId, item);
			}
			startActivity(it);
			finish();
		} catch (final Exception e) {
			Log.d("onMenuItemSelected", e.toString());
		}
		return false;
	}

	/**
	 * Forwards RESULT_HOME or RESULT_EXIT to this screen's caller and finishes; other result codes
	 * are ignored.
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

	/**
	 * getActionBar exists only from Honeycomb on, so the home-as-up call is guarded.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setUpHomeIcon() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

}
