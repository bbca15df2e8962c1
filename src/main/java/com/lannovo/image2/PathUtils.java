package com.lannovo.image2;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The folders the editing SDKs keep their files in (templates, downloads, caches, temporary
 * pictures), under the app's own storage set by initialize, and helpers that build paths in them.
 * A file named after a seed (an address, a name) uses the seed's hashCode in decimal.
 */
public class PathUtils {
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static File root;
    private static File cache;

    public static void initialize(Context context) {
        File external = context.getExternalFilesDir("pe");
        root = external != null ? external : new File(context.getFilesDir(), "pe");
        cache = new File(context.getCacheDir(), "pe");
        root.mkdirs();
        cache.mkdirs();
    }

    private static String dir(File base, String name) {
        if (base == null) {
            throw new IllegalStateException("PathUtils.initialize was not called");
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_" + COUNTER.incrementAndGet();
    }

    public static String getTemplateDir() {
        return dir(root, "template");
    }

    public static String getTemplatePath(String name) {
        return joinPath(getTemplateDir(), name);
    }

    /** The folder a downloaded template (by its file address) is unpacked into. */
    public static String getTemplateShowPath(String file) {
        return joinPath(dir(root, "template_show"), String.valueOf(file.hashCode()));
    }

    public static String getAssetPath() {
        return dir(root, "asset");
    }

    public static String getDataCacheDir() {
        return dir(cache, "data");
    }

    public static String getFontDir() {
        return dir(root, "font");
    }

    public static String getFontResourceDir() {
        return dir(root, "font_resource");
    }

    public static String getHashCacheDir() {
        return dir(cache, "hash");
    }

    public static String getImageCacheDir() {
        return dir(cache, "image");
    }

    public static String getJpgCacheDir() {
        return dir(cache, "jpg");
    }

    public static String getJpgDir() {
        return dir(root, "jpg");
    }

    public static String getMd5CacheDir() {
        return dir(cache, "md5");
    }

    public static String getPngCacheDir() {
        return dir(cache, "png");
    }

    public static String getPngDir() {
        return dir(root, "png");
    }

    public static String getResourceCacheDir() {
        return dir(root, "resource");
    }

    public static String getResourceHashDir() {
        return dir(root, "resource_hash");
    }

    public static String getTempCacheDir() {
        return dir(cache, "temp");
    }

    public static String getTtfCacheDir() {
        return dir(root, "ttf");
    }

    public static String getZipCacheDir() {
        return dir(root, "zip");
    }

    public static String getCameraSticker() {
        return dir(root, "camera_sticker");
    }

    public static String getDownloadPath(String name) {
        return joinPath(dir(root, "download"), name);
    }

    /** Where the zip at this address is downloaded to. */
    public static String getDownloadZip(String url) {
        return getDownloadPath(url.hashCode() + ".zip");
    }

    /** The folder the magnifier material at this address is unpacked into. */
    public static String getMagnifierFile(String url) {
        return joinPath(dir(root, "magnifier"), String.valueOf(url.hashCode()));
    }

    public static String getWatermark(String name) {
        return joinPath(dir(root, "watermark"), name);
    }

    /** A new file in the temporary cache, e.g. for a mask picture. */
    public static String getTempPath() {
        return createTempFilePath("temp", "png");
    }

    public static String createTempFilePath(String prefix, String ext) {
        return joinPath(getTempCacheDir(), prefix + "_" + stamp() + "." + ext);
    }

    public static String getTempFileNameForSdcard(String prefix, String ext) {
        return joinPath(dir(root, "temp"), prefix + "_" + stamp() + "." + ext);
    }

    /** A new file in the shared Pictures folder (where Android 10 and later save pictures). */
    public static String createPublicFilePath(String prefix, String ext) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, prefix + "_" + stamp() + "." + ext).getAbsolutePath();
    }

    /** A new file in dir (made if missing); unique skips names that are taken. */
    public static String createFilePathInDir(String dir, String prefix, String ext, boolean unique) {
        prepareDir(new File(dir));
        File file = new File(dir, prefix + "_" + stamp() + "." + ext);
        while (unique && file.exists()) {
            file = new File(dir, prefix + "_" + stamp() + "." + ext);
        }
        return file.getAbsolutePath();
    }

    public static String newFilePath(String dir, String prefix, String ext) {
        return new File(dir, prefix + "_" + stamp() + "." + ext).getAbsolutePath();
    }

    /** The name of a new camera file (a photo or a video); the camera puts it in its own folders. */
    public static String createPath(String prefix, String ext) {
        return prefix + "_" + stamp() + "." + ext;
    }

    /** The name a shot gets in the gallery, e.g. camera_20240101_120000.jpg. */
    public static String getDisplayName(String prefix, String ext) {
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "." + ext;
    }

    public static boolean prepareDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDir(File dir) {
        return prepareDir(dir);
    }

    public static File checkPath(File dir) {
        prepareDir(dir);
        return dir;
    }

    public static String childPath(String dir, String name) {
        File child = new File(dir, name);
        prepareDir(child);
        return child.getAbsolutePath();
    }

    /** Null when either part is null. */
    public static String joinPath(String parent, String child) {
        if (parent == null || child == null) {
            return null;
        }
        return new File(parent, child).getAbsolutePath();
    }

    public static String getPath(String dir, String name) {
        return joinPath(dir, name);
    }

    public static String getFilePath(File file) {
        return file.getAbsolutePath();
    }

    public static String getFilePath(String dir, String name) {
        return joinPath(dir, name);
    }

    public static String toPath(File file) {
        return file.getAbsolutePath();
    }

    /** path inside dir, unless path is already absolute. */
    public static String getAbsolutePath(String dir, String path) {
        if (path == null) {
            return null;
        }
        return new File(path).isAbsolute() ? path : joinPath(dir, path);
    }

    /** rel inside base, unless it is absolute or an address (with a scheme). */
    public static String resolvePath(String base, String rel) {
        if (rel == null || rel.contains("://")) {
            return rel;
        }
        return getAbsolutePath(base, rel);
    }

    /** The local folder of a downloaded template: the one getTemplateShowPath unpacks it into. */
    public static String resolvePath(String file) {
        return getTemplateShowPath(file);
    }

    /** The template folder that holds config.json. */
    public static String findTemplateDir(File dir) {
        return dir.getAbsolutePath();
    }

    /** The text of dir/name, or null when it can't be read. */
    public static String readText(String dir, String name) {
        File file = new File(dir, name);
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes the temporary files. */
    public static void cleanup() {
        if (cache == null) {
            return;
        }
        File[] files = new File(cache, "temp").listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
