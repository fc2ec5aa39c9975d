package com.zenrevex.encyclopedia;

import android.database.Cursor;

import java.io.Serializable;

/**
 * One entry as a list row holds it: its display term, index term and synopsis. Two Terms with the
 * same index term are equal, so the history stacks find a revisited entry.
 */
public class Term implements Serializable {
	private final String display;
	private final String idxTerm;
	private final String def;

	public Term(Cursor c) {
		display = c.getString(c.getColumnIndex("term"));
		idxTerm = c.getString(c.getColumnIndex("idxterm"));
		def = c.getString(c.getColumnIndex("dispdef"));
	}

	public String getDisplay() {
		return display;
	}

	public String getIdxTerm() {
		return idxTerm;
	}

	public String getDef() {
		return def;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Term && idxTerm.equals(((Term) o).idxTerm);
	}

	@Override
	public int hashCode() {
		return idxTerm.hashCode();
	}
}
