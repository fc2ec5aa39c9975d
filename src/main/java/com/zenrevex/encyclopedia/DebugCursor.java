/*
 * Wraps another Cursor and forwards nearly every call to it, so it can stand wherever a Cursor is
 * expected. All row data, position and observer registration live in the wrapped cursor, so the
 * wrapper and the wrapped cursor always agree on the current row. The two exceptions are
 * getNotificationUri, which always returns null, and setExtras, which does nothing.
 */
package com.zenrevex.encyclopedia;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

public class DebugCursor implements Cursor {
	Cursor backbone;
	
	/**
	 * The argument is stored without a null check, so a null cursor makes the first forwarded call
	 * throw NullPointerException.
	 */
	public DebugCursor(Cursor cursor) {
		backbone = cursor;
	}

	@Override
	public void close() {
		// Closing the wrapper closes the wrapped cursor, and isClosed afterwards reports the
		// wrapped cursor's state.
		backbone.close();
	}

	@Override
	public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
		backbone.copyStringToBuffer(columnIndex, buffer);
	}

	@Override
	public void deactivate() {
		backbone.deactivate();
	}

	@Override
	public byte[] getBlob(int columnIndex) {
		return backbone.getBlob(columnIndex);
	}

	@Override
	public int getColumnCount() {
		return backbone.getColumnCount();
	}

	@Override
	public int getColumnIndex(String columnName) {
		// Returns the wrapped cursor's answer unchanged, including -1 for a missing column.
		return backbone.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName)
			throws IllegalArgumentException {
		return backbone.getColumnIndexOrThrow(columnName);
	}

	@Override
	public String getColumnName(int columnIndex) {
		return backbone.getColumnName(columnIndex);
	}

	@Override
	public String[] getColumnNames() {
		return backbone.getColumnNames();
	}

	@Override
	public int getCount() {
		return backbone.getCount();
	}

	@Override
	public double getDouble(int columnIndex) {
		return backbone.getDouble(columnIndex);
	}

	@Override
	public Bundle getExtras() {
		return backbone.getExtras();
	}

	@Override
	public float getFloat(int columnIndex) {
		return backbone.getFloat(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) {
		return backbone.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return backbone.getLong(columnIndex);
	}

	@Override
	public Uri getNotificationUri() {
		// Not delegated to the wrapped cursor
		return null;
	}

	@Override
	public int getPosition() {
		return backbone.getPosition();
	}

	@Override
	public short getShort(int columnIndex) {
		return backbone.getShort(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		return backbone.getString(columnIndex);
	}

	@SuppressLint("NewApi")
	@Override
	public int getType(int columnIndex) {
		// Cursor.getType only exists from API level 11, so this call needs that level at runtime.
		// The annotation only silences the lint check.
		return backbone.getType(columnIndex);
	}

	@Override
	public boolean getWantsAllOnMoveCalls() {
		return backbone.getWantsAllOnMoveCalls();
	}

	@Override
	public boolean isAfterLast() {
		return backbone.isAfterLast();
	}

	@Override
	public boolean isBeforeFirst() {
		return backbone.isBeforeFirst();
	}

	@Override
	public boolean isClosed() {
		return backbone.isClosed();
	}

	@Override
	public boolean isFirst() {
		return backbone.isFirst();
	}

	@Override
	public boolean isLast() {
		return backbone.isLast();
	}

	@Override
	public boolean isNull(int columnIndex) {
		return backbone.isNull(columnIndex);
	}

	@Override
	public boolean move(int offset) {
		return backbone.move(offset);
	}

	@Override
	public boolean moveToFirst() {
		return backbone.moveToFirst();
	}

	@Override
	public boolean moveToLast() {
		return backbone.moveToLast();
	}

	@Override
	public boolean moveToNext() {
		return backbone.moveToNext();
	}

	@Override
	public boolean moveToPosition(int position) {
		// Moves the wrapped cursor itself, so anyone else holding it sees the new position too.
		return backbone.moveToPosition(position);
	}

	@Override
	public boolean moveToPrevious() {
		return backbone.moveToPrevious();
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		// Observers are registered on the wrapped cursor, so change notifications come from it
		// rather than from the wrapper.
		backbone.registerContentObserver(observer);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		backbone.registerDataSetObserver(observer);
	}

	@Override
	public boolean requery() {
		return backbone.requery();
	}

	@Override
	public Bundle respond(Bundle extras) {
		return backbone.respond(extras);
	}

	@Override
	public void setExtras(Bundle extras) {
		// Not delegated to the wrapped cursor
	}

	@Override
	public void setNotificationUri(ContentResolver cr, Uri uri) {
		// Unlike the getter, this call is forwarded, so a URI set here is stored in the wrapped
		// cursor even though getNotificationUri on the wrapper returns null.
		backbone.setNotificationUri(cr, uri);
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer) {
		backbone.unregisterContentObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		backbone.unregisterDataSetObserver(observer);
	}

}
