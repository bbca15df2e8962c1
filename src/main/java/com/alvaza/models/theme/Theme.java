/*
 * Holds one theme's key, name, head and tail durations and its ThemeInfo, and answers MVInfo
 * queries from them. The aspect ratio is found by probing the theme's effect videos in list order.
 * The first file that exists, can be probed and uses a "mask" or "screen" filter decides the
 * ratio, which is cached in a field so later calls skip the probing. The id is derived from the
 * key's hash.
 */
package com.alvaza.models.theme;

import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;

import java.util.List;

public class Theme implements MVInfo {
    private ThemeInfo info;
    private String key;
    private String name;
    /**
     * Both durations stay at zero until their setters are called.
     */
    private float headDuration = 0.0f, lastDuration = 0.0f;
    /**
     * -1 means the ratio has not been computed yet; getAspectRatio stores its first successful
     * result here.
     */
    private float aspectRatio = -1;


    public String getKey() {
        return key;
    }

    @Override
    public float getAspectRatio() {
        if (aspectRatio != -1)
            return aspectRatio;
        if (info != null) {
            List<ThemeEffectInfo> effectInfos = info.getEffects();
            if (effectInfos != null) {
                for (int i = 0; i < effectInfos.size(); i++) {
                    ThemeEffectInfo effectInfo = effectInfos.get(i);
                    String path = effectInfo.getPath();
                    // Effects whose file is missing are skipped, and so are files that
                    // getMediaInfo reports as unreadable (a result of zero or less).
                    if (!FileUtils.isExist(path)) {
                        continue;
                    }

                    VideoConfig config = new VideoConfig();
                    if (BaseVirtual.getMediaInfo(path, config) <= 0) {
                        continue;
                    }

                    String type = effectInfo.getFilter();
                    // A "mask" video contributes half its width, so 1280x720 gives 640 / 720 ≈
                    // 0.889.
                    if (TextUtils.equals("mask", type)) {
                        return aspectRatio = config.getVideoWidth() / 2.0f / config.getVideoHeight();
                    } else if (TextUtils.equals("screen", type)) {
                        // A "screen" video uses its full frame, so 1280x720 gives about 1.778.
                        return aspectRatio = (float) (config.getVideoWidth()) / config.getVideoHeight();
                    }
                }
            }
        }
        // The fallback of 1 is not cached, so each later call probes the effect files again.
        return 1;
    }

    @Override
    public float getHeadDuration() {
        return headDuration;
    }

    @Override
    public String getIcon() {
        return info != null ? info.getIcon() : null;
    }

    @Override
    public int getId() {

        // A null or empty key gives -1; otherwise equal keys always give equal ids.
        return TextUtils.isEmpty(key) ? -1 : key.hashCode();
    }

    @Override
    public float getLastDuration() {
        return lastDuration;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setLastDuration(float d) {
        lastDuration = d;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHeadDuration(float headDuration) {
        this.headDuration = headDuration;
    }

    public ThemeInfo getInfo() {
        return info;
    }

    public void setInfo(ThemeInfo info) {
        this.info = info;
    }


}
