package br.com.pelranix.library.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;

/**
 * Opens the database whose queries return DbCursors. The tables come with the database file
 * itself (a subclass may copy one from the assets), so creating and upgrading do nothing here.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final SQLiteDatabase.CursorFactory FACTORY = new SQLiteDatabase.CursorFactory() {

		@Override
		public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
			return new DbCursor(masterQuery, editTable, query);
		}
	};

	public DbHelper(Context context, String name, int version) {
		super(context, name, FACTORY, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
