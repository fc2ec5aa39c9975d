/*
 * Shows a single image in a zoomable WebView. onCreate reads a URL string from the launching
 * intent's URL extra, parses it, and loads an inline HTML page whose img source is "http:"
 * followed by the URL's path. The home and back menu items close the activity, and on Honeycomb
 * and later the action bar shows an up arrow.
 */
package com.zenrevex.encyclopedia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenrevex.encyclopedia.actionbar.ActionBarActivity;

import java.net.URI;
import java.net.URISyntaxException;

public class FullImage extends ActionBarActivity {
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	WebView wvBrowser;
	ImageView image;
	private float density;
	private static Context appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(outMetrics);
		density = outMetrics.density;
		
		setContentView(R.layout.full_image);
		setTitle("CDE");
		wvBrowser = (WebView)findViewById(R.id.wvBrowser);
		Bundle extras = getIntent().getExtras();
		String strURL = extras.getString("URL");
		URI uri = null;
		try {
			// A malformed URL throws URISyntaxException; the stack trace is printed, and neither
			// the page nor the home icon is set up.
			uri = new URI(strURL);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			String path = uri.getPath();

			// Built-in zoom, together with the page's viewport settings (user-scalable,
			// maximum-scale 10), lets the user pinch to enlarge the image.
			wvBrowser.getSettings().setBuiltInZoomControls(true); 
			
			String data = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>IDXTERM</title><meta name=\"generator\" content=\"BBEdit 8.7\" /><meta name=\"format-detection\" content=\"telephone=no\" /><meta name=\"viewport\" content=\" width=device-width,target-densityDpi=device-dpi, maximum-scale=10.0, initial-scale=1.0, user-scalable=yes\" /><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body style=\"margin:0px;\"><img class=\"picture\" src=\"%@\"></body></html> <html><head><style type='text/css'>body{margin:auto;text-align:center;} } </style></head><body>";
	
			// Only the path is kept, so a URL whose path is /img/a.png gives an img source of
			// http:/img/a.png.
			String finaldata = data.replace("%@", "http:"+path);
			// loadData takes the page as a string with the text/html type and UTF-8 encoding held
			// in the fields above.
			wvBrowser.loadData(finaldata,mimeType,encoding);
			setUpHomeIcon();

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.nav_fullimage, menu);
        
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent mIntent = new Intent();
		
		try {
			// Handle item selection
			int itemId = item.getItemId();
			// Home finishes and returns the superclass result; every other item reaches
			// startActivity with the empty intent, where any exception is logged and false is
			// returned.
			if (itemId == android.R.id.home) {
				finish();
				return super.onMenuItemSelected(featureId, item);            
			}
			else if (itemId == R.id.btnBack){
				finish();
			}				
			startActivity(mIntent);
			
		} catch (Exception e) {
			Log.d("onMenuItemSelected", e.toString());
		}
		return false;
	}
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void  setUpHomeIcon ()
	{
		// Configure the action bar home icon
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				ActionBar actionBar = getActionBar();
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);

			}
	}


}
