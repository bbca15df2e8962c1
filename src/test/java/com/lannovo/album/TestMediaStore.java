/*
 * Registers itself under the "media" authority through Robolectric, so MediaStore queries from the
 * album code reach an in-memory SQLite table named files. query passes the projection, selection,
 * arguments and sort straight to SQLite and ignores the URI, so every URI of the authority reads
 * the same table. insert is the only write; delete and update change nothing and return 0.
 * addPicture writes a four-byte file and enters its row with the columns the album's queries read.
 */
package com.lannovo.album;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test helper: the device's media store (the "media" provider) as an in-memory table that answers
 * the album's queries; tests add pictures to it.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Created in onCreate with a null path, which gives an in-memory database; each provider
     * instance therefore starts empty.
     */
    private SQLiteDatabase db;

    public static TestMediaStore install() {
        // setupContentProvider creates the provider, calls onCreate and registers it for the
        // authority; tests call this before the album queries the store.
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // _id autoincrements, so each insert gets a fresh id, which insert appends to the URI.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, media_type INTEGER,"
                + " mime_type TEXT, date_modified INTEGER, _size INTEGER, bucket_id TEXT,"
                + " bucket_display_name TEXT, duration INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query("files", projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, or -1 on failure; that value is appended to the URI
        // either way.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /** Writes a small picture file into dir and enters it in the media store; returns its path. */
    public String addPicture(File dir, String name, long modified) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put("mime_type", "image/png");
        values.put("date_modified", modified);
        values.put("_size", file.length());
        // The bucket is derived from the directory path's String.hashCode, so every picture
        // written to the same dir shares one bucket. The display name is the directory's last
        // segment, e.g. "Camera" for a dir ending in DCIM/Camera.
        values.put("bucket_id", String.valueOf(dir.getAbsolutePath().hashCode()));
        values.put("bucket_display_name", dir.getName());
        // Calls insert directly rather than through a ContentResolver; the URI only shapes the
        // returned Uri, which is dropped here.
        insert(MediaStore.Files.getContentUri("external"), values);
        return file.getAbsolutePath();
    }
}
