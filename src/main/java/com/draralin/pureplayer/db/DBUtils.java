/*
 * Reads and writes video rows in the table that DBAdapter creates, matching rows by the stored
 * path in DATA or by FOLDER. One shared instance holds a writable database that is opened when the
 * instance is first built.
 */
package com.draralin.pureplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {

    private SQLiteDatabase mDB;
    private static DBUtils mDBUtils;
    public static DBUtils getDBUtils(Context context) {
        if(mDBUtils == null)
            mDBUtils = new DBUtils(context);

        return mDBUtils;
    }

    public DBUtils(Context context) {
        mDB = DBAdapter.getDBAdapter(context).getWritableDatabase();
    }

    /**
     * DATA and FOLDER are declared not null, so a null data or folder makes the row fail to
     * insert.
     */
    public void insert(String data, String folder, int playTime, int favorites) {
        ContentValues cv = new ContentValues();
        cv.put(DBItem.TABLE_DATA, data);
        cv.put(DBItem.TABLE_FOLDER, folder);
        cv.put(DBItem.TABLE_PLAYTIME, playTime);
        cv.put(DBItem.TABLE_FAVORITES, favorites);
        mDB.insert(DBItem.TABLE_NAME, null, cv);
    }
    /**
     * A playTime below 0 leaves PLAYTIME unchanged, while favorites is always written:
     * update(path, -1, 1) only sets the favorite flag. Every row whose DATA equals path is
     * changed.
     */
    public void update(String path, int playTime, int favorites) {
        ContentValues cv = new ContentValues();
        if(playTime > -1)
            cv.put(DBItem.TABLE_PLAYTIME, playTime);
        cv.put(DBItem.TABLE_FAVORITES, favorites);
        String where = DBItem.TABLE_DATA + " = ?";
        mDB.update(DBItem.TABLE_NAME, cv, where, new String[]{String.valueOf(path)});
    }
    public void delete(String filename) {
        String where = DBItem.TABLE_DATA + " = ?";
        mDB.delete(DBItem.TABLE_NAME, where, new String[]{String.valueOf(filename)});
    }
    /**
     * path takes priority over folder. With both null no query runs and null is returned, so
     * callers must check. Doubling each single quote keeps the value inside the SQL string
     * literal.
     */
    public Cursor select(String path, String folder) {
        String sql = null;

        if(path != null)
            sql = "select * from " + DBItem.TABLE_NAME + " where " + DBItem.TABLE_DATA + " = '" + path.replace("'", "''") + "'";
        else if(folder != null)
            sql = "select * from " + DBItem.TABLE_NAME + " where "  + DBItem.TABLE_FOLDER + " = '" + folder.replace("'", "''") + "'";

        if(sql != null)
            return mDB.rawQuery(sql, null);
        else
            return null;

    }
}
