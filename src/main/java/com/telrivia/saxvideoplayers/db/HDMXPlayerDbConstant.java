/*
 * Names the SQLite database, its one table and that table's columns, and builds the statement that
 * creates the table, so the helper's queries and the schema use the same strings.
 */
package com.telrivia.saxvideoplayers.db;

public class HDMXPlayerDbConstant {

    public static final String DATABASE_NAME = "video_duration";
    public static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "duration_table";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PERCENTAGE = "percentage";
    public static final String COLUMN_DURATION = "duration";

    /**
     * Columns come in the order id, name, duration, percentage; SQLite assigns id on insert,
     * starting at 1.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_NAME + " TEXT," +
            COLUMN_DURATION + " INTEGER," +
            COLUMN_PERCENTAGE + " INTEGER" +
            ")";
}
