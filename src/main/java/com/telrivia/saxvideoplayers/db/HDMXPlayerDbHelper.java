/*
 * Stores one row per video, holding a name, a duration and a percentage, in a SQLite table and
 * reads rows back as model objects. SQLiteOpenHelper opens the database only when it is first
 * needed, then calls onCreate on first use or onUpgrade when the version constant rises. Each
 * method below opens the database itself; insertData, getAllDurationFiles and deleteData close it
 * before returning. Rows are matched by their generated id, so updates and deletes need a model
 * whose id came from a read.
 */
package com.telrivia.saxvideoplayers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class HDMXPlayerDbHelper extends SQLiteOpenHelper {

    /**
     * Passing null as the cursor factory gives the default cursor.
     */
    public HDMXPlayerDbHelper(Context context) {
        super(context, HDMXPlayerDbConstant.DATABASE_NAME, null, HDMXPlayerDbConstant.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HDMXPlayerDbConstant.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and rebuilds it empty, so every stored row is lost whenever
        // DATABASE_VERSION rises.
        db.execSQL("DROP TABLE IF EXISTS " + HDMXPlayerDbConstant.TABLE_NAME);
        onCreate(db);
    }

    /*    Insert data into SQLite  */
    public long insertData(String name, long duration, int percentage) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(HDMXPlayerDbConstant.COLUMN_NAME, name);
        contentValues.put(HDMXPlayerDbConstant.COLUMN_DURATION, duration);
        contentValues.put(HDMXPlayerDbConstant.COLUMN_PERCENTAGE, percentage);
        // insert returns the new row id, or -1 if the row could not be inserted.
        long res = db.insert(HDMXPlayerDbConstant.TABLE_NAME, null, contentValues);
        db.close();
        return res;
    }

    public int updateData(HDMXPlayerDbModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(HDMXPlayerDbConstant.COLUMN_NAME, model.getName());
        values.put(HDMXPlayerDbConstant.COLUMN_DURATION, model.getDuration());
        values.put(HDMXPlayerDbConstant.COLUMN_PERCENTAGE, model.getPercentage());
        // Returns how many rows had this id, so 0 means no row matched; the name column is
        // overwritten as well as duration and percentage.
        return db.update(HDMXPlayerDbConstant.TABLE_NAME, values, HDMXPlayerDbConstant.COLUMN_ID + " = ?",
                new String[]{String.valueOf(model.getId())});
    }

    public ArrayList<HDMXPlayerDbModel> getAllDurationFiles() {
        ArrayList<HDMXPlayerDbModel> arrayList = new ArrayList<HDMXPlayerDbModel>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + HDMXPlayerDbConstant.TABLE_NAME, null);
        // moveToFirst is false on an empty table, so the method returns an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                // Each column is looked up by name on every row, so the order of columns in the
                // table does not matter here.
                model.setId(cursor.getInt(cursor.getColumnIndex(HDMXPlayerDbConstant.COLUMN_ID)));
                model.setName(cursor.getString(cursor.getColumnIndex(HDMXPlayerDbConstant.COLUMN_NAME)));
                model.setDuration(cursor.getLong(cursor.getColumnIndex(HDMXPlayerDbConstant.COLUMN_DURATION)));
                model.setPercentage(cursor.getInt(cursor.getColumnIndex(HDMXPlayerDbConstant.COLUMN_PERCENTAGE)));
                arrayList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return arrayList;
    }

    public HDMXPlayerDbModel getSingleFileFromDb(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(HDMXPlayerDbConstant.TABLE_NAME, new String[]{
                        HDMXPlayerDbConstant.COLUMN_ID,
                        HDMXPlayerDbConstant.COLUMN_NAME,
                        HDMXPlayerDbConstant.COLUMN_PERCENTAGE,
                        HDMXPlayerDbConstant.COLUMN_DURATION
                }, HDMXPlayerDbConstant.COLUMN_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // With no row for the id, the model comes back empty, with id 0.
        HDMXPlayerDbModel model = new HDMXPlayerDbModel();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return model;
        }

        model.setId(cursor.getInt(cursor.getColumnIndex(HDMXPlayerDbConstant.COLUMN_ID)));
        model.setName(cursor.getString(cursor.getColumnIndex(HDMXPlayerDbConstant.COLUMN_NAME)));
        model.setDuration(cursor.getInt(cursor.getColumnIndex(HDMXPlayerDbConstant.COLUMN_DURATION)));
        model.setPercentage(cursor.getInt(cursor.getColumnIndex(HDMXPlayerDbConstant.COLUMN_PERCENTAGE)));
        cursor.close();
        return model;
    }

    public void deleteData(HDMXPlayerDbModel model) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by id only; a model with id 0, as returned for a missing row, matches nothing,
        // since AUTOINCREMENT ids start at 1.
        db.delete(HDMXPlayerDbConstant.TABLE_NAME, HDMXPlayerDbConstant.COLUMN_ID + " = ?",
                new String[]{String.valueOf(model.getId())});
        db.close();
    }

}
