package com.alvaza.base.lib.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: existence of paths and content URIs, copy, delete and unzip.
 */
public class FileUtils {

    /**
     * Told about a copy: progress (answering true cancels; the one-argument form hears percent),
     * an error, and the end with its result.
     */
    public interface IExport2 {
        default boolean onProgress(int progress, int max) {
            onProgress(max > 0 ? progress * 100 / max : 0);
            return false;
        }

        default void onProgress(int percent) {
        }

        default void onError() {
        }

        default void onEnd(boolean success) {
        }
    }

    public static boolean isExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isExist(File file) {
        return file != null && file.exists();
    }

    public static boolean isExist(Context context, String path) {
        if (isExist(path)) {
            return true;
        }
        if (context == null || path == null || !path.startsWith("content:")) {
            return false;
        }
        try (ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r")) {
            return pfd != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The text of a file or of an "asset://" asset (UTF-8); null when it can't be read. */
    public static String readTxtFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try (InputStream in = path.startsWith("asset://")
                ? context.getAssets().open(path.replaceFirst("asset:///", "").replaceFirst("asset://", ""))
                : new FileInputStream(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of a file (UTF-8); null when it can't be read. */
    public static String readTxtFile(String path) {
        return TextUtils.isEmpty(path) ? null : readTxtFile(new File(path));
    }

    public static String readTxtFile(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static void deleteAll(String path) {
        if (path != null) {
            deleteAll(new File(path));
        }
    }

    public static void deleteAll(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** The bytes of all files under a folder (or of one file); 0 when it doesn't exist. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** Copies src to dst; false when it fails (onError) or the listener's onProgress answers true (cancel). */
    public static boolean syncCopyFile(File src, File dst, IExport2 listener) {
        return ended(copyFile(src, dst, listener), listener);
    }

    private static boolean ended(boolean success, IExport2 listener) {
        if (listener != null) {
            listener.onEnd(success);
        }
        return success;
    }

    private static boolean copyFile(File src, File dst, IExport2 listener) {
        long total = src.length();
        long done = 0;
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[64 * 1024];
            int r;
            while ((r = in.read(buf)) > 0) {
                out.write(buf, 0, r);
                done += r;
                if (listener != null && listener.onProgress((int) (done * 100 / Math.max(total, 1)), 100)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
            return false;
        }
    }

    public static void AsyncCopyFile(final File src, final File dst, final IExport2 listener) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                syncCopyFile(src, dst, listener);
            }
        });
    }

    /** Unzips the archive into dir and returns dir; a missing or broken archive throws. */
    public static String unzip(String zipPath, String dir) throws IOException {
        return unzip(null, zipPath, dir);
    }

    /** Like unzip(zipPath, dir); an "asset://" archive is read from the context's assets. */
    public static String unzip(Context context, String zipPath, String dir) throws IOException {
        File target = new File(dir);
        target.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(context != null && zipPath.startsWith("asset://")
                ? context.getAssets().open(zipPath.replaceFirst("asset:///", "").replaceFirst("asset://", ""))
                : new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buf = new byte[64 * 1024];
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().equals(target.getCanonicalPath())
                        && !out.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int r;
                    while ((r = zin.read(buf)) > 0) {
                        os.write(buf, 0, r);
                    }
                }
            }
            return target.getAbsolutePath();
        }
    }

    /** Writes text (UTF-8) to path, creating its folder; true on success. */
    public static boolean writeText2File(String text, String path) {
        return writeText2File(text, new File(path));
    }

    public static boolean writeText2File(String text, File file) {
        File dir = file.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        // Written beside the file and renamed over it, so that a reader (a draft opened while
        // the editor's save is still running) never finds it empty or half written.
        File part = null;
        try {
            part = File.createTempFile(file.getName() + ".tmp", null, dir);
            try (OutputStream os = new FileOutputStream(part)) {
                os.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            if (part.renameTo(file)) {
                return true;
            }
        } catch (IOException e) {
            // reported as false below
        }
        if (part != null) {
            part.delete();
        }
        return false;
    }

    /** Copies a folder tree file by file; the listener hears about each file. */
    public static boolean syncCopyFolder(File src, File dst, IExport2 listener) {
        return ended(copyFolder(src, dst, listener), listener);
    }

    private static boolean copyFolder(File src, File dst, IExport2 listener) {
        File[] files = src.listFiles();
        if (files == null) {
            return false;
        }
        dst.mkdirs();
        for (File file : files) {
            File target = new File(dst, file.getName());
            boolean ok = file.isDirectory() ? copyFolder(file, target, listener) : copyFile(file, target, listener);
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Packs the files of folder src into the archive zipPath, leaving out the entries named in
     * excluded (at any depth).
     */
    public static void zip(String src, String zipPath, String... excluded) throws IOException {
        File root = new File(src);
        java.util.Set<String> skip = new java.util.HashSet<>(java.util.Arrays.asList(excluded));
        File out = new File(zipPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(new FileOutputStream(out))) {
            zipInto(zos, root, "", skip, out.getCanonicalPath());
        }
    }

    private static void zipInto(java.util.zip.ZipOutputStream zos, File dir, String prefix, java.util.Set<String> skip,
                                String archive) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buf = new byte[64 * 1024];
        for (File file : files) {
            if (skip.contains(file.getName()) || file.getCanonicalPath().equals(archive)) {
                continue;
            }
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                zipInto(zos, file, name + "/", skip, archive);
                continue;
            }
            zos.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                int r;
                while ((r = in.read(buf)) > 0) {
                    zos.write(buf, 0, r);
                }
            }
            zos.closeEntry();
        }
    }
}
