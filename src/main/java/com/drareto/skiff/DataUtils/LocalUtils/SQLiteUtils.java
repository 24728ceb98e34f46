/*
 * Keeps one shared SQLiteOpenHelper for skiff.db at version 1, built on first use from the context
 * SkiffApplication stores, so it works anywhere after the application's onCreate. The favorite
 * table is keyed by title plus sourcesName, and updateFavoriteByTitle rewrites readIndex for one
 * key.
 */
package com.drareto.skiff.DataUtils.LocalUtils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drareto.skiff.SkiffApplication;

/**
 * The app's database: the favourite books and the chapter each was left at.
 */
public class SQLiteUtils extends SQLiteOpenHelper {
    public static final String DB_NAME = "skiff.db";
    private static SQLiteUtils instance;

    private SQLiteUtils(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * Synchronized so that two threads making the first call can't build two helpers over the same
     * file.
     */
    public static synchronized SQLiteUtils getInstance() {
        if (instance == null) {
            instance = new SQLiteUtils(SkiffApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorite (title TEXT NOT NULL, sourcesName TEXT NOT NULL,"
                + " readIndex INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (title, sourcesName))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores index as the chapter of the favourite title from sourcesName; gives the rows changed. */
    public int updateFavoriteByTitle(String title, String sourcesName, int index) {
        ContentValues values = new ContentValues();
        values.put("readIndex", index);
        // The primary key allows at most one row per pair, so this gives 0 when the book isn't a
        // favourite and 1 when it is; it never inserts a row.
        return getWritableDatabase().update("favorite", values, "title = ? AND sourcesName = ?",
                new String[]{title, sourcesName});
    }
}
