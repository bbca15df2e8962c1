/*
 * Loads a template on a pool thread and keeps its list of replaceable media. loadTemplate accepts
 * a template directory or, for any other path, an archive. Archives are unpacked into a cache
 * folder named from the path's hash, only when that folder does not exist yet. When config.json is
 * missing at the folder's top level, the first subfolder found is used instead. The listener
 * learns whether a template is set afterwards. fillReplaceMedia then rebuilds the replacement list
 * from the template and gives the supplied media to unlocked slots in order.
 */
package com.lannovo.uisdk.ui.template.replace;

import android.text.TextUtils;

import com.lannovo.image2.PathUtils;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.PEImageObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板处理区，用于获取模板对象
 */
public class TemplateSession {
    private TemplateInfo template;
    /**
     * The same list instance is returned by getReplaceMedia and taken by TemplateImageBuilder, so
     * clearing it also empties what those holders see.
     */
    private final ArrayList<ReplaceMedia> replaceMedia = new ArrayList<>();

    public ArrayList<ReplaceMedia> getReplaceMedia() {
        return replaceMedia;
    }

    public ArrayList<ReplaceMedia> getTemplateReplaceMedia() {
        if(template == null) return null;
        return template.getReplace(false);
    }

    public TemplateInfo getTemplate() {
        return template;
    }

    public interface TemplateLoadListener {
        void onFinish(boolean success);
    }

    public void loadTemplate(final String path, final TemplateLoadListener listener) {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // An empty path ends the background work without touching template or
                // replaceMedia.
                if (TextUtils.isEmpty(path)) return;
                String templateDir = path;
                final File file = new File(templateDir);
                if (!file.isDirectory()) {
                    // The cache folder is keyed by path.hashCode(), so a path seen before reuses
                    // its folder instead of unzipping again.
                    templateDir = PathUtils.getPath(PathUtils.getTemplateDir(), String.valueOf(path.hashCode()));
                    if (FileUtils.isExist(templateDir)) {
                        if (!FileUtils.isExist(new File(templateDir, "config.json"))) {
                            File folder = new File(templateDir);
                            File[] files = folder.listFiles();
                            // An empty cache folder ends the work with no change. A non-empty
                            // folder without a subdirectory leaves templateDir null, so nothing is
                            // read.
                            if (files != null && files.length > 0) {
                                templateDir = null;
                                for (File f : files) {
                                    if (f.isDirectory()) {
                                        templateDir = PathUtils.getFilePath(f);
                                        break;
                                    }
                                }
                            } else return;
                        }
                    } else {
                        try {
                            // A failed unzip leaves templateDir null, so no template is read and
                            // the previous state is kept.
                            templateDir = FileUtils.unzip(path, templateDir);
                        } catch (Exception e) {
                            e.printStackTrace();
                            templateDir = null;
                        }
                    }
                }

                if (!TextUtils.isEmpty(templateDir)) {
                    // Old state is dropped only once a directory has been found. If readInfo then
                    // fails, template becomes null and the replacement list stays empty.
                    replaceMedia.clear();
                    template = new TemplateInfo();
                    if (!template.readInfo(templateDir)) {
                        template = null;
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (listener != null) {
                    // Success means only that template is non-null once the background work is
                    // done.
                    listener.onFinish(template != null);
                }
            }
        });
    }

    /**
     * 模板中的替换数据进行初始化
     */
    public void fillReplaceMedia(List<PEImageObject> array) {
        // Example: with three slots, the middle one locked, and two images, slot 0 gets image 0,
        // slot 1 keeps its original, and slot 2 gets image 1. Extra images are ignored, and a null
        // array leaves every slot as the template gave it.
        if (template == null) return;
        replaceMedia.clear();
        replaceMedia.addAll(template.getReplace(true));
        if (array == null) return;

        int index = 0;
        for(int i = 0; i < replaceMedia.size(); i ++) {
            if(index >= array.size()) break;
            ReplaceMedia m = replaceMedia.get(i);
            if (!m.isLocking()) {
                // 没有锁定，设置媒体文件
                m.setMediaObject(array.get(index++));
            }
        }
    }
}
