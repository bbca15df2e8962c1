/*
 * Reads and writes a VirtualIImageInfo as JSON in a file named config.json: loading takes a folder
 * path, and saving uses the info's own base path.
 */
package com.lannovo.uisdk.util;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;

public class ImageInfoStore {

    public static VirtualIImageInfo loadImageInfo(String folder) {
        File folderFile = new File(folder);
        File configFile = new File(folderFile, "config.json");
        String json = FileUtils.readTxtFile(configFile);
        return VirtualIImageInfo.toShortInfo(json);
    }

    public static void saveImageInfo(VirtualIImageInfo info) {
        // The file goes under getBasePath, so loadImageInfo called with that folder reads the same
        // file back.
        File directory = new File(info.getBasePath());
        File info_path = new File(directory, "config.json");        
        String json = info.toGSONString();
        FileUtils.writeText2File(json, info_path);
    }
}
