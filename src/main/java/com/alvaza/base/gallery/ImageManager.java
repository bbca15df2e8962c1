/*
 * Builds one MediaStore Files query from an ImageListParam, reads every row at once into IImage
 * items, and gathers the folders it meets along the way. The factory methods set which media kinds
 * are listed, the order and whether empty files are skipped. Callers may then set mBucketId to
 * narrow the list to one folder before calling makeImageList. The result is an in-memory
 * ImageList, so no cursor stays open after the call.
 */
package com.alvaza.base.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries the media store for the pictures and videos of the device: all of them, or those of one
 * folder (bucket), newest first or oldest first.
 */
public final class ImageManager {
    /**
     * Bit flags combined into inclusion: allMedia passes 1 | 2 = 3, allPhotos passes 1 and
     * allVideos passes 2.
     */
    private static final int INCLUDE_IMAGES = 1;
    private static final int INCLUDE_VIDEOS = 2;

    /**
     * makeImageList reads columns by position (0 id, 1 path, 2 media type, 3 MIME, 4 date, 6
     * bucket id, 7 bucket name, 8 duration), so reordering or inserting entries here breaks it.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DURATION,
    };

    private ImageManager() {
    }

    /** What a list holds: the media kinds, the order, and the folder (null for all). */
    public static final class ImageListParam {
        final int inclusion;
        final boolean newestFirst;
        final boolean skipEmpty;
        /**
         * Null means every folder; set it after a factory call to list one folder, whose id is
         * then bound as a query argument.
         */
        public String mBucketId;

        ImageListParam(int inclusion, boolean newestFirst, boolean skipEmpty) {
            this.inclusion = inclusion;
            this.newestFirst = newestFirst;
            this.skipEmpty = skipEmpty;
        }
    }

    /** Pictures and videos; skipEmpty leaves out rows whose file size is 0. */
    public static ImageListParam allMedia(boolean newestFirst, boolean skipEmpty) {
        return new ImageListParam(INCLUDE_IMAGES | INCLUDE_VIDEOS, newestFirst, skipEmpty);
    }

    public static ImageListParam allPhotos(boolean newestFirst) {
        // Empty files are kept by default.
        return allPhotos(newestFirst, false);
    }

    public static ImageListParam allPhotos(boolean newestFirst, boolean skipEmpty) {
        return new ImageListParam(INCLUDE_IMAGES, newestFirst, skipEmpty);
    }

    public static ImageListParam allVideos(boolean newestFirst, boolean skipEmpty) {
        return new ImageListParam(INCLUDE_VIDEOS, newestFirst, skipEmpty);
    }

    /** Reads the list at once; an unreadable media store gives an empty list. */
    public static ImageList makeImageList(ContentResolver resolver, ImageListParam param) {
        List<IImage> items = new ArrayList<>();
        // Linked, so folders keep the order in which the query first reaches them.
        Map<String, String> buckets = new LinkedHashMap<>();
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        // Builds media_type IN (...) with the image type, the video type, or both; every factory
        // sets at least one flag, so the list is never empty.
        selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE).append(" IN (");
        if ((param.inclusion & INCLUDE_IMAGES) != 0) {
            selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        if ((param.inclusion & INCLUDE_VIDEOS) != 0) {
            // The comma goes in only when both kinds are listed.
            if ((param.inclusion & INCLUDE_IMAGES) != 0) {
                selection.append(',');
            }
            selection.append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        selection.append(')');
        if (param.mBucketId != null) {
            // The bucket id is passed as a ? argument, not pasted into the SQL.
            selection.append(" AND ").append(MediaStore.MediaColumns.BUCKET_ID).append("=?");
            args.add(param.mBucketId);
        }
        if (param.skipEmpty) {
            selection.append(" AND ").append(MediaStore.Files.FileColumns.SIZE).append(">0");
        }
        // The id breaks ties: two files modified in the same second keep a fixed order, and
        // newest-first puts the higher id first.
        String order = MediaStore.Files.FileColumns.DATE_MODIFIED + (param.newestFirst ? " DESC" : " ASC")
                + ", " + MediaStore.Files.FileColumns._ID + (param.newestFirst ? " DESC" : " ASC");
        Uri uri = MediaStore.Files.getContentUri("external");
        // Try-with-resources closes the cursor; a null cursor leaves both collections empty.
        try (Cursor c = resolver.query(uri, PROJECTION, selection.toString(), args.toArray(new String[0]), order)) {
            if (c != null) {
                while (c.moveToNext()) {
                    // The type in column 2 decides the class; only videos read the duration from
                    // column 8.
                    Item item = c.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                            ? new VideoItem(c.getLong(8)) : new Item();
                    item.id = c.getLong(0);
                    item.dataPath = c.getString(1);
                    item.mimeType = c.getString(3);
                    item.dateModified = c.getLong(4);
                    items.add(item);
                    String bucketId = c.getString(6);
                    // The first row of a folder names it; later rows do not overwrite the name,
                    // and a null name is stored as an empty string.
                    if (bucketId != null && !buckets.containsKey(bucketId)) {
                        String name = c.getString(7);
                        buckets.put(bucketId, name == null ? "" : name);
                    }
                }
            }
        } catch (RuntimeException e) {
            // No media provider (or no permission to read it): the album shows an empty list.
            items.clear();
            buckets.clear();
        }
        return new ImageList(items, buckets);
    }

    /** The result of a query, read in full. */
    public static final class ImageList {
        private List<IImage> items;
        private final Map<String, String> bucketIds;

        ImageList(List<IImage> items, Map<String, String> bucketIds) {
            this.items = items;
            this.bucketIds = bucketIds;
        }

        public int getCount() {
            return items.size();
        }

        public boolean isEmpty() {
            return items.isEmpty();
        }

        public IImage getImageAt(int index) {
            // An index outside the list gives null instead of throwing, so -1 and getCount() both
            // return null.
            return index >= 0 && index < items.size() ? items.get(index) : null;
        }

        /** Folder id to folder name, in the order the folders first appear. */
        public Map<String, String> getBucketIds() {
            // The map itself, not a copy.
            return bucketIds;
        }

        public void close() {
            // Drops the items so getCount becomes 0; the folder map is left as it was.
            items = Collections.emptyList();
        }
    }

    private static class Item implements IImage {
        long id;
        String dataPath;
        String mimeType;
        long dateModified;

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String getDataPath() {
            return dataPath;
        }

        @Override
        public String getMimeType() {
            return mimeType;
        }

        @Override
        public long getDateModified() {
            return dateModified;
        }

        @Override
        public boolean isValid() {
            // Checks the file system on each call, so a file removed after the query becomes
            // invalid.
            if (dataPath == null) {
                return false;
            }
            File file = new File(dataPath);
            return file.isFile() && file.length() > 0;
        }
    }

    private static final class VideoItem extends Item implements IVideo {
        private final long duration;

        VideoItem(long duration) {
            // Milliseconds, as read from the DURATION column at query time.
            this.duration = duration;
        }

        @Override
        public long getDuration() {
            return duration;
        }
    }
}
