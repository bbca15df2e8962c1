/*
 * Opens the liked-materials database file at schema version 1. On the first open, onCreate has
 * RecordLikeData create its table, and onUpgrade calls the same createTable. Both paths therefore
 * lead to the one table definition kept in RecordLikeData.
 */
package com.dalrivio.camera.sticker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of the liked materials (RecordLikeData's likeData table).
 */
public class DatabaseRoot extends SQLiteOpenHelper {
    private static final String NAME = "camera_like.db";
    private static final int VERSION = 1;

    public DatabaseRoot(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        RecordLikeData.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        RecordLikeData.createTable(db);
    }
}
