/*
 * Turns one theme effect entry, filled through setters, into a media object for the editor,
 * choosing the case by filter and filterType. Numbered frame files under filePrefix become an SEO
 * whose frames are spread evenly over the duration. Screen, chroma and mask video, single images
 * and acv entries become a BlendVisualM. Both conversion methods read the owning ThemeInfo for its
 * max offset and version, and return null when no case matches or a file can't be read. Either can
 * write a default back into duration, and toMediaObject can also reset beginTime, so later calls
 * see the changed fields.
 */
package com.alvaza.models.theme;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MediaConfig;
import com.alvaza.internal.editor.modal.SEO;

import java.io.File;
import java.util.Locale;

class ThemeEffectInfo {

    private final String tag = "ThemeEffectInfo";
    /**
     * Key colour handed to BlendVisualM only in the chroma branches; it stays green until
     * setChromaColor is called.
     */
    private int chromaColor = Color.GREEN;

    public void setEndOffset(int end) {
        this.endOffset = end;
    }

    public void setChromaColor(int chromaColor) {
        this.chromaColor = chromaColor;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public String toString() {
        return "ThemeEffectInfo{" +
                ", Hash=" + hashCode() +
                ", mChromaColor=" + chromaColor +
                ", mTrimStart=" + trimStart +
                ", mTrimEnd=" + trimEnd +
                ", filter='" + filter + '\'' +
                ", path='" + path + '\'' +
                ", maskPath='" + maskPath + '\'' +
                ", begintime=" + beginTime +
                ", duration=" + duration +
                ", filterType='" + filterType + '\'' +
                '}';
    }

    private String path, filter, maskPath, filterType, filePrefix;
    /**
     * keyFrame and endOffset start at -1, which the frame-sequence branch treats as unset:
     * keyFrame >= 0 turns on the priority and the negated-version trim end, and only then does
     * endOffset >= 0 also set the duration.
     */
    private int beginTime, duration, frameCount, keyFrame = -1, endOffset = -1;
    private boolean loop;

    public String getFilterType() {
        return filterType;
    }

    // 1 for the built-in gray filter, otherwise 0
    public int getGrayType() {
        if ("buildin".equalsIgnoreCase(filterType) &&
                "gray".equalsIgnoreCase(filter)) {
            return 1;
        }
        return 0;
    }

    public void setKeyFrame(int keyFrame) {
        this.keyFrame = keyFrame;
    }


    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setFilePrefix(String filePrefix) {
        this.filePrefix = filePrefix;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Source trim window; both start at 0, so setSourceRange is skipped until setTrim gives an end
     * after the start.
     */
    private int trimStart, trimEnd;
    /**
     * When true, trim ranges end at the negated theme version instead of at beginTime plus
     * duration.
     */
    private boolean fromEnd;

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Export conversion. The cases are tested in a fixed order: png or image, then screen or
     * chroma, then acv, then mask. A failed inner check falls through to the final null rather
     * than trying a later case.
     */
    public M toMediaObject(ThemeInfo ti) {
        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(filterType)) {
            // The first frame name uses a five-digit zero-padded index, so prefix "f" gives
            // "f00000.png"; the loop below names every frame the same way.
            String fp = String.format(Locale.getDefault(), "%s%05d.png", filePrefix, 0);
            File f = new File(path, fp);
            if (f.exists() && frameCount > 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Only the bounds are decoded, so no bitmap is allocated. When the file can't be
                // decoded, outWidth and outHeight are not positive and the method ends in null.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                if (opts.outWidth > 0 && opts.outHeight > 0) {
                    if (duration == 0) {
                        // A zero duration defaults to 100 per frame and is stored back in the
                        // field, so 5 frames give 500.
                        duration = frameCount * 100;
                    }
                    // frameCount is above 0 here, so the division is safe. It is integer division:
                    // 1000 over 3 frames gives a step of 333, so frames start at 0, 333 and 666.
                    long step = duration / frameCount;
                    SEO g = new SEO(opts.outWidth, opts.outHeight);
                    // The sequence never starts before the theme's max offset. With maxOffset 2000
                    // and beginTime 500, b is 2000 and the first range runs from 2000 to 2000 +
                    // duration.
                    int b = Math.max(ti.getMaxOffset(), beginTime);
                    g.setTrimRange(b, b + duration);
                    for (int i = 0; i < frameCount; i++) {
                        g.addFrame(step * i,
                                new File(path, String.format(Locale.getDefault(), "%s%05d.png",
                                        filePrefix, i)).getAbsolutePath());
                    }
                    g.setMediaDuration(duration);
                    // fromEnd outranks keyFrame: it keeps begin b, replaces the end with the
                    // negated theme version and sets priority 0. Otherwise the first range stays
                    // unless keyFrame is set.
                    if (fromEnd) {
                        g.setTrimRange(b, -ti.getVersion());
                        g.setPriority(0);
                    } else {
                        if (keyFrame >= 0) {
                            g.setPriority(keyFrame);
                            g.setTrimRange(b, -ti.getVersion());
                            if (endOffset >= 0) {
                                g.setDuration(endOffset);
                            }
                        }
                    }
                    return g;
                }
            }
        } else if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {
                MediaConfig mediaConfiguration = new MediaConfig();
                // Fills mediaConfiguration with the width and height used below. Only a positive
                // return value continues, and that value is also passed to the constructor and
                // compared with duration.
                int rc = EnhanceVideoEditor.getMediaInfo(path, mediaConfiguration, null);
                if (rc > 0) {
                    BlendVisualM blendVisualM;
                    if ("chroma".equalsIgnoreCase(getFilter())) {
                        blendVisualM = new BlendVisualM(path, rc, mediaConfiguration.getWidth(),
                                                        mediaConfiguration.getHeight(), 8);
                        blendVisualM.setChromaColor(chromaColor);
                    } else
                        blendVisualM = new BlendVisualM(path, rc, mediaConfiguration.getWidth(),
                                                        mediaConfiguration.getHeight());
                    if (trimEnd > trimStart) {
                        blendVisualM.setSourceRange(trimStart, trimEnd);
                    }
                    blendVisualM.setLoop(loop);
                    // The larger of the configured duration and rc is used, so 3000 and 5000 give
                    // 5000.
                    blendVisualM.setMediaDuration(Math.max(duration, rc));
                    // This holds only when duration is negative or the sum overflows. beginTime is
                    // then reset to 0 in the field itself, which also affects later calls.
                    if (beginTime > beginTime + duration) {
                        beginTime = 0;
                    }
                    // With fromEnd the end becomes the negated theme version. Otherwise the window
                    // is beginTime to beginTime + duration, so 1000 and 2000 give 1000 to 3000.
                    blendVisualM.setTrimRange(beginTime, fromEnd ? -ti.getVersion() : beginTime + duration);
                    return blendVisualM;
                }
            } else if ("image".equalsIgnoreCase(filterType)) {
                int i = 0;
                String fp = String.format(Locale.getDefault(), "%s%5d.png", filePrefix, i);
                File f = new File(path, fp);
                if (f.exists() && frameCount == 1) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                    if (opts.outWidth > 0 && opts.outHeight > 0) {
                        f = new File(path, String.format(Locale.getDefault(), "%s%5d.png", filePrefix, i));
                        BlendVisualM blendVisualM;
                        if ("chroma".equalsIgnoreCase(getFilter())) {
                            blendVisualM = new BlendVisualM(f.getAbsolutePath(), Math.max(duration, 1),
                                                            opts.outWidth, opts.outHeight, 8);
                            blendVisualM.setChromaColor(chromaColor);
                        } else {
                            blendVisualM = new BlendVisualM(f.getAbsolutePath(), Math.max(duration, 1),
                                                            opts.outWidth, opts.outHeight);
                        }
                        blendVisualM.setTrimRange(beginTime,
                                        fromEnd ? -ti.getVersion() : beginTime + duration);
                        return blendVisualM;
                    }
                }
            }
        } else if ("acv".equalsIgnoreCase(getFilter())) {
            // acv needs a positive duration. No file is probed here, so width and height go in as
            // 0.
            if (getDuration() > 0) {
                BlendVisualM blendVisualM = new BlendVisualM(path, getDuration(),
                                                             0, 0, 65536, null);
                blendVisualM.setTrimRange(beginTime, beginTime + getDuration());
                return blendVisualM;
            }
        } else if ("mask".equalsIgnoreCase(getFilter())) {
            // Unlike the screen and chroma cases, mask does not check filterType; maskPath goes to
            // the constructor along with the probed size.
            MediaConfig mediaConfiguration = new MediaConfig();
            int rc = EnhanceVideoEditor.getMediaInfo(path, mediaConfiguration, null);
            if (rc > 0) {
                BlendVisualM blendVisualM = new BlendVisualM(path, rc, mediaConfiguration.getWidth(),
                                                             mediaConfiguration.getHeight(), 4, maskPath);
                blendVisualM.setLoop(loop);
                blendVisualM.setMediaDuration(Math.max(duration, rc));
                if (trimEnd > trimStart) {
                    blendVisualM.setSourceRange(trimStart, trimEnd);
                }
                int end = fromEnd ? -ti.getVersion() : beginTime + duration;
                // Unless fromEnd is set, returns null instead of setting a range whose begin lies
                // past its end.
                if (fromEnd || beginTime <= end) {
                    blendVisualM.setTrimRange(beginTime, end);
                    return blendVisualM;
                }
            }
        }
        return null;
    }

    /**
     * The window is only applied to a converted object when end is greater than start.
     */
    public void setTrim(int start, int end) {
        trimStart = start;
        trimEnd = end;
    }

    public void setFromEnd(boolean fromEnd) {
        this.fromEnd = fromEnd;
    }

    /**
     * Preview conversion with the same case order as toMediaObject, except that frame files use
     * unpadded indexes. For example, index 7 gives "f7.png" rather than "f00007.png". No beginTime
     * reset is applied, and mask filters are not handled, so they return null.
     */
    public M toMediaObjectSimple(ThemeInfo ti) {
        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(filterType)) {
            String fp = String.format(Locale.getDefault(), "%s%d.png", filePrefix, 0);
            File f = new File(path, fp);
            if (f.exists() && frameCount > 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                if (opts.outWidth > 0 && opts.outHeight > 0) {
                    if (duration == 0) {
                        // As in the export path, the per-frame default of 100 is written back to
                        // duration.
                        duration = frameCount * 100;
                    }
                    long step = duration / frameCount;
                    SEO g = new SEO(opts.outWidth, opts.outHeight);
                    int b = Math.max(ti.getMaxOffset(), beginTime);
                    g.setTrimRange(b, b + duration);
                    for (int i = 0; i < frameCount; i++) {
                        g.addFrame(step * i,
                                new File(path, String.format(Locale.getDefault(), "%s%d.png", filePrefix, i))
                                        .getAbsolutePath());
                    }
                    g.setMediaDuration(duration);
                    if (fromEnd) {
                        g.setTrimRange(b, -ti.getVersion());
                        g.setPriority(0);
                    } else {
                        if (keyFrame >= 0) {
                            g.setPriority(keyFrame);
                            g.setTrimRange(b, -ti.getVersion());
                            if (endOffset >= 0) {
                                g.setDuration(endOffset);
                            }
                        }
                    }
                    return g;
                }
            }
        } else if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {
                MediaConfig mediaConfiguration = new MediaConfig();
                int rc = EnhanceVideoEditor.getMediaInfo(path, mediaConfiguration, null);
                if (rc > 0) {
                    BlendVisualM blendVisualM;
                    if ("chroma".equalsIgnoreCase(getFilter())) {
                        blendVisualM = new BlendVisualM(path, rc, mediaConfiguration.getWidth(),
                                                        mediaConfiguration.getHeight(), 8);
                        blendVisualM.setChromaColor(chromaColor);
                    } else
                        blendVisualM = new BlendVisualM(path, rc, mediaConfiguration.getWidth(),
                                                        mediaConfiguration.getHeight());
                    blendVisualM.setLoop(loop);
                    blendVisualM.setMediaDuration(Math.max(duration, rc));
                    if (trimEnd > trimStart) {
                        blendVisualM.setSourceRange(trimStart, trimEnd);
                    }
                    // With a positive duration the end is beginTime + duration even when fromEnd
                    // is set; fromEnd only matters when duration is 0 or less.
                    if (duration > 0)
                        blendVisualM.setTrimRange(beginTime, beginTime + duration);
                    else
                        blendVisualM.setTrimRange(beginTime, fromEnd ? -ti.getVersion() : beginTime + duration);
                    return blendVisualM;
                }
            } else if ("image".equalsIgnoreCase(filterType)) {
                int i = 0;
                String fp = String.format(Locale.getDefault(), "%s%d.png", filePrefix, i);
                File f = new File(path, fp);
                if (f.exists() && frameCount == 1) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                    if (opts.outWidth > 0 && opts.outHeight > 0) {
                        f = new File(path, String.format(Locale.getDefault(), "%s%d.png", filePrefix, i));
                        BlendVisualM blendVisualM;
                        if ("chroma".equalsIgnoreCase(getFilter())) {
                            blendVisualM = new BlendVisualM(f.getAbsolutePath(), Math.max(duration, 1),
                                                            opts.outWidth, opts.outHeight, 8);
                            blendVisualM.setChromaColor(chromaColor);
                        } else {
                            blendVisualM = new BlendVisualM(f.getAbsolutePath(), Math.max(duration, 1),
                                                            opts.outWidth, opts.outHeight);
                        }
                        if (duration > 0)
                            blendVisualM.setTrimRange(beginTime, beginTime + duration);
                        else
                            blendVisualM.setTrimRange(beginTime,
                                            fromEnd ? -ti.getVersion() : beginTime + duration);
                        return blendVisualM;
                    }
                }
            }
        } else if ("acv".equalsIgnoreCase(getFilter()) && getDuration() > 0) {
            BlendVisualM blendVisualM = new BlendVisualM(path, getDuration(),
                                                         0, 0, 65536, null);
            blendVisualM.setTrimRange(beginTime, beginTime + getDuration());
            return blendVisualM;
        }
        return null;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }
}
