/*
 * Tests the preferences database adapter directly. Bookmarks are keyed by index term, survive
 * closing and reopening, and can be deleted one at a time. The lookup history lists newest first,
 * moves a revisited term to the top, filters by prefix and can be cleared.
 */
package com.zenrevex.encyclopedia;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;

public class PrefsDbAdapterTest extends AppTest {

	@Test
	public void bookmarksAreFoundByIndexTermKeptAcrossOpensAndDeleted() {
		PrefsDbAdapter prefs = prefs();
		assertEquals(0, prefs.fetchBookmark("BIT").getCount());
		// The definition is stored with surrounding spaces, and the dispdef check below expects it
		// back trimmed.
		prefs.insertBookmark("Bit", "BIT", " A 0 or a 1. ");
		prefs.insertBookmark("Byte", "BYTE", "Eight bits.");
		prefs.close();
		prefs = prefs();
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
		PrefsDbAdapter prefs = prefs();
		prefs.insertRecord("Bit", "BIT", "A 0 or a 1.");
		// More than a second separates the writes, so each record's time differs and the order is
		// fixed. The later sleep lets the update give Bit the newest time.
		Thread.sleep(1100);
		prefs.insertRecord("Byte", "BYTE", "Eight bits.");
		assertEquals("Byte;Bit;", terms(prefs.fetchAllDefs()));
		Thread.sleep(1100);
		prefs.updateRecordByTermIdx("BIT");
		assertEquals("Bit;Byte;", terms(prefs.fetchAllDefs()));
		// The prefix "By" matches only Byte, not Bit.
		assertEquals("Byte;", terms(prefs.fetchLookUpTerm("By")));
		prefs.deleteAllDefs();
		assertEquals("", terms(prefs.fetchAllDefs()));
		prefs.close();
	}
}
