package com.alvaza.internal.editor.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.render.params.SpeedKey;
import com.alvaza.models.SpeedCurvePoint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class EditorUtils {
    /**
     * Set by init. Until then it is null, so getSharedText returns null.
     */
    private static TextProvider sharedText;
    private static boolean flag = false;

    public interface TextProvider {
        String getText();
    }

    public static boolean isLollipopOrLater() {
        if (Build.VERSION.SDK_INT >= 21) {
            return true;
        }
        return false;
    }

    public static boolean isMarshmallowOrLater() {
        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        }
        return false;
    }

    public static boolean isJellyBeanMr2OrLater() {
        if (Build.VERSION.SDK_INT >= 18) {
            return true;
        }
        return false;
    }

    /**
     * Rounds value up to a multiple of alignment, which must be a power of two for the mask to
     * work. Example: align(13, 8) = (13 + 7) & -8 = 20 & ~7 = 16, and a value already aligned,
     * such as 16, stays 16.
     */
    public static int align(int value, int alignment) {
        return (value + (alignment - 1)) & (-alignment);
    }

    public static boolean isEqual(Object first, Object second) {
        // Two nulls or the same reference give true. A null first argument with a non-null second
        // gives false without calling equals.
        return first == second || first != null && first.equals(second);
    }

    public static long getSpeedTime(List<SpeedCurvePoint> list, long time) {
        // toBytes reports the played time through this one-element array.
        long[] fixedTime = {0};
        SpeedKey.toBytes(list, time, fixedTime, true);
        return fixedTime[0];
    }

    /**
     * Returns the byte length of the installed package file as a decimal string. Any failure, such
     * as the package lookup throwing, gives "0".
     */
    public static String getApkSize(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), 0);
            String srcApk = applicationInfo.publicSourceDir;
            File file = new File(srcApk);
            return "" + file.length();
        } catch (Exception e) {
            return "0";
        }
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Resolution order: a null URI gives "". On API 19 and later, document URIs are handled by
     * provider: external storage on the primary volume is joined to the storage root, downloads go
     * through the public downloads table, and media go to the image, video or audio table by id.
     * Other content URIs query the data column and fall back to the URI string. File URIs return
     * their path. Anything else, including a non-primary external volume, ends as "".
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if (context == null) {
            // A null context is replaced with the editor's stored one, because the document check
            // and the queries need a resolver.
            context = EnhanceVideoEditor.getContext();
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Document ids have the form type:rest. For example, primary:DCIM/a.jpg becomes
                // the external storage directory plus /DCIM/a.jpg. Reading split[1] requires the
                // colon to be present.
                String[] split = docId.split(":");
                String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // A downloads document id that does not parse as a long gives "".
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return "";
                }
            } else if (isMediaDocument(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                String[] split = docId.split(":");
                String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return "";
                }
                // The part after the colon selects the row by _id in the chosen media table.
                String selection = "_id=?";
                String[] selectionArgs = {split[1]};
                return queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                // For the photos provider the last path segment is returned directly, with no
                // query.
                return uri.getLastPathSegment();
            }
            String column = queryDataColumn(context, uri, null, null);
            // A null or empty query result falls back to the URI string itself, so this branch
            // gives a non-empty string.
            return TextUtils.isEmpty(column) ? uri.toString() : column;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return "";
    }

    /**
     * Returns the _data column of the first row. If _data is absent it returns _display_name, and
     * it returns null when the query gives no cursor or no rows. The cursor is closed in every
     * case.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column, "_display_name"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
                int index2 = cursor.getColumnIndex("_display_name");
                if (index2 >= 0) {
                    return cursor.getString(index2);
                }
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String getPathWithName(Context context, String path) {
        // Empty strings, absolute paths and strings that already contain '|' are returned
        // unchanged, so the suffix is never added twice.
        if (TextUtils.isEmpty(path) || path.startsWith(File.separator) || path.contains("|")) {
            return path;
        }
        String realPath = getPath(context, Uri.parse(path));
        if (TextUtils.isEmpty(realPath)) {
            return path;
        }
        String fileName = new File(realPath).getName();
        // A content URI that resolves to /storage/x/a.jpg gets |a.jpg appended, and parseUri later
        // cuts it off again.
        String newPath = path + "|" + fileName;
        return newPath;
    }

    private static String extensionOf(File f) {
        // Returns null for missing files, directories, empty names and names ending in a dot.
        // Otherwise it returns the text after the last dot, lower-cased in the US locale, so
        // Clip.MP4 gives mp4.
        if (f == null || !f.exists() || f.isDirectory()) {
            return null;
        }
        String name = f.getName();
        if (name.equals("") || name.endsWith(".")) {
            return null;
        }
        // 46 is the character code of '.'. A name with no dot gives null.
        int lastIndexOf = name.lastIndexOf(46);
        if (lastIndexOf != -1) {
            int idx = lastIndexOf + 1;
            return name.substring(idx).toLowerCase(Locale.US);
        }
        return null;
    }

    private static String extensionOf(String filename) {
        // Same rule as the File variant but with no file checks: the text after the last dot,
        // lower-cased, or null when there is no dot.
        int lastIndexOf = filename.lastIndexOf(46);
        if (lastIndexOf != -1) {
            int idx = lastIndexOf + 1;
            return filename.substring(idx).toLowerCase(Locale.US);
        }
        return null;
    }

    public static String getMimeType(String source) {
        // The URL-style extension is tried first. Only when it is empty is the string parsed
        // directly: absolute paths use the file-checking variant, while asset, content and other
        // strings use the plain variant.
        String extension = MimeTypeMap.getFileExtensionFromUrl(source);
        if (TextUtils.isEmpty(extension)) {
            if (!source.startsWith("asset://") && !source.startsWith("content://") && source.startsWith(File.separator)) {
                extension = extensionOf(new File(source));
            } else {
                extension = extensionOf(source);
            }
            if (extension == null || TextUtils.isEmpty(extension)) {
                return "file/*";
            }
        }
        String extension2 = extension.toLowerCase();
        String mimeType = MimeTypes.fromExtension(extension2);
        if (TextUtils.isEmpty(mimeType)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType2 = mime.getMimeTypeFromExtension(extension2);
            if (TextUtils.isEmpty(mimeType2)) {
                return "file/*";
            }
            return mimeType2;
        }
        return mimeType;
    }

    static boolean getFlag() {
        return flag;
    }

    /**
     * The flag and provider live in static fields, so a later call replaces both for every caller.
     */
    public static void init(Context context, boolean share, TextProvider textPro) {
        sharedText = textPro;
        flag = share;
    }

    public static boolean isFlagSet() {
        return flag;
    }

    public static String getSharedText() {
        TextProvider textProvider = sharedText;
        if (textProvider != null) {
            // The provider is asked on every call, so the text is not cached here.
            String text = textProvider.getText();
            return text;
        }
        return null;
    }

    public static Uri parseUri(String filepath) {
        if (filepath == null) {
            return null;
        }
        if (filepath.startsWith(File.separator) || filepath.startsWith("asset://")) {
            return null;
        }
        int index = filepath.lastIndexOf("|");
        // Strips a display-name suffix added by getPathWithName. Because the test is index > 0, a
        // '|' at position 0 is left in place.
        if (index > 0) {
            String path = filepath.substring(0, index);
            return Uri.parse(path);
        }
        return Uri.parse(filepath);
    }

    public static int getExifRotation(Context context, String srcPath) {
        int degree = 0;
        InputStream in = null;
        try {
            Uri uri = parseUri(srcPath);
            ExifInterface exifIf = null;
            String tag = "Orientation";
            if (uri == null) {
                // A plain file path is read directly by ExifInterface.
                exifIf = new ExifInterface(srcPath);
            } else {
                in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    exifIf = new ExifInterface(srcPath);
                } else if (Build.VERSION.SDK_INT < 24) {
                    in.close();
                    exifIf = new ExifInterface(srcPath);
                } else {
                    exifIf = new ExifInterface(in);
                }
            }
            // Orientation 3 maps to 180 degrees, 6 to 90 and 8 to 270. Any other value, including
            // the default 0, leaves 0.
            int rotation = exifIf.getAttributeInt(tag, 0);
            if (rotation != 3) {
                if (rotation != 6) {
                    if (rotation == 8) {
                        degree = 270;
                    }
                } else {
                    degree = 90;
                }
            } else {
                degree = 180;
            }
        } catch (IOException e) {
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                }
            }
            // Failures other than IOException close the stream and propagate. An IOException is
            // swallowed, and 0 is returned after the close below.
            throw th;
        }
        if (in == null) {
            return degree;
        }
        try {
            in.close();
        } catch (IOException e) {
        }
        return degree;
    }

    /**
     * Returns true if a method on the current thread's stack has a name containing the given text.
     */
    public static boolean isCalledFrom(String methodName) {
        // Matching is by substring, so an empty string matches the first frame, and "load" also
        // matches onLoad.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            if (element.getMethodName().contains(methodName)) {
                return true;
            }
        }
        return false;
    }
    public static String resolvePath(Context context, String path) {
        // Only strings starting with content: are resolved, and only when a context is given. An
        // empty result keeps the original string, suffix included.
        Uri uri = path != null && path.startsWith("content:") ? parseUri(path) : null;
        String real = uri != null && context != null ? getPath(context, uri) : null;
        return !TextUtils.isEmpty(real) ? real : path;
    }

    public static int getRotation(Context context, String path) {
        return getExifRotation(context, path);
    }

    public static String getSignature(Context context) {
        try {
            android.content.pm.Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is returned, as a character string. No signatures or a
            // failed lookup gives an empty string.
            return signatures != null && signatures.length > 0 ? signatures[0].toCharsString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDebug() {
        // True only when the AlvaZa log tag is enabled at DEBUG level, for example through a
        // log.tag system property.
        return android.util.Log.isLoggable("AlvaZa", android.util.Log.DEBUG);
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean areEqual(Object first, Object second) {
        return isEqual(first, second);
    }

    public static boolean supportsHighFrameRate() {
        // High frame rate support depends solely on running API 23 or later.
        return isMarshmallowOrLater();
    }
}
