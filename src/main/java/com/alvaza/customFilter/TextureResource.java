/*
 * Describes one texture for a custom filter: a name, a source kind (internal resource id or file
 * path), wrap and filter modes, and optionally a list of paths each tied to a time. Callers build
 * it through a constructor, optionally chain addResourcePathAtTime, then writeParcel serializes it
 * into a ParcelWrapper in a fixed field order. The mode getters substitute ClampToEdge and Linear
 * for null modes, so writeParcel can always take their ordinals.
 */
package com.alvaza.customFilter;

import com.alvaza.internal.editor.utils.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 自定义滤镜 纹理资源描述
 */
public final class TextureResource {
    /**
     * 使用本包资源
     */
    public static final int TEXTURE_RES_TYPE_INTERNAL = 0x1;
    /**
     * 使用自定义文件资源
     */
    public static final int TEXTURE_RES_TYPE_PATH = 0x01 << 1;
    private String textureName;
    /**
     * Flag values: internal is 1 and path is 2; writeParcel treats any type above 1 as path-based.
     */
    private int resourceType = TEXTURE_RES_TYPE_INTERNAL;
    private int resourceId = -1;
    private String resourcePath;
    /**
     * When non-empty, these timed paths are written instead of resourcePath.
     */
    private List<TimedResourcePath> resourcePaths = new ArrayList<>();
    private TextureWarpMode warpMode = TextureWarpMode.ClampToEdge;
    private TextureFilterMode filterMode = TextureFilterMode.Linear;


    public TextureResource(String textureName) {
        this.textureName = textureName;
    }

    public TextureResource(String textureName, int resourceType,
                           String resourcePath, TextureWarpMode warpMode) {
        this(textureName, resourceType, resourcePath, warpMode, TextureFilterMode.Linear);
    }

    /**
     * Keeps the internal type; only the id changes.
     */
    public TextureResource(String textureName, int resourceId) {
        this.textureName = textureName;
        this.resourceId = resourceId;
    }

    public TextureResource(String textureName, String path) {
        this(textureName, TEXTURE_RES_TYPE_PATH, path,
                TextureWarpMode.ClampToEdge, TextureFilterMode.Linear);
    }

    public TextureResource(String textureName, int textureResType,
                           String textureData, TextureWarpMode warpMode,
                           TextureFilterMode filterMode) {

        this.textureName = textureName;
        this.resourceType = textureResType;
        this.resourcePath = textureData;
        this.warpMode = warpMode;
        this.filterMode = filterMode;
    }

    /**
     * 添加某一时刻的资源路径，并将资源类型设为路径资源
     */
    public TextureResource addResourcePathAtTime(String path, int time) {
        // Entries keep insertion order and are not sorted by time; the int time is widened to
        // long.
        resourcePaths.add(new TimedResourcePath(path, time));
        resourceType = TEXTURE_RES_TYPE_PATH;
        return this;
    }

    /**
     * 清除
     */
    public TextureResource clear() {
        // Only the timed paths are removed; resourceType stays as it was, so a later writeParcel
        // on a path type falls back to resourcePath.
        resourcePaths.clear();
        return this;
    }

    public TextureWarpMode getWarpMode() {
        return warpMode == null ? TextureWarpMode.ClampToEdge : warpMode;
    }

    /**
     * 纹理环绕模式
     */
    public enum TextureWarpMode {
        ClampToEdge, // 边缘模式
        Repeat,        // 重复
        MirroredRepeat// 镜像
    }

    /**
     * 纹理过滤模式
     */
    public enum TextureFilterMode {
        Nearest,//邻近
        Linear//线性
    }

    public TextureFilterMode getFilterMode() {
        return filterMode == null ? TextureFilterMode.Linear : filterMode;
    }

    public TextureResource writeParcel(ParcelWrapper w) {
        w.write(getTextureName());
        w.write(getResourceType());
        w.write(resourceId);
        // Modes are written as enum ordinals, so reordering either enum changes the written
        // values.
        w.write(getWarpMode().ordinal());
        w.write(getFilterMode().ordinal());
        // For the internal type the record ends after the filter mode; path-based types append a
        // count and time/path pairs.
        if (getResourceType() > TEXTURE_RES_TYPE_INTERNAL) {
            // The count is at least 1 because the else branch writes one entry: no timed paths
            // gives 1, 0L, resourcePath, while three timed paths give 3 followed by three
            // time/path pairs.
            w.write(Math.max(1, resourcePaths.size()));
            if (resourcePaths.size() > 0) {
                for (TimedResourcePath textTimedResPath : resourcePaths) {
                    w.write(textTimedResPath.time);
                    w.write(textTimedResPath.path);
                }
            } else {
                w.write(0L);
                w.write(getResourcePath());
            }
        }
        return this;
    }

    public String getTextureName() {
        return textureName;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    private static class TimedResourcePath {
        private final String path;
        private final long time;

        private TimedResourcePath(String path, int atMilliTime) {
            this.path = path;
            this.time = atMilliTime;
        }

    }

}
