/*
 * Supplies parsed brush Configs and caches each one by its folder path in a process-wide
 * singleton. The three built-in brush getters share one flow: when the brush's cache folder is
 * absent, copy its zip out of the assets, unzip it into that folder, then hand the folder to
 * parsingConfig. parsingConfig returns the cached Config for that path or parses config.json and
 * caches it on success. A null result means the zip could not be copied or unpacked, or the folder
 * held no valid config.
 */
package com.lannovo.uisdk.bean.model.doodle;

import android.content.Context;
import android.text.TextUtils;

import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DoodleManager {
    /**
     * Name of the file that Config.parsingConfig reads inside each brush folder.
     */
    public final static String CONFIG = "config.json";
    private static volatile DoodleManager sInstance;
    private final HashMap<String, Config> mParsingData = new HashMap<>();

    private DoodleManager() {
    }

    /**
     * Synchronized on the class, so threads racing on first use still get a single instance.
     */
    public static synchronized DoodleManager getInstance() {
        if (null == sInstance) {
            sInstance = new DoodleManager();
        }
        return sInstance;
    }

    /**
     * 获得基础画笔配置文件.
     *
     * @param context context
     * @return Config.
     */
    public Config getBaseConfig(Context context) {
        String path = PathUtils.getMd5CacheDirPath("基础画笔");
        // Extraction runs only when the folder is missing; a folder that already exists is parsed
        // as it stands, even if its contents are incomplete.
        if (!FileUtils.isExist(path)) {
            String basic_zip = PathUtils.getZipCachePath("基础画笔");
            CoreUtils.assetRes2File(context.getAssets(),
                    "brush/basicPen/file.zip", basic_zip);
            if (FileUtils.isExist(basic_zip)) {
                try {
                    FileUtils.unzip(basic_zip, path);
                } catch (IOException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        return parsingConfig(new SortBean("100", "basicName"),
                new DataBean("asset://brush/basicPen/file.zip", 0), path);
    }

    public Config getEraseConfig(Context context) {
        String path = PathUtils.getMd5CacheDirPath("erase");
        if (!FileUtils.isExist(path)) {
            String basic_zip = PathUtils.getZipCachePath("erase");
            CoreUtils.assetRes2File(context.getAssets(),
                    "brush/erase/file.zip", basic_zip);
            if (FileUtils.isExist(basic_zip)) {
                try {
                    FileUtils.unzip(basic_zip, path);
                } catch (IOException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        return parsingConfig(new SortBean("erase", "erase"),
                new DataBean("asset://brush/erase/file.zip", 0), path);
    }

    /**
     * 获得基础马赛克文件.
     *
     * @param context context
     * @return Config.
     */
    public synchronized Config getMosaicConfig(Context context) {
        // Same extract-once flow, for the mosaic brush. One caller at a time: the mosaic panel asks on
        // the main thread while its pen list loads on a worker, and the folder exists before its files.
        String path = PathUtils.getMd5CacheDirPath("正方形");
        if (!FileUtils.isExist(path)) {
            String basic_zip = PathUtils.getZipCachePath("正方形");
            CoreUtils.assetRes2File(context.getAssets(),
                    "brush/mosaic/file.zip", basic_zip);
            if (FileUtils.isExist(basic_zip)) {
                try {
                    FileUtils.unzip(basic_zip, path);
                } catch (IOException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
        // This id reaches the Config only when the path is not cached yet, since a cache hit in
        // parsingConfig returns the earlier Config with its own beans.
        DataBean dataBean = new DataBean("asset://brush/mosaic/file.zip", 0);
        dataBean.setId("1018451");
        return parsingConfig(new SortBean("0", "mosaic"), dataBean, path);
    }

    /**
     * ·解析config文件
     *
     * @param sortBean 分类bean
     * @param dataBean 资源bean
     * @param path     当前文件夹路径
     * @return Config.
     */
    public synchronized Config parsingConfig(SortBean sortBean, DataBean dataBean, String path) {
        if (TextUtils.isEmpty(path)) {//当前文件夹路径为空
            return null;
        }

        //已经有解析的文件
        for (Map.Entry entry : mParsingData.entrySet()) {
            if (entry.getKey().equals(path)) {
                return (Config) entry.getValue();
            }
        }

        //解析文件
        // A failed parse is not cached, so the next call for the path tries again.
        Config config = new Config(sortBean, dataBean);
        if (config.parsingConfig(path)) {
            mParsingData.put(path, config);
            return config;
        }

        return null;
    }
}
