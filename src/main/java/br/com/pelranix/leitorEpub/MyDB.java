/*
 * Opens the app's SQLite database, copying DBLeitor.sqlite from the assets when the file is
 * absent, and runs raw SQL through DbCursor. Every instance opens a writable connection in its
 * constructor, so callers make one per operation and close it afterwards. setContext must be
 * called before the first instance, as the constructor reads the static context.
 */
package br.com.pelranix.leitorEpub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.pelranix.library.android.database.DbCursor;
import br.com.pelranix.library.android.database.DbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MyDB extends DbHelper {
    private static Context ctx = null;
    private static String DATABASE_PATH = null;

    private static final String DATABASE_NAME = "DBLeitor.sqlite";
    private static int DATABASE_VERSION = 1;

    SQLiteDatabase db;
    SQLiteDatabase myDataBase;


    public MyDB() {
        super(ctx, DATABASE_NAME, DATABASE_VERSION);

        // Recomputed for each instance from the context's database folder.
        DATABASE_PATH = ctx.getDatabasePath(DATABASE_NAME).getAbsolutePath();

        // The asset copy runs before open, so the first connection sees the copied file.
        if (!exists()) {
            copyFromAssets(DATABASE_NAME);
        }
        open();
    }

    public boolean open() {
        db = getWritableDatabase();
        return db != null;
    }

    public void close() {
        db.close();
    }

    public boolean exists() {
        File databaseFile = new File(DATABASE_PATH);
        return databaseFile.exists();
    }

    public DbCursor getCursor(String sql) {
        return getCursor(sql, null);
    }

    /**
     * Any query error is swallowed and yields null, which callers check before using the cursor.
     */
    public DbCursor getCursor(String sql, String[] args) {
        DbCursor cursor = null;
        try {
            cursor = (DbCursor) db.rawQuery(sql, args);
        } catch (Exception e) {
        }

        return cursor;
    }

    /**
     * Copies in 1 KB chunks; any failure returns false and leaves whatever partial file was
     * written.
     */
    public boolean copyFromAssets(String asset_file) {
        try {
            InputStream myInput = ctx.getAssets().open(asset_file);

            OutputStream myOutput = new FileOutputStream(DATABASE_PATH);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setContext(Context ctx) {
        MyDB.ctx = ctx;
    }
}
