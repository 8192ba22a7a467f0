/*
 * Holds the database file name and the table and column names that DBAdapter uses to build the
 * schema and DBUtils uses in its queries.
 */
package com.draralin.pureplayer.db;

public class DBItem {
    public static String DB_NAME = "VideoPlayer.db";
    public static String TABLE_NAME = "TB_VIDEO";
    public static String TABLE_INDEX = "ID";
    public static String TABLE_DATA = "DATA";
    public static String TABLE_FOLDER = "FOLDER";
    public static String TABLE_PLAYTIME = "PLAYTIME";
    public static String TABLE_FAVORITES = "PRAVORITES";
}
