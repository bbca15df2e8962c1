/*
 * Resolves a root cache directory once in init and creates fixed subdirectories under it (log,
 * temp, asset, mv, ae, trf), plus a private plugin directory, keeping their paths in static fields
 * that the getters and path builders read. init must run before any getter, since until then every
 * path field is null. Every directory goes through ensureDir, which creates it if absent and puts
 * a .nomedia marker inside it. The path builders join names onto these directories, adding a
 * timestamp or a prefix, and deleteTempFiles removes temp files by name prefix.
 */
package com.alvaza.utils.internal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

public final class CacheDirs {
    private static String rootDir;
    private static String logDir;
    private static String tempDir;
    private static String mvDir;
    private static String assetDir;
    private static String aeDir;
    private static String trfDir;
    private static String pluginDir;

    public static String getMvDir() {
        return mvDir;
    }

    /**
     * A given dir needs no permission when its absolute path starts with the parent of the app's
     * external files dir or of its internal files dir. Otherwise, on API 23 and later,
     * WRITE_EXTERNAL_STORAGE must already be granted or an IllegalAccessError is thrown. The check
     * is a plain string prefix match.
     */
    @SuppressLint("NewApi")
    public static void init(Context context, File dir) throws IllegalAccessException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dir != null) {
            File externalStorageDir = context.getExternalFilesDir(null);
            boolean checked = false;
            if (externalStorageDir != null) {
                checked = dir.getAbsolutePath().startsWith(externalStorageDir.getParent());
            }
            if (!checked) {
                File storageDir = context.getFilesDir();
                if (storageDir != null) {
                    checked = dir.getAbsolutePath().startsWith(storageDir.getParent());
                }
            }

            // directories outside the app's own storage need the write permission
            if (!checked && context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw new IllegalAccessError("Can`t get WRITE_EXTERNAL_STORAGE permission. " + dir.getAbsolutePath());
            }
        }
        if (dir == null) {
            // With no dir given, the default from resolveBaseDir is used, and the permission check
            // above is skipped.
            dir = resolveBaseDir(context, "ve");
        }
        ensureDir(dir);
        rootDir = dir.toString();

        File sub = new File(rootDir, "log/");
        ensureDir(sub);
        logDir = sub.toString();

        sub = new File(rootDir, "temp/");
        ensureDir(sub);
        tempDir = sub.toString();

        sub = new File(rootDir, "asset/");
        ensureDir(sub);
        assetDir = sub.toString();

        sub = new File(rootDir, "mv/");
        ensureDir(sub);
        mvDir = sub.toString();

        sub = new File(rootDir, "ae/");
        ensureDir(sub);
        aeDir = sub.toString();

        sub = new File(rootDir, "trf/");
        ensureDir(sub);
        trfDir = sub.toString();

        // The plugin directory comes from the app's private getDir area, not from rootDir, so a
        // custom root does not move it.
        sub = context.getDir("AlvaZaPlugin", Context.MODE_PRIVATE);
        ensureDir(sub);
        pluginDir = sub.toString();
    }

    public static String getAeDir() {
        return aeDir;
    }

    public static String getAssetDir() {
        return assetDir;
    }

    public static File getPluginDir() {
        // new File(null) throws NullPointerException, so this fails until init has run.
        return new File(pluginDir);
    }

    public static final String getLogDir() {
        final String dir = logDir;
        // Recreates the log directory on every call, so a log directory deleted after init exists
        // again before its path is returned.
        ensureDir(new File(dir));
        return dir;
    }

    public static final String getTempDir() {
        return tempDir;
    }

    /**
     * @return file path in the asset directory, prefixed when a prefix is given.
     */
    public static String buildAssetPath(String prefix, String filename) {
        final File dir = new File(getAssetDir());
        ensureDir(dir);
        if (TextUtils.isEmpty(prefix))
            return new File(dir, filename).toString();

        // For prefix "a" and filename "b.png" the name becomes "a_b.png". A null or empty prefix
        // leaves the filename unchanged.
        prefix = String.format("%s_%s", prefix, filename);
        return new File(dir, prefix).toString();
    }

    public static void deleteTempFiles(final String prefix) {
        File file = new File(getTempDir());
        File files[] = file.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // An empty prefix matches every file in the temp directory.
                return filename.startsWith(prefix);
            }
        });

        // listFiles returns null when the temp directory is missing or unreadable, so nothing is
        // deleted then. The results of delete are ignored.
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    public static final String getRootDir() {
        return rootDir;
    }

    private static File resolveBaseDir(final Context context, String name) {
        File sdcard = null;
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // The external files dir is used only when storage is mounted and the returned path is
        // already a directory. Otherwise the base is a subfolder of the internal cache dir.
        if (mounted && (sdcard = context.getExternalFilesDir(name)) != null && sdcard.isDirectory()) {
            return sdcard;
        }
        return new File(context.getCacheDir(), name);
    }

    public static String getTrfPath(String hash) {
        try {
            File trfFile = new File(trfDir, hash);
            // If canonical resolution throws IOException, the caller gets null instead of a path.
            return trfFile.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    public static void ensureDir(File dir) {
        if (!dir.exists()) {
            // Neither step reports failure: the result of mkdirs is ignored, and an IOException
            // from createNewFile is swallowed.
            dir.mkdirs();
        }

        // keeps media scanners out of the directory
        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    public static String getTempPath(String name, String ext) {
        return buildFilePath(tempDir, name, ext);
    }

    public static String buildFilePath(String dir, String type, String ext) {
        File outDir = new File(dir);
        ensureDir(outDir);
        String format = "yyyyMMdd_kkmmss";
        // Names take the form type_yyyyMMdd_kkmmss.ext with the current time, where kk is the 1–24
        // hour. Two calls with the same type and ext in the same second return the same path.
        CharSequence ds = DateFormat.format(format, new Date());
        String fileName = String.format("%s_%s.%s", type, ds, ext);
        return new File(outDir, fileName).toString();
    }
}
