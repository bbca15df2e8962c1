/*
 * Static helpers that join a directory from the parent path class with a file name derived from a
 * seed string. MD5 names rarely collide, while the names built from String.hashCode can coincide
 * for different seeds, because distinct strings can share a 32-bit hash and so share one path. The
 * same seed lands in a different folder depending on the method, so an entry must be written and
 * read through the same method. Only getZipCachePath accepts a null seed; the methods that call
 * hashCode throw NullPointerException on one.
 */
package com.lannovo.uisdk.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.alvaza.base.http.MD5;

import java.io.File;

/**
 * Builds cache and output paths on top of com.lannovo.image2.PathUtils. File names are the MD5 of
 * seed or seed.hashCode() in decimal, and the hash form may be negative, e.g. "-1234".
 */
public class PathUtils extends com.lannovo.image2.PathUtils {

    public static String getImageTempPath() {
        return com.lannovo.image2.PathUtils.createTempFilePath("IMG", "png");
    }

    /**
     * The same seed always gives the same path, so the seed works as a lookup key for a cached
     * jpg.
     */
    public static String getHashJpgCachePath(String seed) {
        return com.lannovo.image2.PathUtils.getJpgCacheDir() + "/" + MD5.getMD5(seed) + ".jpg";
    }

    public static String getHashCacheFilePath(String seed) {
        // The name has no extension: the seed "a" hashes to 97, giving the path hashCacheDir/97.
        return new File(com.lannovo.image2.PathUtils.getHashCacheDir(), Integer.toString(seed.hashCode())).getAbsolutePath();
    }

    @Deprecated
    public static String getLegacyHashPngPath(String seed) {
        // The same hash name as getHashCacheFilePath with .png added, so the two can sit side by
        // side in one folder for the same seed.
        return new File(com.lannovo.image2.PathUtils.getHashCacheDir(), Integer.toString(seed.hashCode()) + ".png").getAbsolutePath();
    }

    private static String getPeDcimDir() {
        // The folder pe inside DCIM on shared external storage; only createDefaultImageFile uses
        // it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "pe").getAbsolutePath();
    }

    public static String getMd5CacheDirPath(String seed) {
        return com.lannovo.image2.PathUtils.getMd5CacheDir() + "/" + MD5.getMD5(seed);
    }

    public static String getZipCachePath(String seed) {
        // A null seed falls back to the default key from ViewFinder, so every caller without a key
        // shares one zip path.
        if (seed == null)
            seed = ViewFinder.getDefaultKey();
        return com.lannovo.image2.PathUtils.toPath(new File(com.lannovo.image2.PathUtils.getZipCacheDir(), seed.hashCode() + ".zip"));
    }

    public static String getSavedImagePath(String mPath) {
        // On Android 10 and above, a public path from the parent class that ignores mPath; below
        // that, a new IMG file in mPath when it is given, and otherwise the DCIM pe folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return com.lannovo.image2.PathUtils.createPublicFilePath("IMG", "png");
        } else if (!TextUtils.isEmpty(mPath)) {
            return com.lannovo.image2.PathUtils.createFilePathInDir(mPath, "IMG", "png", true);
        } else {
            return createDefaultImageFile();
        }
    }

    public static String getMd5CachePairPath(String seed, String key) {
        // Hashes seed and key concatenated, so ("ab", "c") and ("a", "bc") map to the same path.
        return com.lannovo.image2.PathUtils.getResourceCacheDir() + "/" + MD5.getMD5(seed + key);
    }

    public static String getMd5CachePngPath(String seed) {
        return com.lannovo.image2.PathUtils.getResourceCacheDir() + "/" + MD5.getMD5(seed) + ".png";
    }

    public static String getMd5CacheZipPath(String seed) {
        // The png and zip paths for one seed share the digest and differ only in extension.
        return com.lannovo.image2.PathUtils.getResourceCacheDir() + "/" + MD5.getMD5(seed) + ".zip";
    }

    public static String getHashCacheDirPath(String seed) {
        return new File(com.lannovo.image2.PathUtils.getResourceHashDir(), Integer.toString(seed.hashCode())).getAbsolutePath();
    }

    public static String getMd5CacheImagePath(String seed) {
        return com.lannovo.image2.PathUtils.getImageCacheDir() + "/" + MD5.getMD5(seed) + ".png";
    }

    public static String getHashCacheTempPath(String seed) {
        return new File(com.lannovo.image2.PathUtils.getTempCacheDir(), Integer.toString(seed.hashCode())).getAbsolutePath();
    }

    /**
     * The fallback that getSavedImagePath uses below Android 10 when no folder is given;
     * prepareDir is called on the folder before the path is returned.
     */
    private static String createDefaultImageFile() {
        String dirPath;
        dirPath = getPeDcimDir();
        String path = com.lannovo.image2.PathUtils.newFilePath(dirPath, "IMG", "png");
        com.lannovo.image2.PathUtils.prepareDir(new File(dirPath));
        return path;
    }

    public static String getHashCacheDataPath(String seed) {
        return new File(com.lannovo.image2.PathUtils.getDataCacheDir(), Integer.toString(seed.hashCode())).getAbsolutePath();
    }

    public static String getSafeMd5PngPath(String seed) {
        // Built through toPath, like getZipCachePath, while the MD5 helpers next to it join with a
        // plain slash.
        return com.lannovo.image2.PathUtils.toPath(new File(com.lannovo.image2.PathUtils.getPngCacheDir(), MD5.getMD5(seed) + ".png"));
    }

    public static String getMd5PngDirPath(String seed) {
        return com.lannovo.image2.PathUtils.getPngDir() + "/" + MD5.getMD5(seed) + ".png";
    }

    public static String getMd5JpgDirPath(String seed) {
        return com.lannovo.image2.PathUtils.getJpgDir() + "/" + MD5.getMD5(seed) + ".jpg";
    }

    public static String getHashFontPath(String seed) {
        return new File(com.lannovo.image2.PathUtils.getFontDir(), Integer.toString(seed.hashCode())).getAbsolutePath();
    }

    public static String getHashFontDirPath(String seed) {
        return new File(com.lannovo.image2.PathUtils.getFontResourceDir(), Integer.toString(seed.hashCode())).getAbsolutePath();
    }

    public static String getMd5TtfCachePath(String seed) {
        return com.lannovo.image2.PathUtils.getTtfCacheDir() + "/" + MD5.getMD5(seed) + ".ttf";
    }

    public static boolean isFileExisting(String seed) {
        // Treats seed as a path: null or empty gives false without touching the file system.
        return !TextUtils.isEmpty(seed) && new File(seed).exists();
    }
}
