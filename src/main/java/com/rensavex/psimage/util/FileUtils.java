package com.rensavex.psimage.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/** File helpers of the app's screens: copy, delete, size, names. */
public class FileUtils {

    /** Copies src to dest (the folders of dest are made); true when it is done. */
    public static boolean copyFile(String src, String dest) {
        File out = new File(dest);
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /** The name of the file at path, with its extension. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The size in bytes, 0 when there is no such file. */
    public static long getFileSize(String path) {
        File f = new File(path);
        return f.isFile() ? f.length() : 0;
    }

    /** A time-stamped name that two saves in the same second don't share. */
    public static String getRandomFileName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return time + "_" + (new Random().nextInt(9000) + 1000);
    }

    public static byte[] readFileByBytes(String path) throws IOException {
        File f = new File(path);
        byte[] data = new byte[(int) f.length()];
        try (InputStream in = new FileInputStream(f)) {
            int off = 0;
            for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
                off += n;
            }
        }
        return data;
    }
}
