/*
 * Keeps liked items (LikeInfo) in the SQLite table likeData through a lazily created singleton and
 * a static DatabaseRoot. initilize must run before add, queryItem, getAll or delete do any work.
 * While the root is null they return nothing, null, an empty list and -1 respectively. createTable
 * fixes the column order that readLine reads by position. close drops both the root and the
 * instance, so initilize is needed again afterwards.
 */
package com.dalrivio.camera.sticker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class RecordLikeData {
    /**
     * Column names. _index is an INTEGER PRIMARY KEY that init never fills, so SQLite assigns it
     * on insert in ascending order, and getAll uses that order to list the newest rows first.
     */
    private static final String INDEX = "_index";
    private static final String URL = "url";
    private static final String NAME = "name";
    private static final String COVER = "cover";
    private static final String TYPE = "_type";
    private static final String TIME = "time";

    private static final String TABLE_NAME = "likeData";
    private static final String TAG = "LikeData";

    private static DatabaseRoot root;


    public static void createTable(SQLiteDatabase mDatabase) {
        try {
            // Because the table is dropped first, each call recreates it empty and discards every
            // stored like.
            mDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);//必须这个才能每次清空
            StringBuilder sb = new StringBuilder();
            // The resulting column positions are _index 0, url 1, time 2, name 3, cover 4 and
            // _type 5; readLine reads by these numbers, so reordering columns here breaks it.
            sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (").append(INDEX).append(" INTEGER PRIMARY KEY,");
            sb.append(URL).append(" TEXT,").append(TIME).append(" TEXT ,");
            sb.append(NAME).append(" TEXT,");
            sb.append(COVER).append(" TEXT,");
            sb.append(TYPE).append(" INTEGER").append(")");
            mDatabase.execSQL(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static RecordLikeData instance;

    private RecordLikeData() {
    }

    public static RecordLikeData getInstance() {
        if (instance == null) {
            instance = new RecordLikeData();

        }
        return instance;
    }

    public void initilize(Context context) {
        root = new DatabaseRoot(context.getApplicationContext());
    }

    /**
     * Each value passes through string concatenation, so a null getter result is stored as the
     * text "null" rather than SQL NULL. The type goes in as text, and the INTEGER column's
     * affinity turns it back into a number.
     */
    private ContentValues init(LikeInfo cInfo) {
        ContentValues cv = new ContentValues();

        cv.put(URL, "" + cInfo.getUrl());//path
        cv.put(COVER, "" + cInfo.getCover());
        cv.put(NAME, "" + cInfo.getName());
        cv.put(TIME, "" + cInfo.getUpdateTime());
        cv.put(TYPE, "" + cInfo.getType());
        return cv;
    }

    /**
     * There is no check for an existing url, so adding the same url twice leaves two rows.
     */
    public synchronized void add(LikeInfo cInfo) {
        if (root == null) return;
        SQLiteDatabase sqLiteDatabase = root.getWritableDatabase();

        sqLiteDatabase.insert(TABLE_NAME, null, init(cInfo));
    }
    public synchronized LikeInfo queryItem(String url) {
        if (root == null) {
            return null;
        }
        SQLiteDatabase db = root.getWritableDatabase();
        LikeInfo cInfo=null;
        // Matches the url exactly; when there are duplicate rows, only the first row the cursor
        // returns is read.
        Cursor cursor = db.query(TABLE_NAME, null, URL+" = ? " , new String[]{url}, null, null, null);
        try {
            if (cursor != null && !cursor.isClosed()) {
                if (cursor.moveToFirst()) {//false表示没记录
                    cInfo = readLine(cursor);
                }
                cursor.close();
            }

            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return cInfo;
    }
    private LikeInfo readLine(Cursor cursor) {

            // Passes cover, url, name, time and type, in that order, using the column positions
            // set in createTable.
            LikeInfo cInfo = new LikeInfo(
                    cursor.getString(4), cursor.getString(1),cursor.getString(3),cursor.getString(2),cursor.getInt(5))
                    ;

        return cInfo;
    }

    public synchronized ArrayList<LikeInfo> getAll(int type) {
        ArrayList<LikeInfo> models = new ArrayList<>();
        if (root == null) {
            return models;
        }
        SQLiteDatabase db = root.getReadableDatabase();
        if (db != null) {
            // The type is bound as text, but SQLite applies the column's integer affinity, so type
            // 2 still matches rows stored as 2.
            Cursor cursor = db.query(TABLE_NAME, null, TYPE+" = ? ",
                    new String[]{Integer.toString(type)}, null, null, INDEX + " desc");
            //最后更新的在最上面
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    LikeInfo cInfo = readLine(cursor);
                    models.add(cInfo);
                }
                cursor.close();
            }

        }
        return models;
    }


    private synchronized int delete(SQLiteDatabase mDatabase, String path) {
        return mDatabase.delete(TABLE_NAME, URL + " = ?", new String[]{
                path});
    }


    /**
     * 删除
     */

    public synchronized int delete(String path) {
        // Returns -1 when not initialized; otherwise returns the number of rows with this url that
        // were removed, which is 0 when none match.
        if (root == null) {
            return -1;
        }
        SQLiteDatabase db = root.getWritableDatabase();

        int res = 0;
        res = delete(db, path);
        db.close();
        return res;
    }

    public synchronized void close() {

        if (root != null) {
            root.close();
            root = null;
        }
        instance = null;

    }
}
