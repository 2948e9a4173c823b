package br.com.pelranix.library.android.database;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteQuery;

/**
 * Cursor made for every query of a DbHelper database (see DbHelper's cursor factory), so callers can
 * cast rawQuery results to it.
 */
public class DbCursor extends SQLiteCursor {

	public DbCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
		super(driver, editTable, query);
	}
}
