/*
 * Fills list rows from a cursor that has term and dispdef columns, inflating definition_row views
 * and setting the term text at the size given through setSize and the synopsis at a fixed fraction
 * of it. The size field starts at zero until setSize is called, so it should be set before rows
 * are bound.
 */
package com.zenrevex.encyclopedia;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class EncCursorAdapter extends CursorAdapter {
	private LayoutInflater mInflater;
	private int size;
	
	public void setSize(int size) {
		this.size = size;
	}
	
	@Override
	public Cursor getCursor(){
		return super.getCursor();
	}
		
	public EncCursorAdapter(Context context, Cursor c) {
		// Passing false turns off automatic requery, so the caller decides when the cursor is
		// refreshed or swapped.
		super(context, c,false);		
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View v, Context context, Cursor c) {
		TextView tvTerm = (TextView) v.findViewById(R.id.tvTerm);
		String tempTerm = c.getString(c.getColumnIndex("term"));
		// Removing "amp;" turns an escaped "&amp;" into a plain "&".
		if(tempTerm.contains("amp;")) tempTerm = tempTerm.replace("amp;", "");
		tvTerm.setText(tempTerm);
		// The term uses setTextSize's default unit (sp), while the synopsis below is set in dip.
		tvTerm.setTextSize(size);
		TextView tvSynopsis = (TextView) v.findViewById(R.id.tvSynopsis); 
		// CRLF pairs are removed before the amp; cleanup, so a definition spread over several
		// lines shows as one run of text.
		String tempDef = c.getString(c.getColumnIndex("dispdef")).replaceAll("\r\n", ""); 
		if(tempDef.contains("amp;")) tempDef = tempDef.replace("amp;", "");
		tvSynopsis.setText(tempDef);
		// The synopsis size is the term size times the ratio, for example size 18 gives 18 * 0.66
		// = 11.88 dip.
		tvSynopsis.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size * (float) FontSizeUtil.TV_SYNOPSIS_FONT_SIZE_RATIO);
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.definition_row, parent, false);
	}


}
