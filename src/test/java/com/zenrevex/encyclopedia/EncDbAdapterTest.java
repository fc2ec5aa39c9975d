/*
 * Calls EncDbAdapter.fetchLookUpTerm directly on the database unpacked by a Browse launch. It
 * joins the matched terms into a string for comparison, covering how typed text becomes a search
 * key and whether searches still work after the connection is closed and reopened.
 */
package com.zenrevex.encyclopedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EncDbAdapterTest extends AppTest {

	/**
	 * Closes the cursor after reading it, so each query leaves nothing open.
	 */
	private static String found(EncDbAdapter db, String typed) {
		Cursor c = db.fetchLookUpTerm(typed);
		StringBuilder terms = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			terms.append(c.getString(c.getColumnIndex("term"))).append(";");
		c.close();
		return terms.toString();
	}

	@Test
	public void searchKeyDropsPunctuationEscapesAmpersandsAndFallsBackToTheTerm() {
		launch(Browse.class);
		EncDbAdapter db = new EncDbAdapter(RuntimeEnvironment.getApplication()).openInAppDB();
		// A prefix with a space, "random acc", finds the full term.
		assertEquals("Random access memory;", found(db, "random acc"));
		// Slash and apostrophe are dropped but the hyphen is kept, so "w/i-'f" matches Wi-Fi.
		assertEquals("Wi-Fi;", found(db, "w/i-'f"));
		// Typed & matches the stored escaped form, while typing the escape itself finds nothing.
		assertEquals("R&amp;D;", found(db, "R&D"));
		assertEquals("", found(db, "R&AMP"));
		// Input that is only punctuation falls back to the raw text, which finds the "//" entry
		// but nothing for "-".
		assertEquals("//;", found(db, "//"));
		assertEquals("", found(db, "-"));
		assertEquals("", found(db, "zz"));
		db.close();
	}

	@Test
	public void aSearchAfterTheLastUserClosedAndReopenedStillFinds() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Offline, as in the launch that unpacks the data.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch(Browse.class);
		EncDbAdapter db = new EncDbAdapter(RuntimeEnvironment.getApplication()).openInAppDB();
		assertEquals("Byte;Byte order;", found(db, "byt"));
		db.close();
		// After the last close the same adapter reopens and still finds the same rows.
		db.openInAppDB();
		assertEquals("Byte;Byte order;", found(db, "byt"));
		db.close();
	}
}
