/*
 * Drives Browse the way a user would, from startup on a fresh install through typing, the clear
 * button, Enter, the font size dialog, the menu and the tech term button. Each test checks what
 * ends up on screen, in dialogs, in the started intents and in the unpacked files. settle() is
 * called after each input because the search and the other background work only run inside it.
 */
package com.zenrevex.encyclopedia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class BrowseTest extends AppTest {

	/**
	 * setText fires the field's text watchers; results appear only after a later settle().
	 */
	static void type(Browse browse, String text) {
		((EditText) browse.findViewById(R.id.etLookUp)).setText(text);
	}

	@Test
	public void startUnpacksTheBundledDataAndShowsTheFinalVersionNotice() {
		Browse browse = launch(Browse.class);
		// Launching copies the bundled database and term index into the app's databases folder.
		assertTrue(new File(DB_DIR + "clc.sqlite.230").isFile());
		assertTrue(new File(DB_DIR + "ttod.12.txt").isFile());
		// A normal start shows exactly one dialog, the notice.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("CDE |FINAL VERSION August 2021 (look up Android CDE in this app)", lastDialogText());
		assertNotNull(browse.getActionBar());
	}

	@Test
	public void offlineStartShowsTheNoInternetAlert() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the first dialog shown is the no-internet alert, and the data is
		// unpacked anyway.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch(Browse.class);
		assertEquals("Oops! Internet not available.|No Internet - only previously downloaded images will display.",
				dialogText(ShadowDialog.getShownDialogs().get(0)));
		assertTrue(new File(DB_DIR + "clc.sqlite.230").isFile());
	}

	@Test
	public void typingListsMatchingEntriesAndClearingEmptiesTheList() throws Exception {
		Browse browse = launch(Browse.class);
		type(browse, "byt");
		settle();
		assertEquals("Byte;Byte order;", rows(browse.getListView()));
		View clear = browse.findViewById(R.id.clearSearch);
		// The clear button is visible while the field has text. Clearing empties the list and
		// makes the button INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		settle();
		assertEquals("", rows(browse.getListView()));
		assertEquals(View.INVISIBLE, clear.getVisibility());
		type(browse, "r&d");
		settle();
		// Enter sends "r&d" through the key handler, which lists the single matching entry.
		browse.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals("R&D;", rows(browse.getListView()));
		// A search replaced by newer typing has its cursor closed, and the list shows the newer
		// results.
		assertTrue(supersededSearch(browse, "b", "by").isClosed());
		assertEquals("Byte;Byte order;", rows(browse.getListView()));
	}

	@Test
	public void fontSizeDialogPreviewsAndSetStoresTheSizes() {
		Browse browse = launch(Browse.class);
		type(browse, "bit");
		settle();
		click(browse, R.id.mnuFontSize);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = dialog.findViewById(R.id.seekBar1);
		assertEquals(100, bar.getMax());
		// The dialog opens at progress 25 out of 100. Moving it to 50 previews the list text at 36
		// sp, which is 36 times scaledDensity in pixels.
		assertEquals(25, bar.getProgress());
		bar.setProgress(50);
		float density = browse.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(36 * density, termSize(browse), 0.01);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// Set stores 36 for the list and 44 for the WebView from that progress of 50.
		assertEquals(36f, FontSizeUtil.getFontSizeForListView(browse.getPreferences(Context.MODE_PRIVATE)), 0.01);
		assertEquals(44f, FontSizeUtil.getFontSizeForWebView(browse.getPreferences(Context.MODE_PRIVATE)), 0.01);
		// A new Browse reads the stored size back, so its rows start at 36 sp.
		Browse again = launch(Browse.class);
		type(again, "bit");
		settle();
		assertEquals(36 * density, termSize(again), 0.01);
	}

	private static float termSize(Browse browse) {
		ListView list = browse.getListView();
		// getTextSize returns pixels, hence the density factor in the comparisons.
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTerm)).getTextSize();
	}

	@Test
	public void menuOpensTheOtherScreensAndAnExitResultClosesBrowse() {
		Browse browse = launch(Browse.class);
		click(browse, R.id.mnuBookmarks);
		assertEquals(BookmarksScreen.class.getName(), startedClass(browse));
		click(browse, R.id.mnuHelp);
		assertEquals(HelpScreen.class.getName(), startedClass(browse));
		click(browse, R.id.mnuRecentLookUp);
		assertEquals(HistoryScreen.class.getName(), startedClass(browse));
		// An unrelated result code leaves Browse open; only RESULT_EXIT finishes it.
		browse.onActivityResult(0, 111, null);
		assertFalse(browse.isFinishing());
		browse.onActivityResult(0, Browse.RESULT_EXIT, null);
		assertTrue(browse.isFinishing());
	}

	@Test
	public void techTermWithoutTheIndexShowsTheAlert() {
		Browse browse = launch(Browse.class);
		// Deleting the unpacked index makes the tech term button show an alert and start nothing.
		new File(Util.getInAppTToDDBPath()).delete();
		click(browse, R.id.btnTtod);
		assertNull(shadowOf(browse).getNextStartedActivity());
		assertEquals("CDE |Unable to load term index.", lastDialogText());
	}
}
