/*
 * Holds everything about one clip and passes the values the renderer needs to a lazily made
 * engine-side counterpart. Construction probes the source: a file whose MIME type names video is
 * measured by the editor's probe, while other files and bitmaps are taken as still images lasting
 * three seconds by default. Most setters only store values; setTimelineRange, setExtraDrawListener
 * and setChildGroup also push to the ExtMediaObject, and refresh asks it to update its draw
 * receivers. The Parcel form carries most fields in one fixed order, and the copy constructor
 * reuses that form, then copies by hand the few fields the Parcel does not carry.
 */
package com.alvaza.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaConfig;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.internal.ExtMediaObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One picture or video clip of a composition: its source, its size, where it sits on the timeline,
 * how it is cut, placed and coloured, and how its sound is mixed. Times are in seconds.
 */
public class MediaObject extends com.alvaza.models.internal.base.AnimatableObject<MediaObject> implements Parcelable {
    /**
     * Null for media built from a bitmap or by the no-arg constructor; the bitmap form keeps its
     * source in bytes instead.
     */
    private String mediaPath;
    private String mime;
    private MediaType mediaType = MediaType.MEDIA_IMAGE_TYPE;
    private byte[] bytes;
    /** Tells media objects apart (renderers attached to a media are found by it). */
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger();
    /**
     * Each instance, copies included, takes the next value from the shared counter, so the first
     * media made gets 1. The id is not written to the Parcel, so a media read back from a Parcel
     * gets a fresh one.
     */
    private final int id = NEXT_ID.incrementAndGet();
    /**
     * width and height are the stored, unrotated size. originalAngle is the source rotation in
     * degrees, which getWidth and getHeight use to swap them.
     */
    private int width, height, originalAngle;
    private boolean hasAudio;
    private float intrinsicDuration;
    /**
     * trimStart and trimEnd cut the source, in source seconds. timelineFrom and timelineTo place
     * the clip in the composition; a timelineTo not above timelineFrom means no placement, and
     * getDuration then uses the cut length.
     */
    private float trimStart, trimEnd, timelineFrom, timelineTo;
    private float alpha = 1f;
    private int angle, showAngle;
    private boolean blendEnabled;
    private BlendParameters blendParameters;
    private VisualFilterConfig.BlurConfig blurConfig;
    private VisualFilterConfig.ChromaKey chromaKey;
    private Rect clipRect = new Rect();
    private RectF clipRectF = new RectF();
    private RectF showRectF = new RectF();
    private Doodle doodle;
    private List<VisualFilterConfig> filterList = new ArrayList<>();
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    private MaskObject maskObject;
    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    private float outputAspectRatio;
    private boolean backgroundVisible = true;
    private String hdrPath;
    private float hdr;
    private boolean audioMute;
    private int mixFactor = 100;
    private boolean independentMixFactor;
    private List<Music.MixFactorPoint> mixFactorPoints;
    private float speed = 1f;
    private boolean speedHoldPitch;
    private List<SpeedCurvePoint> speedCurvePoints;
    private boolean forceSWDecoder;
    private float audioFadeIn, audioFadeOut;
    private MusicFilterType musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    private float pitch = 1f;
    private MusicFilterType.MusicReverbOption[] echoParam, reverbParam;
    private float apulsatorDB;
    private int[] sampleEQ;
    private float[] gainEQ;
    private String ffmpegFilter;
    private boolean clearImageDefaultAnimation;
    private VisualFilterConfig.AntiShake shakeConfig;
    private ArrayList<EffectInfo> effectInfos = new ArrayList<>();
    private List<AnimationGroup> animGroupList = new ArrayList<>();
    /**
     * These engine-side links are neither written by writeToParcel nor read back. The bound lists
     * are filled by the engine through the Internal methods.
     */
    private transient ExtraDrawFrameListener extraDrawListener;
    private transient ExtMediaObject internalObj;
    private transient MGroup childGroup;
    private final transient List<ImageObject> bindedImageObjects = new ArrayList<>();
    private final transient List<AudioObject> bindedAudioObjects = new ArrayList<>();

