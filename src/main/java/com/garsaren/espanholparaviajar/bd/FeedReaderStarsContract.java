/*
 * Opens the SQLite database of stars earned per list. It creates a table keyed by list name, with
 * a star count that defaults to 0, and sums those counts for display.
 */
package com.garsaren.espanholparaviajar.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stars earned per list.
 */
public class FeedReaderStarsContract extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "FeedReaderStars.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "stars";
    public static final String COLUMN_LIST = "list";
    public static final String COLUMN_STARS = "stars";

    public FeedReaderStarsContract(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The list name is the primary key, so each list has at most one row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_LIST + " TEXT PRIMARY KEY, "
                + COLUMN_STARS + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return the sum of the stars of all lists, 0 when there are none.
     */
    public int getAllStarts() {
        // SUM over no rows still returns one row, holding NULL. With lists of 2 and 3 stars it
        // returns 5.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT SUM(" + COLUMN_STARS + ") FROM " + TABLE_NAME, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
