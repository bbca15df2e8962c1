/*
 * Holds one replaceable slot of a template: its media type, slot position and group, locking
 * state, foreground and background image objects, transition, cover and optional caption timing
 * data. copy() builds a duplicate that calls copy() on the media, background, transition and
 * WordInfoExt but shares the WordTemplateInfo reference. toRReplaceMedia() carries the same core
 * fields into an RReplaceMedia but leaves out both kinds of caption data. getSeek and getText read
 * the WordInfoExt first and fall back to the WordTemplateInfo. setMediaObject overwrites name with
 * the media path, so a custom name must be set after it to survive.
 */
package com.lannovo.uisdk.bean.template;

import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.RReplaceMedia;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.model.WordTemplateInfo;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Transition;

/**
 * 替换的素材信息
 */
public class ReplaceMedia {
    private static final String TAG = "ReplaceMedia";

    /**
     * 唯一标识
     */
    private String identifier;
    /**
     * Fixed at construction by either constructor; isSame compares it and copy passes it on
     * unchanged.
     */
    private final ReplaceType mediaType;
    private String name;

    /**
     * 时长
     */
    private int duration;

    /**
     * 为了同位置的分组
     */
    private int group;
    /**
     * A new slot starts with LockingNone and locking false until the setters change them.
     */
    private LockingType lockingType = LockingType.LockingNone;
    private boolean locking = false;

    private PEImageObject backgroundMedia;
    private PEImageObject mediaObject;

    /**
     * Starts at Integer.MIN_VALUE until setBackgroundColor is called; copy and toRReplaceMedia
     * pass the value on as is.
     */
    private int backgroundColor = Integer.MIN_VALUE;
    private Transition transitionInfo;

    private String mCover;
    private WordInfoExt mWordInfoExt;
    private WordTemplateInfo mWordInfoTemplate;

    /**
     * 位置(第几个)
     */
    private int position = 0;

    public ReplaceMedia(ReplaceType mediaType) {
        this.mediaType = mediaType;
    }

    public ReplaceMedia(String identifier, ReplaceType mediaType) {
        this.identifier = identifier;
        this.mediaType = mediaType;
    }

    /**
     * Scalar fields and the cover string are assigned directly, while each non-null media,
     * background, transition and WordInfoExt is given to the copy through its own copy() call;
     * null members stay null in the copy.
     */
    public ReplaceMedia copy() {
        ReplaceMedia copy = new ReplaceMedia(identifier, mediaType);
        copy.setDuration(duration);
        copy.setGroup(group);
        copy.setLockingType(lockingType);
        copy.setName(name);
        copy.setLocking(locking);
        copy.setPosition(position);

        if (mediaObject != null)
            copy.setMediaObject(mediaObject.copy());

        if (backgroundMedia != null)
            copy.setBackgroundMedia(backgroundMedia.copy());
        copy.setBackgroundColor(backgroundColor);
        if (transitionInfo != null)
            copy.setTransitionInfo(transitionInfo.copy());

        copy.setCover(mCover);

        if (mWordInfoExt != null)
            copy.setWordInfoExt(mWordInfoExt.copy());

        // This value is assigned by reference rather than through copy(), so the original and the
        // copy share one WordTemplateInfo.
        if (mWordInfoTemplate != null)
            copy.setWordInfoTemplate(mWordInfoTemplate);
        return copy;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public PEImageObject getBackgroundMedia() {
        return backgroundMedia;
    }

    public String getCover() {
        return mCover;
    }

    public int getDuration() {
        return duration;
    }

    public int getGroup() {
        return group;
    }

    public String getIdentifier() {
        return identifier;
    }

    public LockingType getLockingType() {
        return lockingType;
    }

    public PEImageObject getMediaObject() {
        return mediaObject;
    }

    public ReplaceType getMediaType() {
        return mediaType;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the midpoint of the caption's start and end, using integer division: start 1000 and
     * end 3000 give 2000, start 1000 and end 1001 give 1000. WordInfoExt wins when both are set,
     * and -1 means no caption data.
     */
    public int getSeek() {
        if (mWordInfoExt != null)
            return (mWordInfoExt.getStart() + mWordInfoExt.getEnd()) / 2;

        if (mWordInfoTemplate != null)
            return (mWordInfoTemplate.getStart() + mWordInfoTemplate.getEnd()) / 2;
        return -1;
    }

    /**
     * Uses the same priority as getSeek and returns null when neither caption object is set.
     */
    public String getText() {
        if (mWordInfoExt != null)
            return mWordInfoExt.getCaption().getText();

        if (mWordInfoTemplate != null)
            return mWordInfoTemplate.getCaption().getText();
        return null;
    }

    public Transition getTransitionInfo() {
        return transitionInfo;
    }

    public boolean isLocking() {
        return locking;
    }

    /**
     * Two slots match only by media type, position and group; identifier, name, duration and media
     * are ignored, and a null argument gives false.
     */
    public boolean isSame(ReplaceMedia replaceInfo) {
        if (replaceInfo == null)
            return false;

        return replaceInfo.getMediaType() == mediaType
                && replaceInfo.getPosition() == position
                && group == replaceInfo.getGroup();
    }

    public boolean isWordExt() {
        return mWordInfoExt != null;
    }

    public boolean isWordTemplate() {
        return mWordInfoTemplate != null;
    }

    public void setBackgroundColor(int mediaBoxColor) {
        backgroundColor = mediaBoxColor;
    }

    public void setBackgroundMedia(PEImageObject background) {
        backgroundMedia = background;
    }

    public void setCover(String mCover) {
        this.mCover = mCover;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    public void setLockingType(LockingType lockingType) {
        this.lockingType = lockingType;
    }

    /**
     * A non-null media object replaces name with its media path; passing null clears the media but
     * keeps the previous name.
     */
    public void setMediaObject(PEImageObject mediaObject) {
        this.mediaObject = mediaObject;
        if (mediaObject != null) {
            name = mediaObject.getMediaPath();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTransitionInfo(Transition transitionInfo) {
        this.transitionInfo = transitionInfo;
    }

    public void setWordInfoExt(WordInfoExt wordInfoExt) {
        this.mWordInfoExt = wordInfoExt;
    }

    public void setWordInfoTemplate(WordTemplateInfo wordInfoTemplate) {
        this.mWordInfoTemplate = wordInfoTemplate;
    }

    /**
     * Fills the same core fields as copy, calling copy() on the media, background and transition,
     * and passes the cover string on; the caption data has no counterpart here.
     */
    public RReplaceMedia toRReplaceMedia() {
        RReplaceMedia info = new RReplaceMedia(identifier, mediaType);
        info.setDuration(duration);
        info.setGroup(group);
        info.setLockingType(lockingType);
        info.setName(name);
        info.setLocking(locking);
        info.setPosition(position);

        if (mediaObject != null)
            info.setMediaObject(mediaObject.copy());

        if (backgroundMedia != null)
            info.setBackgroundMedia(backgroundMedia.copy());
        info.setBackgroundColor(backgroundColor);
        if (transitionInfo != null)
            info.setTransitionInfo(transitionInfo.copy());
        info.setCover(mCover);
        return info;
    }
}
