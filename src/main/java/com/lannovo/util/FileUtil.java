package com.lannovo.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the text files of an unpacked material folder.
 */
public class FileUtil {

    /**
     * The text of the file in dir whose name ends with suffix ("config.json", or ".json" for any
     * json file); null when dir holds none or it can't be read.
     */
    public static String readFileText(String dir, String suffix) {
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) {
                try {
                    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }
}