    /** A media with no file behind it (the live camera). */
    protected MediaObject() {
        // Sets the full-frame region (0,0)-(1,1), as the path and bitmap constructors also do, so
        // a new media fills the preview.
        showRectF.set(0, 0, 1, 1);
    }

    public MediaObject(String mediaPath) throws InvalidArgumentException {
        this(null, mediaPath);
    }

    public MediaObject(Context context, String mediaPath) throws InvalidArgumentException {
        // Null and empty paths are rejected before any probing.
        if (TextUtils.isEmpty(mediaPath)) {
            throw new InvalidArgumentException("media path is empty");
        }
        this.mediaPath = mediaPath;
        this.mime = EditorUtils.getMimeType(mediaPath);
        // Only a MIME type containing "video" takes the probe path. Anything else, including an
        // unknown (null) type, is treated as a still picture.
        if (mime != null && mime.contains("video")) {
            mediaType = MediaType.MEDIA_VIDEO_TYPE;
            MediaConfig config = new MediaConfig();
            // The probe fills config and returns the length in milliseconds. A negative result is
            // clamped to 0 before conversion, so 4500 becomes 4.5 s and -1 becomes 0 s.
            int duration = EnhanceVideoEditor.probeMedia(mediaPath, config, null);
            width = config.getWidth();
            height = config.getHeight();
            originalAngle = config.getRotation();
            hasAudio = config.hasAudio();
            intrinsicDuration = Math.max(duration, 0) / 1000f;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes only the header, so the size is read without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaPath, options);
            width = options.outWidth;
            height = options.outHeight;
            intrinsicDuration = 3f;
        }
        // The cut starts out covering the whole source, and timelineTo 0 leaves the clip unplaced,
        // so getDuration falls back to the trimmed length.
        trimEnd = intrinsicDuration;
        timelineTo = 0f;
        showRectF.set(0, 0, 1, 1);
    }

    public MediaObject(Bitmap bitmap) throws InvalidArgumentException {
        // Null and recycled bitmaps are refused before compressing.
        if (bitmap == null || bitmap.isRecycled()) {
            throw new InvalidArgumentException("bitmap is invalid");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The picture is kept as lossless PNG bytes with no file path; the quality argument does
        // not change PNG output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bytes = out.toByteArray();
        mime = "image/png";
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        intrinsicDuration = 3f;
        trimEnd = intrinsicDuration;
        timelineTo = 0f;
        showRectF.set(0, 0, 1, 1);
    }

    public MediaObject(MediaObject other) {
        // Round-trips the source through a Parcel, so the copy gets the same values in new
        // rectangle and filter objects. The data position must be reset to 0 before reading back.
        Parcel p = Parcel.obtain();
        try {
            other.writeToParcel(p, 0);
            p.setDataPosition(0);
            readFrom(p);
        } finally {
            // Returns the Parcel to the pool even when writing or reading throws.
            p.recycle();
        }
        // The Parcel does not carry these fields, so they are copied by hand. The listener, chroma
        // key and blend parameters are shared, while the speed points, effects and animation
        // groups get new lists that hold the same elements.
        extraDrawListener = other.extraDrawListener;
        chromaKey = other.chromaKey;
        blendParameters = other.blendParameters;
        speedCurvePoints = other.speedCurvePoints == null ? null : new ArrayList<>(other.speedCurvePoints);
        effectInfos = new ArrayList<>(other.effectInfos);
        animGroupList = new ArrayList<>(other.animGroupList);
    }

    /**
     * Used by CREATOR; the instance gets a new id and makes its own internal object on first use.
     */
    protected MediaObject(Parcel in) {
        readFrom(in);
    }

    /**
     * Must read in exactly the order writeToParcel writes: adding, removing or reordering one
     * field on either side shifts every later value. Enums come back by ordinal, so reordering the
     * constants of MediaType, FlipType, AspectRatioFitMode or MusicFilterType changes the meaning
     * of stored parcels.
     */
    private void readFrom(Parcel in) {
        mediaPath = in.readString();
        mime = in.readString();
        mediaType = MediaType.values()[in.readInt()];
        // createByteArray returns null when null was written, so path-based media keep bytes null.
        bytes = in.createByteArray();
        width = in.readInt();
        height = in.readInt();
        originalAngle = in.readInt();
        hasAudio = in.readInt() == 1;
        intrinsicDuration = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        timelineFrom = in.readFloat();
        timelineTo = in.readFloat();
        alpha = in.readFloat();
        angle = in.readInt();
        showAngle = in.readInt();
        blendEnabled = in.readInt() == 1;
        clipRect = in.readParcelable(Rect.class.getClassLoader());
        clipRectF = in.readParcelable(RectF.class.getClassLoader());
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        filterList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
        blurConfig = in.readParcelable(VisualFilterConfig.BlurConfig.class.getClassLoader());
        flipType = FlipType.values()[in.readInt()];
        aspectRatioFitMode = AspectRatioFitMode.values()[in.readInt()];
        outputAspectRatio = in.readFloat();
        backgroundVisible = in.readInt() == 1;
        hdrPath = in.readString();
        hdr = in.readFloat();
        audioMute = in.readInt() == 1;
        mixFactor = in.readInt();
        independentMixFactor = in.readInt() == 1;
        speed = in.readFloat();
        speedHoldPitch = in.readInt() == 1;
        forceSWDecoder = in.readInt() == 1;
        audioFadeIn = in.readFloat();
        audioFadeOut = in.readFloat();
        musicFilterType = MusicFilterType.values()[in.readInt()];
        pitch = in.readFloat();
        clearImageDefaultAnimation = in.readInt() == 1;
        // musicNsLevel, fogPath and fog are declared further down, but in the stream they sit
        // between clearImageDefaultAnimation and maskObject.
        musicNsLevel = in.readInt();
        fogPath = in.readString();
        fog = in.readFloat();
        maskObject = in.readParcelable(MaskObject.class.getClassLoader());
        doodle = in.readParcelable(Doodle.class.getClassLoader());
        // The base class's animation state comes last, matching writeAnimations.
        readAnimations(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeString(mime);
        // Enums are stored by ordinal and booleans as 1 or 0.
        dest.writeInt(mediaType.ordinal());
        dest.writeByteArray(bytes);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(originalAngle);
        dest.writeInt(hasAudio ? 1 : 0);
        dest.writeFloat(intrinsicDuration);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeFloat(timelineFrom);
        dest.writeFloat(timelineTo);
        dest.writeFloat(alpha);
        dest.writeInt(angle);
        dest.writeInt(showAngle);
        dest.writeInt(blendEnabled ? 1 : 0);
        dest.writeParcelable(clipRect, flags);
        dest.writeParcelable(clipRectF, flags);
        dest.writeParcelable(showRectF, flags);
        dest.writeTypedList(filterList);
        dest.writeParcelable(blurConfig, flags);
        dest.writeInt(flipType.ordinal());
        dest.writeInt(aspectRatioFitMode.ordinal());
        dest.writeFloat(outputAspectRatio);
        dest.writeInt(backgroundVisible ? 1 : 0);
        dest.writeString(hdrPath);
        dest.writeFloat(hdr);
        dest.writeInt(audioMute ? 1 : 0);
        dest.writeInt(mixFactor);
        dest.writeInt(independentMixFactor ? 1 : 0);
        dest.writeFloat(speed);
        dest.writeInt(speedHoldPitch ? 1 : 0);
        dest.writeInt(forceSWDecoder ? 1 : 0);
        dest.writeFloat(audioFadeIn);
        dest.writeFloat(audioFadeOut);
        dest.writeInt(musicFilterType.ordinal());
        dest.writeFloat(pitch);
        dest.writeInt(clearImageDefaultAnimation ? 1 : 0);
        dest.writeInt(musicNsLevel);
        dest.writeString(fogPath);
        dest.writeFloat(fog);
        dest.writeParcelable(maskObject, flags);
        dest.writeParcelable(doodle, flags);
        writeAnimations(dest);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    /**
     * The copy gets a new id and shares whatever the copy constructor shares.
     */
    public MediaObject copy() {
        return new MediaObject(this);
    }

    /** A copy whose source is the given file, as saved with a draft. */
    public MediaObject moveToDraft(String path) {
        // Only the path changes; bytes, if any, are kept as copied.
        MediaObject copy = copy();
        copy.mediaPath = path;
        return copy;
    }

    public ExtMediaObject getInternalObj() {
        // Made on first use and then kept. A copy or a media read from a Parcel starts without
        // one.
        if (internalObj == null) {
            internalObj = new ExtMediaObject(this);
        }
        return internalObj;
    }

    public void refresh() {
        getInternalObj().updateDrawReceivers();
    }

    /**
     * The refresh type is not looked at: every kind does the same full refresh.
     */
    public void refresh(MediaRefreshType type) {
        refresh();
    }

    // ---- source

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMime() {
        return mime;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public boolean isMotionImage() {
        // Matched by substring, so any gif or webp type counts, whether or not the file is
        // animated.
        return mime != null && (mime.contains("gif") || mime.contains("webp"));
    }

    public int getWidth() {
        // Swaps the stored size for rotations of 90 or 270: a 1920x1080 video with originalAngle
        // 90 reports width 1080 and height 1920.
        return originalAngle % 180 == 0 ? width : height;
    }

    public int getHeight() {
        return originalAngle % 180 == 0 ? height : width;
    }

    public int getWidthInternal() {
        return width;
    }

    public int getHeightInternal() {
        return height;
    }

    public int getOriginalAngle() {
        return originalAngle;
    }

    public int getAngleInternal() {
        // Adds the user rotation to the source rotation, modulo 360: 90 plus 270 gives 0, and 90
        // plus 90 gives 180.
        return (originalAngle + angle) % 360;
    }

    public boolean checkIsLandRotate() {
        // True when the combined angle is not a multiple of 180, such as 90 or 270.
        return getAngleInternal() % 180 != 0;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public void setIntrinsicDuration(float duration) {
        intrinsicDuration = duration;
        // Fills the cut end only when none has been set (0 or less), so an existing trim survives
        // a later duration update.
        if (trimEnd <= 0) {
            trimEnd = duration;
        }
    }

    // ---- time

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public void setTimeRange(float start, float end) {
        // Negative starts are clamped to 0; the end is stored as given.
        trimStart = Math.max(0, start);
        trimEnd = end;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public MediaObject setTimelineRange(float from, float to) {
        timelineFrom = from;
        timelineTo = to;
        // Also passes the range to the internal object, creating that object if needed.
        getInternalObj().setTimeRange(from, to);
        return this;
    }

    /** Length on the timeline, or the cut length at the current speed when no range is set. */
    public float getDuration() {
        // A placed clip reports its timeline span whatever its speed, so 10 to 14 gives 4.
        // Otherwise the cut length is divided by speed, so a trim of 2 to 8 at speed 2 gives 3.
        if (timelineTo > timelineFrom) {
            return timelineTo - timelineFrom;
        }
        return getDurationNoneSpeed() / speed;
    }

    public float getDurationNoneSpeed() {
        // An empty or inverted cut, where the end is not after the start, falls back to the whole
        // source length.
        return trimEnd > trimStart ? trimEnd - trimStart : intrinsicDuration;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        // Zero, negative and NaN speeds fall back to 1, which keeps the division in getDuration
        // off zero for values set here.
        this.speed = speed > 0 ? speed : 1f;
    }

    public void setSpeed(float speed, boolean holdPitch) {
        setSpeed(speed);
        speedHoldPitch = holdPitch;
    }

    public void setSpeed(List<SpeedCurvePoint> points) {
        // Only stores the curve; the constant speed is left unchanged.
        setSpeedCurvePoints(points);
    }

    public boolean getSpeedHoldPitch() {
        return speedHoldPitch;
    }

    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        return speedCurvePoints;
    }

    public void setSpeedCurvePoints(List<SpeedCurvePoint> points) {
        speedCurvePoints = points;
    }

    // ---- picture

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getShowAngle() {
        return showAngle;
    }

    public void setShowAngle(int showAngle) {
        this.showAngle = showAngle;
    }

    public boolean isBlendEnabled() {
        return blendEnabled;
    }

    public void setBlendEnabled(boolean enabled) {
        blendEnabled = enabled;
    }

    public BlendParameters getBlendParameters() {
        return blendParameters;
    }

    public void setBlendParameters(BlendParameters parameters) {
        blendParameters = parameters;
    }

    public VisualFilterConfig.BlurConfig getBlurConfig() {
        return blurConfig;
    }

    public void setBlurConfig(VisualFilterConfig.BlurConfig config) {
        blurConfig = config;
    }

    public VisualFilterConfig.ChromaKey getChromaKey() {
        return chromaKey;
    }

    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        this.chromaKey = chromaKey;
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rect rect) {
        // Setters copy the given rectangle and turn null into an empty one. Getters return the
        // stored object itself, so changing a returned rectangle changes this media directly.
        clipRect = rect == null ? new Rect() : new Rect(rect);
    }

    public RectF getClipRectF() {
        return clipRectF;
    }

    public void setClipRectF(RectF rect) {
        clipRectF = rect == null ? new RectF() : new RectF(rect);
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rect) {
        showRectF = rect == null ? new RectF() : new RectF(rect);
    }

    public Doodle getDoodle() {
        return doodle;
    }

    public void setDoodle(Doodle doodle) {
        this.doodle = doodle;
    }

    public List<VisualFilterConfig> getFilterList() {
        return filterList;
    }

    public void changeFilterList(List<VisualFilterConfig> list) {
        // The new list holds the same filter objects; null becomes an empty list.
        filterList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        // null falls back to no flip, and setAspectRatioFitMode and setMusicFilterType fall back
        // to their defaults in the same way.
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
    }

    public MaskObject getMaskObject() {
        return maskObject;
    }

    public void setMaskObject(MaskObject maskObject) {
        this.maskObject = maskObject;
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public void setAspectRatioFitMode(AspectRatioFitMode mode) {
        aspectRatioFitMode = mode == null ? AspectRatioFitMode.KEEP_ASPECTRATIO : mode;
    }

    public float getOutputAspectRatio() {
        return outputAspectRatio;
    }

    public boolean isBackgroundVisiable() {
        return backgroundVisible;
    }

    private String fogPath;
    private float fog;

    public void setFog(String path, float strength) {
        // A strength of 0 or less clears the path, and a null path zeroes the strength, so
        // setFog(p, 0) and setFog(null, 0.5) both leave no fog.
        fogPath = strength > 0 ? path : null;
        fog = fogPath != null ? strength : 0;
    }

    public String getFogPath() {
        return fogPath;
    }

    public float getFog() {
        return fog;
    }

    public void setHDR(String path, float value) {
        // Stored as given, with no link enforced between path and value, unlike setFog.
        hdrPath = path;
        hdr = value;
    }

    public String getHDRPath() {
        return hdrPath;
    }

    public float getHDR() {
        return hdr;
    }

    public void setClearImageDefaultAnimation(boolean clear) {
        clearImageDefaultAnimation = clear;
    }

    public boolean isClearImageDefaultAnimation() {
        return clearImageDefaultAnimation;
    }

    public void setShakeConfig(VisualFilterConfig.AntiShake config) {
        shakeConfig = config;
    }

    public ArrayList<EffectInfo> getEffectInfos() {
        return effectInfos;
    }

    private transient BeautyValue beautyValue;
    /**
     * These beauty fields are not written to the Parcel, so a copy starts with no value and an
     * empty list.
     */
    private transient ArrayList<BeautyValue> beautyValueList = new ArrayList<>();
    private int musicNsLevel;

    public BeautyValue getBeautyValue() {
        return beautyValue;
    }

    public void setBeautyValue(BeautyValue value) {
        beautyValue = value;
    }

    /** Per-face beauty values; never null. */
    public ArrayList<BeautyValue> getBeautyValueList() {
        return beautyValueList;
    }

    public void setBeautyValueList(List<BeautyValue> list) {
        // Keeps a new list of the given elements, so later changes to the caller's list are not
        // seen here.
        beautyValueList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Noise suppression level of the media's sound, 0 for none. */
    public int getMusicNsLevel() {
        return musicNsLevel;
    }

    public void setMusicNsLevel(int level) {
        musicNsLevel = level;
    }

    public void setEffectInfos(ArrayList<EffectInfo> effectInfos) {
        // Keeps the given list itself rather than a copy; null becomes an empty list.
        this.effectInfos = effectInfos == null ? new ArrayList<>() : effectInfos;
    }

    /**
     * Sets the in (type 1) or out (type 2) animation; animId 0 removes it. Returns null for another
     * type or a negative duration.
     */
    public MediaObject setAnimation_2(int type, int animId, float duration) {
        // Only type 1 or 2 with a duration of 0 or more is accepted. An animId of 0 or below
        // passes null to setAnimation, which removes the animation.
        if ((type != 1 && type != 2) || duration < 0) {
            return null;
        }
        return setAnimation(type, animId > 0 ? new com.alvaza.models.internal.SimpleAnimation(animId, duration) : null);
    }

    public List<AnimationGroup> getAnimGroupList() {
        return animGroupList;
    }

    /** Replaces the keyframe animations with one group of the given ones; none when empty. */
    public MediaObject setAnimationList_2(List<AnimationObject> list) {
        // The old groups are dropped even when list is null or empty.
        animGroupList.clear();
        if (list != null && !list.isEmpty()) {
            // All the given animations go into a single group.
            animGroupList.add(new AnimationGroup(list));
        }
        return this;
    }

    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        // Stored here for getters and copies, and also handed to the internal object.
        extraDrawListener = listener;
        getInternalObj().setDrawFrameListener(listener);
    }

    public ExtraDrawFrameListener getExtraDrawFrameListener() {
        return extraDrawListener;
    }

    // ---- sound

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean mute) {
        audioMute = mute;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int factor) {
        mixFactor = factor;
    }

    public boolean isIndependentMixFactor() {
        return independentMixFactor;
    }

    public void setIndependentMixFactor(boolean independent) {
        independentMixFactor = independent;
    }

    public List<Music.MixFactorPoint> getMixFactorPoints() {
        return mixFactorPoints;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public float getAudioFadeIn() {
        return audioFadeIn;
    }

    public float getAudioFadeOut() {
        return audioFadeOut;
    }

    public void setAudioFadeIn(float seconds) {
        audioFadeIn = seconds;
    }

    public void setAudioFadeOut(float seconds) {
        audioFadeOut = seconds;
    }

    public MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public void setMusicFilterType(MusicFilterType type) {
        musicFilterType = type == null ? MusicFilterType.MUSIC_FILTER_NORMAL : type;
    }

    public void setMusicFilterType(MusicFilterType type, float pitch) {
        setMusicFilterType(type);
        this.pitch = pitch;
    }

    public float getPitch() {
        return pitch;
    }

    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return echoParam;
    }

    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return reverbParam;
    }

    public float getApulsatorDB() {
        return apulsatorDB;
    }

    public int[] getSampleEQ() {
        return sampleEQ;
    }

    public float[] getGainEQ() {
        return gainEQ;
    }

    public String getFFmpegFilter() {
        return ffmpegFilter;
    }

    // ---- engine objects bound to this media

    public ImageObject getBindedImageObject() {
        // Only the first bound image object is returned, or null when none is bound.
        return bindedImageObjects.isEmpty() ? null : bindedImageObjects.get(0);
    }

    public Collection<ImageObject> getBindedImageObjectList() {
        return bindedImageObjects;
    }

    public void bindImageObjectInternal(ImageObject imageObject, float aspectRatio) {
        // Binding replaces any earlier image object, so the list holds at most one, and a null
        // object just clears it. The aspect ratio becomes outputAspectRatio, which
        // getOutputAspectRatio reports and the Parcel stores.
        bindedImageObjects.clear();
        if (imageObject != null) {
            bindedImageObjects.add(imageObject);
        }
        outputAspectRatio = aspectRatio;
    }

    public void cleanBindedImageObjectInternal() {
        // Clears the audio bindings too, not only the image binding.
        bindedImageObjects.clear();
        bindedAudioObjects.clear();
    }

    public void addBindedAudioObjectInternal(AudioObject audioObject) {
        // Unlike the image binding, audio objects accumulate until cleanBindedImageObjectInternal
        // clears them.
        bindedAudioObjects.add(audioObject);
    }

    public void setChildGroup(MGroup group) {
        childGroup = group;
        // Also passes the group to the internal object, creating that object if needed.
        getInternalObj().setChildGroup(group);
    }

    public int getId() {
        return id;
    }
}
