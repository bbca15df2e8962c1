/*
 * Holds one theme's settings and its lists of videos, titles, animations, effects and audio, and
 * flattens them into a single list of media objects. toMediaObjects walks the lists in that order,
 * so the result keeps that order. Each entry builds its own object, and animations, effects and
 * audio receive this ThemeInfo so they can read values such as version and maxOffset. The list
 * getters create empty lists on first use, while toMediaObjects reads the fields directly and
 * skips lists never set or touched. Entries that fail to build are logged and left out, except
 * audio failures, which are dropped silently.
 */
package com.alvaza.models.theme;

import android.util.Log;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：模板的基本信息
 */
public class ThemeInfo {
    /**
     * Theme length, returned by getDuration.
     */
    private long time;
    private int fps = 30;
    private String name, icon, dir, folder;
    /**
     * Effects read version negated as a trim end, and maxOffset is the earliest start for
     * frame-sequence effects.
     */
    private int version, maxOffset;
    private ArrayList<ThemeVideoInfo> videos;
    private ArrayList<ThemeTitles> titles;
    private ArrayList<ThemeAnimation> animations;
    private ArrayList<ThemeEffectInfo> effects;
    private ArrayList<ThemeMusic> audios;
    private ArrayList<String> paths;

    public List<ThemeEffectInfo> getEffects() {
        if (effects == null) {
            effects = new ArrayList<>();
        }
        return effects;
    }

    public String getName() {
        return name;
    }

    public List<ThemeTitles> getTitles() {
        if (titles == null) {
            titles = new ArrayList<>();
        }
        return titles;
    }

    public List<ThemeAnimation> getAnimations() {
        if (animations == null) {
            animations = new ArrayList<>();
        }
        return animations;
    }

    public int getFps() {
        return fps;
    }

    public int getVersion() {
        return version;
    }

    public List<ThemeMusic> getAudios() {
        if (audios == null) {
            audios = new ArrayList<>();
        }
        return audios;
    }


    /**
     * Defaults to icon.png inside dir on the first call; setDir clears it so the path follows a
     * new dir.
     */
    public String getIcon() {
        if (icon == null) {
            icon = new File(getDir(), "icon.png").getAbsolutePath();
        }
        return icon;
    }

    public String getDir() {
        return dir;
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public ArrayList<ThemeVideoInfo> getVideos() {
        if (videos == null) {
            videos = new ArrayList<>();
        }
        return videos;
    }

    public String getFolder() {
        return folder;
    }

    /**
     * Unlike the list getters, this returns null when setPaths was never called.
     */
    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDir(String dir) {
        this.dir = dir;
        icon = null;
    }

    public void setPaths(ArrayList<String> themePathList) {
        paths = themePathList;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * export selects toMediaObject over toMediaObjectSimple for effects. assetFont forces every
     * AudioObject's volume to 0; otherwise volume is applied.
     */
    public ArrayList<M> toMediaObjects(boolean export, boolean assetFont, int volume) {
        ArrayList<M> medias = new ArrayList<>();

        if (videos != null) {
            // Hidden videos get levels counting up to -1 in list order, so three hidden videos get
            // -3, -2 and -1. The count only drops for objects that were built, so if the first one
            // fails, the other two get -3 and -2.
            int hiddenCount = 0;
            for (ThemeVideoInfo v : videos) {
                if (v.isHidden()) {
                    hiddenCount++;
                }
            }
            for (ThemeVideoInfo v : videos) {
                M m = v.toMedia();
                if (m != null) {
                    if (v.isHidden()) {
                        m.setLevel(-hiddenCount);
                        hiddenCount--;
                    }
                    // Muted videos are still built and their level is set, but they are left out
                    // of the result.
                    if (!v.isMute()) {
                        medias.add(m);
                    }
                } else Log.e("ThemeInfo", "Theme image video:" + v.toString() + ",toMediaObjects failed");
            }
        }
        if (titles != null) {
            // Titles of index 0 get levels in the same way as hidden videos.
            int index = 0;
            for (ThemeTitles title : titles) {
                if (title.getIndex() == 0)
                    index++;
            }
            for (ThemeTitles title : titles) {
                M m = title.buildGroup();
                if (m != null) {
                    if (title.getIndex() == 0) {
                        m.setLevel(-index);
                        index--;
                    }
                    medias.add(m);
                } else {
                    Log.e("ThemeInfo", "Theme title:" + title.toString() + ",toMediaObjects failed");
                }
            }
        }
        if (animations != null && animations.size() > 0) {
            for (ThemeAnimation ta : animations) {
                List<M> list = ta.buildMedia(this);
                if (list != null) {
                    medias.addAll(list);
                }
            }
        }
        if (effects != null) {
            for (ThemeEffectInfo ei : effects) {
                // Built-in filters, such as the gray one that getGrayType reports, produce no
                // media object here.
                if ("buildin".equalsIgnoreCase(ei.getFilterType())) {
                    continue;
                }
                M media;
                if (export) {
                    media = ei.toMediaObject(this);
                } else {
                    media = ei.toMediaObjectSimple(this);
                }
                if (media != null) {
                    medias.add(media);
                } else
                    Log.e("ThemeInfo", "Theme effect:" + ei + ",toMediaObjects failed");
            }
        }

        if (audios != null && audios.size() > 0) {
            for (ThemeMusic tms : audios) {
                M object = tms.toMedia(this);
                // A null object is skipped without logging, unlike in the other lists.
                if (object != null) {
                    if (object instanceof AudioObject) {
                        ((AudioObject) object)
                                .setVolume(assetFont ? 0 : volume);
                    }
                    medias.add(object);
                }
            }
        }
        return medias;
    }
    public String getKey() {
        return getFolder();
    }
    public long getDuration() {
        return time;
    }
    public java.util.List<String> getPathList() {
        return getPaths();
    }
}
