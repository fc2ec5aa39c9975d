/*
 * Fills list rows inflated from bookmarks_row with the term and display text of each cursor row.
 * Columns are looked up by name using PrefsDbAdapter's keys. Any cursor with term and dispdef
 * columns, plus the _id that CursorAdapter needs, can feed it.
 */
package com.zenrevex.encyclopedia;

import android.content.Context;
import android.database.Cursor;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class PrefsCursorAdapter extends CursorAdapter {
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	View vView;

	public PrefsCursorAdapter(final Context context, final Cursor c) {
		super(context, c);

	}

	@Override
	public void bindView(final View view, final Context context, final Cursor c) {
		String defString;
		String strTerm;

		final TextView tvTerm = (TextView) view.findViewById(R.id.tvTerm);
		// Every "amp;" is removed, so "R&amp;D" shows as "R&D", and any other "amp;" text
		// disappears too.
		strTerm = c.getString(c.getColumnIndex(PrefsDbAdapter.KEY_TERM));
		// Removes every "amp;", so "R&amp;D" shows as "R&D". Any other literal "amp;" text is
		// removed as well.
		if (!strTerm.contains("amp;")) {
			tvTerm.setText(strTerm);
		} else {
			strTerm = strTerm.replace("amp;", "");
			tvTerm.setText(strTerm);
		}

		final TextView tvDef = (TextView) view.findViewById(R.id.tvSynopsis);
		defString = c.getString(c.getColumnIndex(PrefsDbAdapter.KEY_DISPDEF));
		// Removes carriage-return and line-feed pairs, so "a\r\nb" shows as "ab"; a lone line feed
		// stays.
		defString = defString.replaceAll("\r\n", "");
		if (!defString.contains("amp;")) {
			tvDef.setText(defString);
		} else {
			defString = defString.replace("amp;", "");
			tvDef.setText(defString);
		}
	}

	@Override
	public View newView(final Context context, final Cursor c, final ViewGroup vg) {

		// The row is bound here as soon as it is inflated, and CursorAdapter binds it again after
		// newView returns.
		final View view = View.inflate(context, R.layout.bookmarks_row, null);
		bindView(view, context, c);

		return view;
	}
}
