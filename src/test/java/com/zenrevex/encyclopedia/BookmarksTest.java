/*
 * Exercises BookmarksScreen through the list's own touch handling. Bookmarks are added either
 * through DefineScreen's menu or directly through PrefsDbAdapter. Rows are then opened, swiped and
 * long-pressed by sending synthetic MotionEvents. The tests check each row's delete button
 * visibility, which activity starts, and what remains stored.
 */
package com.zenrevex.encyclopedia;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;

public class BookmarksTest extends AppTest {

	/**
	 * Sends down, move and up events 20 ms apart along the middle of one row, all at the same
	 * height; fromX less than toX gives a rightward swipe.
	 */
	private static void fling(ListView list, int row, float fromX, float toX) {
		View v = list.getChildAt(row);
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/**
	 * Holds the press on the looper clock for one second, longer than the long-press delay, before
	 * lifting.
	 */
	private static void longPress(ListView list, int row) {
		View v = list.getChildAt(row);
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Advancing the paused looper fires the list's pending long-press callback while the
		// finger is still down.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(getMainLooper()).idle();
	}

	private static int deleteButton(ListView list, int row) {
		// Views come from the visible children, so row indexes match the on-screen order.
		return list.getChildAt(row).findViewById(R.id.btnDelete).getVisibility();
	}

	@Test
	public void anEntryIsBookmarkedOnceListedOpenedAndDeletedAfterALongPress() throws Exception {
		DefineScreen define = open(launch(Browse.class), "bit");
		click(define, R.id.mnuAddBookmark);
		// The second add finds the existing bookmark, so the list must still hold one row.
		click(define, R.id.mnuAddBookmark);
		BookmarksScreen bookmarks = launch(BookmarksScreen.class);
		ListView list = bookmarks.getListView();
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		row.performClick();
		Intent opened = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals(DefineScreen.class.getName(), opened.getComponent().getClassName());
		// The row passes its Term through the LOOKUPTERM extra, with BIT as the index term.
		assertEquals("BIT", ((Term) opened.getSerializableExtra("LOOKUPTERM")).getIdxTerm());
		longPress(list, 0);
		// A second long press keeps the button shown rather than toggling it off.
		longPress(list, 0);
		assertEquals(View.VISIBLE, deleteButton(list, 0));
		assertNull(shadowOf(bookmarks).getNextStartedActivity());
		// After three seconds with no action the button hides again.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, deleteButton(list, 0));
		row.performLongClick();
		row.findViewById(R.id.btnDelete).performClick();
		settle();
		assertEquals(0, list.getAdapter().getCount());
		// Deleting removes the row from both the adapter and the stored table.
		assertEquals(0, prefs().fetchBookmark("BIT").getCount());
	}

	@Test
	public void aFlingShowsOrHidesThatRowsDeleteButton() {
		PrefsDbAdapter prefs = prefs();
		prefs.insertBookmark("Bit", "BIT", "A 0 or a 1.");
		prefs.insertBookmark("Byte", "BYTE", "Eight bits.");
		prefs.close();
		BookmarksScreen bookmarks = launch(BookmarksScreen.class);
		ListView list = bookmarks.getListView();
		// A swipe from x=10 to x=250 on the second row shows only that row's button; a swipe back
		// from 200 to 10 hides it.
		fling(list, 1, 10, 250);
		settle();
		assertEquals(View.VISIBLE, deleteButton(list, 1));
		assertEquals(View.GONE, deleteButton(list, 0));
		fling(list, 1, 200, 10);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, deleteButton(list, 1));
		assertNull(shadowOf(bookmarks).getNextStartedActivity());
		fling(list, 1, 10, 250);
		settle();
		list.getChildAt(1).findViewById(R.id.btnDelete).performClick();
		settle();
		// Only Byte was deleted, so Bit is the one bookmark left.
		assertEquals("Bit;", terms(prefs().fetchAllBookmarks()));
	}
}
