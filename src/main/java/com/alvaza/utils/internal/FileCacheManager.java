package com.alvaza.utils.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaConfig;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine's folders (cache for unpacked packages, data, temp) and the record of which cached
 * packages were completely unpacked; also media probing for configs.
 */
public class FileCacheManager {
    private static File cacheRoot, dataDir, tempDir;
    private static SharedPreferences cacheMarks;

    public static void init(Context context, String appKey, File pluginKit, boolean external) {
        File base = external && context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        cacheRoot = new File(context.getCacheDir(), "alvaza");
        dataDir = new File(base, "alvaza");
        tempDir = new File(cacheRoot, "temp");
        cacheRoot.mkdirs();
        dataDir.mkdirs();
        tempDir.mkdirs();
        cacheMarks = context.getSharedPreferences("alvaza_cache", Context.MODE_PRIVATE);
    }

    public static String getCacheRoot() {
        return cacheRoot != null ? cacheRoot.getAbsolutePath() : null;
    }

    /** A cached entry is valid when it was marked done after it was last written. */
    public static boolean isCacheValid(String name, long lastModified) {
        return cacheMarks != null && cacheMarks.getLong(name, 0) >= lastModified;
    }

    public static void markCacheDone(String name) {
        if (cacheMarks != null) {
            cacheMarks.edit().putLong(name, System.currentTimeMillis()).apply();
        }
    }

    public static EditorUtils.TextProvider getTempDir() {
        return new EditorUtils.TextProvider() {
            @Override
            public String getText() {
                return tempDir != null ? tempDir.getAbsolutePath() : null;
            }
        };
    }

    public static String getDataDir() {
        return dataDir != null ? dataDir.getAbsolutePath() : null;
    }

    public static void clearCache() {
        if (cacheRoot != null) {
            FileUtils.deleteAll(cacheRoot);
            cacheRoot.mkdirs();
            tempDir.mkdirs();
        }
        if (cacheMarks != null) {
            cacheMarks.edit().clear().apply();
        }
    }

    /** Whether the device's graphics merge paths (Path.op): a union of two overlapping squares is tried. */
    public static boolean isPathOpSupported() {
        try {
            Path path = new Path();
            path.addRect(0, 0, 2, 2, Path.Direction.CW);
            Path other = new Path();
            other.addRect(1, 1, 3, 3, Path.Direction.CW);
            return path.op(other, Path.Op.UNION);
        } catch (RuntimeException | LinkageError e) {
            return false;
        }
    }

    /** Probes a media into config (size); returns its duration in seconds, or a negative code. */
    public static float getMediaInfo(String path, com.alvaza.models.VideoConfig config, boolean needUpdate) {
        MediaConfig mediaConfig = new MediaConfig();
        int duration = EnhanceVideoEditor.probeMedia(path, mediaConfig, null);
        if (duration < 0) {
            return duration;
        }
        if (config != null) {
            config.setVideoSize(mediaConfig.getWidth(), mediaConfig.getHeight());
        }
        return duration / 1000f;
    }

    /** Export results: 0 and above are success. */
    public static boolean isSuccess(int result) {
        return result >= 0;
    }

    /**
     * The output size of the scenes: the aspect (width/height) asked for, or with 0 the first sized
     * media's own. size holds the bound of the longer side going in and the output size coming out;
     * returns the aspect used (0 when none is known, size then stays).
     */
    public static float getMediaObjectOutSize(List<com.alvaza.models.Scene> scenes, float aspect, com.alvaza.BaseVirtual.Size size, boolean strict) {
        if (aspect <= 0 && scenes != null) {
            for (com.alvaza.models.Scene scene : scenes) {
                for (com.alvaza.models.MediaObject media : scene.getAllMedia()) {
                    if (aspect <= 0 && media.getWidth() > 0 && media.getHeight() > 0) {
                        aspect = media.getWidth() / (float) media.getHeight();
                    }
                }
            }
        }
        applyAspectRatio(aspect, strict, size);
        return Math.max(aspect, 0);
    }
    /** Sizes size to the aspect (width/height), its longer side kept, both sides even. */
    public static void applyAspectRatio(float aspect, boolean strict, com.alvaza.BaseVirtual.Size size) {
        int side = Math.max(size.width, size.height);
        if (aspect <= 0 || side <= 0) {
            return;
        }
        if (aspect >= 1) {
            size.set(side, Math.round(side / aspect));
        } else {
            size.set(Math.round(side * aspect), side);
        }
        size.set(size.width + (size.width & 1), size.height + (size.height & 1));
    }
    /** Makes both sides even, as encoders need; true when the size already was. */
    public static boolean fixSize(BaseVirtual.Size size, boolean strict) {
        boolean even = (size.width & 1) == 0 && (size.height & 1) == 0;
        size.set(size.width + (size.width & 1), size.height + (size.height & 1));
        return even;
    }

    /** The layout is given to the media right after (setChildGroup); nothing else is kept for it. */
    public static void cacheSegment(MediaObject media, MGroup group) {
    }

    public static void applyAspect(float aspect, boolean useHW, BaseVirtual.Size size) {
        applyAspectRatio(aspect, useHW, size);
    }

    /** True when a hardware encoder can't take the size: its sides must be multiples of 16. */
    public static boolean checkSize(BaseVirtual.Size size, boolean useHW) {
        return useHW && (size.width % 16 != 0 || size.height % 16 != 0);
    }

    /** The media's valid filters, in order, as effect parameters of its picture. */
    public static void addMediaEffects(MediaObject media, float scale, ImageObject image, ArrayList<VisualM.EffectParams> effects) {
        List<VisualFilterConfig> filters = media.getFilterList();
        if (filters != null) {
            for (VisualFilterConfig filter : filters) {
                if (filter.isValid()) {
                    effects.add(filter.build());
                }
            }
        }
    }

    /** Gives the media's filters to each engine picture made for it. */
    public static void apply(MediaObject media, float outputAspect, List<ImageObject> images) {
        ArrayList<VisualM.EffectParams> effects = new ArrayList<>();
        addMediaEffects(media, 1f, null, effects);
        for (ImageObject image : images) {
            image.setEffects(effects);
        }
    }

    /** Draws the view, at its laid-out size, into a PNG at path; false when it has no size or the file can't be written. */
    public static boolean saveView(View view, String path) {
        if (view == null || path == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }
}
