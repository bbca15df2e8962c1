/*
 * Stands in for the media store provider in Robolectric tests by keeping rows in an in-memory
 * list. Inserts give ids in order, record the collection the URI named, and stamp a modification
 * time if none was given. Updates, lookups, file opens, type queries and deletes find a row by the
 * numeric id at the end of the URI. Queries either return one row by id or list a collection.
 */
package app.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the device's media store (authority "media") as the tests need it. Rows keep the values they
 * were inserted with; a row's file is DATA, or external storage / RELATIVE_PATH / DISPLAY_NAME.
 */
public class FakeMediaStore extends ContentProvider {
    private static final String[] COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.IS_PENDING};

    static final class Row {
        final long id;
        final String collection;
        final ContentValues values = new ContentValues();

        Row(long id, String collection) {
            this.id = id;
            this.collection = collection;
        }

        File file() {
            String data = values.getAsString(MediaStore.MediaColumns.DATA);
            if (data != null) return new File(data);
            String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            File dir = new File(Environment.getExternalStorageDirectory(), relative == null ? "" : relative);
            return new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
    }

    final List<Row> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : "";
    }

    Row find(Uri uri) {
        // parseId reads the last segment as a number, and a linear scan returns the first row with
        // that id, or null.
        long id = ContentUris.parseId(uri);
        for (Row row : rows) {
            if (row.id == id) return row;
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids are the list size plus one, so the first insert gets 1 and the second gets 2.
        Row row = new Row(rows.size() + 1, collection(uri));
        row.values.putAll(values);
        if (!values.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            // The time is stored in seconds, as the media store column uses.
            row.values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        }
        rows.add(row);
        return ContentUris.withAppendedId(uri, row.id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Row row = find(uri);
        if (row == null) return 0;
        row.values.putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Without a projection, the cursor gets all nine COLUMNS.
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        // A URI ending in digits is a single-row lookup. Otherwise every row of the named
        // collection is listed, and the "file" collection lists rows from all collections.
        boolean byId = !uri.getLastPathSegment().equals("media") && uri.getLastPathSegment().matches("\\d+");
        for (Row row : rows) {
            if (byId && row.id != ContentUris.parseId(uri)) continue;
            if (!byId && !collection(uri).equals(row.collection) && !collection(uri).equals("file")) continue;
            // Any selection with exactly one argument is treated as a DISPLAY_NAME match, whatever
            // the selection text says. Other argument counts filter nothing.
            if (selectionArgs != null && selectionArgs.length == 1
                    && !selectionArgs[0].equals(row.values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))) continue;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case MediaStore.MediaColumns._ID: values[i] = row.id; break;
                    case MediaStore.MediaColumns.DATA: values[i] = row.file().getPath(); break;
                    // DATA and SIZE are computed from the row's file, so SIZE reflects bytes
                    // written through openFile rather than any inserted value. It is 0 while the
                    // file doesn't exist.
                    case MediaStore.MediaColumns.SIZE: values[i] = row.file().length(); break;
                    default: values[i] = row.values.get(columns[i]);
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Row row = find(uri);
        if (row == null) throw new FileNotFoundException(uri.toString());
        File file = row.file();
        // Parent folders are created so that a row inserted with only RELATIVE_PATH and
        // DISPLAY_NAME can be opened for writing.
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        Row row = find(uri);
        return row == null ? null : row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For an unknown id, find returns null, remove(null) finds nothing and returns false, and
        // the result is 0.
        return rows.remove(find(uri)) ? 1 : 0;
    }
}
