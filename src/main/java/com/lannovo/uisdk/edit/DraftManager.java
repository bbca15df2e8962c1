package com.lannovo.uisdk.edit;

import android.content.Context;

import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.util.ImageInfoStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The editor's drafts: one folder a draft, named by its id, under files/pe/draft, each holding
 * the draft's config.json (ImageInfoStore) and its engine objects (VirtualIImageInfo.saveData).
 * Also holds the draft being edited now.
 */
public class DraftManager {
    private static DraftManager instance;

    private File root;
    private VirtualIImageInfo current;

    private DraftManager() {
    }

    public static synchronized DraftManager getInstance() {
        if (instance == null) {
            instance = new DraftManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (root == null) {
            root = new File(context.getApplicationContext().getFilesDir(), "pe/draft");
            root.mkdirs();
        }
    }

    /** All drafts, the last changed first. */
    public List<VirtualIImageInfo> getAll() {
        List<VirtualIImageInfo> list = new ArrayList<>();
        File[] folders = root != null ? root.listFiles(File::isDirectory) : null;
        if (folders != null) {
            for (File folder : folders) {
                VirtualIImageInfo info = read(folder);
                if (info != null) {
                    list.add(info);
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getUpdateTime(), a.getUpdateTime()));
        return list;
    }

    public VirtualIImageInfo queryOne(int id) {
        if (root == null) {
            return null;
        }
        VirtualIImageInfo info = read(new File(root, Integer.toString(id)));
        if (info != null) {
            info.restoreData();
        }
        return info;
    }

    /** Saves a draft, giving a new one its id and folder; returns the draft's id. */
    public int save(VirtualIImageInfo info) {
        if (info.getId() <= 0) {
            info.setId(nextId());
        }
        File folder = new File(root, Integer.toString(info.getId()));
        folder.mkdirs();
        info.setBasePath(folder.getAbsolutePath());
        info.setUpdateTime(System.currentTimeMillis());
        ImageInfoStore.saveImageInfo(info);
        info.saveData();
        return info.getId();
    }

    public void delete(int id) {
        VirtualIImageInfo info = root != null ? read(new File(root, Integer.toString(id))) : null;
        if (info != null) {
            info.deleteData();
        }
        if (current != null && current.getId() == id) {
            current = null;
        }
    }

    /** The info of an edit: the one being edited when the id is its, else the saved draft. */
    public VirtualIImageInfo getImageInfo(int id) {
        if (current != null && current.getId() == id) {
            return current;
        }
        return queryOne(id);
    }

    /** The draft being edited now, null when none is. */
    public VirtualIImageInfo getVirtualIImageInfo() {
        return current;
    }

    public void setVirtualIImageInfo(VirtualIImageInfo info) {
        current = info;
    }

    public void onExit() {
        current = null;
    }

    private VirtualIImageInfo read(File folder) {
        if (!new File(folder, "config.json").isFile()) {
            return null;
        }
        VirtualIImageInfo info = ImageInfoStore.loadImageInfo(folder.getAbsolutePath());
        if (info != null) {
            info.setBasePath(folder.getAbsolutePath());
        }
        return info;
    }

    private int nextId() {
        int max = 0;
        File[] folders = root.listFiles(File::isDirectory);
        if (folders != null) {
            for (File folder : folders) {
                try {
                    max = Math.max(max, Integer.parseInt(folder.getName()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return max + 1;
    }
}
