/*
 * Creates the SQLite schema for the player's video records. The schema is one table keyed by an
 * autoincrement id, holding each file's path, folder, play time and favorite flag. getDBAdapter
 * hands out one shared instance, and DBUtils opens its writable database through it.
 */
package com.draralin.pureplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter extends SQLiteOpenHelper {

    private DBAdapter(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    private static DBAdapter mDbAdapter;
    /**
     * The first context passed is kept for the life of the process, and later contexts are
     * ignored. The schema version is fixed at 1.
     */
    public static DBAdapter getDBAdapter(Context context) {
        if(mDbAdapter == null)
            mDbAdapter = new DBAdapter(context, DBItem.DB_NAME, null, 1);
        return mDbAdapter;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + DBItem.TABLE_NAME
                + "(" + DBItem.TABLE_INDEX + " integer primary key autoincrement,"
                + DBItem.TABLE_DATA + " text not null, "
                + DBItem.TABLE_FOLDER + " text not null, "
                + DBItem.TABLE_PLAYTIME + " integer, "
                + DBItem.TABLE_FAVORITES + " integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
