package com.zenrevex.encyclopedia;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PrefsDbAdapterTest extends AppTest {

	private static String terms(Cursor c) {
		StringBuilder terms = new StringBuilder();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			terms.append(c.getString(c.getColumnIndex("term"))).append(";");
		c.close();
		return terms.toString();
	}

	private static PrefsDbAdapter open() {
		return new PrefsDbAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@Test
	public void bookmarksAreFoundByIndexTermKeptAcrossOpensAndDeleted() {
		PrefsDbAdapter prefs = open();
		assertEquals(0, prefs.fetchBookmark("BIT").getCount());
		prefs.insertBookmark("Bit", "BIT", " A 0 or a 1. ");
		prefs.insertBookmark("Byte", "BYTE", "Eight bits.");
		prefs.close();
		prefs = open();
		Cursor bit = prefs.fetchBookmark("BIT");
		assertEquals("Bit", bit.getString(0));
		assertEquals("A 0 or a 1.", bit.getString(bit.getColumnIndex("dispdef")));
		bit.close();
		prefs.deleteBookmark("BIT");
		assertEquals("Byte;", terms(prefs.fetchAllBookmarks()));
		prefs.close();
	}

	@Test
	public void historyListsNewestFirstARevisitMovesUpAndClearEmptiesIt() throws Exception {
		PrefsDbAdapter prefs = open();
		prefs.insertRecord("Bit", "BIT", "A 0 or a 1.");
		Thread.sleep(1100);
		prefs.insertRecord("Byte", "BYTE", "Eight bits.");
		assertEquals("Byte;Bit;", terms(prefs.fetchAllDefs()));
		Thread.sleep(1100);
		prefs.updateRecordByTermIdx("BIT");
		assertEquals("Bit;Byte;", terms(prefs.fetchAllDefs()));
		assertEquals("Byte;", terms(prefs.fetchLookUpTerm("By")));
		prefs.deleteAllDefs();
		assertEquals("", terms(prefs.fetchAllDefs()));
		prefs.close();
	}
}
