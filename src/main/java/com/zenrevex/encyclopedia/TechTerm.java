/*
 * Reads the term index file into trimmed lines and picks one according to the current day of the
 * year. It fetches that term's xmldef through EncDbAdapter and renders it with DefineScreen.render
 * into the define layout's WebView. Any failure, whether a missing file, an empty list or no
 * database row, is logged, and the screen stays blank.
 */
package com.zenrevex.encyclopedia;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zenrevex.encyclopedia.actionbar.ActionBarActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows the tech term of the day: line (day of the year - 1) modulo the line count of the term
 * index, rendered as DefineScreen renders a definition.
 */
public class TechTerm extends ActionBarActivity {
	General gn = new General();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.define);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		gn.iOrientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
		try {
			List<String> lines = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new FileReader(Util.getInAppTToDDBPath()));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				lines.add(line.trim());
			reader.close();
			// Day 1 maps to index 0. For example, day 32 with 10 lines gives 31 % 10 = 1, the
			// second line. An empty file makes the modulo divide by zero, which the catch logs.
			String idxterm = lines.get((Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1) % lines.size());
			EncDbAdapter adapter = new EncDbAdapter(this).openInAppDB();
			Cursor c = adapter.fetchtechxmldef(idxterm);
			// Reuses DefineScreen's WebView layout and rendering, so the stored font size and the
			// asset base URL apply here too.
			DefineScreen.render(this, (WebView) findViewById(R.id.wvBrowser), gn, c.getString(0));
			c.close();
			adapter.close();
		} catch (Exception e) {
			Log.d("TechTerm", e.toString(), e);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes this screen, and the item still goes on to the superclass.
			finish();
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
