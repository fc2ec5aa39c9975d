/*
 * Tests the recent-lookups screen under Robolectric, using helpers inherited from AppTest. Terms
 * are opened from Browse so that they land in the history. The screen's list is then checked for
 * newest-first order, a tap on a row must reopen that term, and the clear menu must act only after
 * its confirmation dialog. A second test keeps two instances alive at once and checks that each
 * still shows its rows as the other stops and returns.
 */
package com.zenrevex.encyclopedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class HistoryTest extends AppTest {

	/**
	 * Launches the screen, then advances the main looper by 100 ms of simulated time so that work
	 * posted during launch has run before a test reads the list.
	 */
	private HistoryScreen history() {
		HistoryScreen history = launch(HistoryScreen.class);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		return history;
	}

	@Test
	public void recentLookupsListNewestFirstOpenAnEntryAndClearAfterConfirming() throws Exception {
		Browse browse = launch(Browse.class);
		open(browse, "bit");
		// Waiting just over a second separates the two lookups in time, so the newest-first order
		// "Byte;Bit;" checked below is fully determined.
		Thread.sleep(1100);
		open(browse, "byte");
		HistoryScreen history = history();
		ListView list = history.getListView();
		assertEquals("Byte;Bit;", rows(list));
		// Row 1 is Bit, the older entry. Tapping it must start a lookup carrying index term "BIT"
		// and also finish the history screen.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals("BIT", ((Term) opened.getSerializableExtra("LOOKUPTERM")).getIdxTerm());
		assertTrue(history.isFinishing());

		// A fresh instance is launched because the previous one is already finishing.
		history = history();
		click(history, R.id.menu_clear);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("|Are you sure?", dialogText(confirm));
		// Declining the confirmation must leave both entries in place; confirming on the second
		// try empties the history and opens Browse.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(2, prefs().fetchAllDefs().getCount());
		click(history, R.id.menu_clear);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(0, prefs().fetchAllDefs().getCount());
		assertEquals(Browse.class.getName(), startedClass(history));
	}

	@Test
	public void aSecondListKeepsItsRowsWhenTheFirstStopsAndTheFirstItsOwnOnReturn() {
		PrefsDbAdapter prefs = prefs();
		prefs.insertRecord("Bit", "BIT", "A 0 or a 1.");
		prefs.close();
		// The first instance is paused while a second one comes up, and it is stopped only after
		// that, which mirrors one screen opened over another.
		ActivityController<HistoryScreen> first = Robolectric.buildActivity(HistoryScreen.class).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		first.pause();
		ActivityController<HistoryScreen> second = Robolectric.buildActivity(HistoryScreen.class).setup();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		first.stop();
		// The second list must still hold its row after the first instance stops.
		assertEquals("Bit;", rows(second.get().getListView()));
		second.pause();
		// The first instance returns while the second is stopped and destroyed, and the first must
		// still list its own row.
		first.restart().start().resume();
		second.stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("Bit;", rows(first.get().getListView()));
		// The most recent dialog is tied to the first instance, so that instance shows a dialog on
		// its return.
		assertSame(first.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}
}
