/*
 * Keeps the state of one replaceable slot: identifier and mediaType are final and set by the
 * constructor, and every other field changes only through its setter, so the album and template
 * code can fill the slot step by step.
 */
package com.lannovo.bean.template;

import com.alvaza.models.PEImageObject;
import com.alvaza.models.Transition;

/**
 * A replaceable slot of a template as the album fills it (ReplaceMedia.toRReplaceMedia): its role,
 * lock, group (slots of one positive group take the same media), the template's cover for it, and
 * the media put in it.
 */
public class RReplaceMedia {
    private final String identifier;
    private final ReplaceType mediaType;
    private String name;
    private int duration;
    /**
     * Defaults to 0, which is not a positive group, so a slot shares media with no other slot
     * until a group is set.
     */
    private int group;
    /**
     * A new slot accepts any media until a lock type is set; the locking flag below is a separate
     * field, and neither setter changes the other.
     */
    private LockingType lockingType = LockingType.LockingNone;
    private boolean locking;
    private int position;
    /**
     * Both are null until set; mediaObject holds what was put in the slot, and backgroundMedia is
     * kept apart from it.
     */
    private PEImageObject mediaObject;
    private PEImageObject backgroundMedia;
    /**
     * Starts at Integer.MIN_VALUE rather than 0, so an unset colour stays distinct from 0, which
     * as an ARGB int is fully transparent black.
     */
    private int backgroundColor = Integer.MIN_VALUE;
    private String cover;

    public RReplaceMedia(String identifier, ReplaceType mediaType) {
        this.identifier = identifier;
        this.mediaType = mediaType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public ReplaceType getMediaType() {
        return mediaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public LockingType getLockingType() {
        return lockingType;
    }

    public void setLockingType(LockingType lockingType) {
        this.lockingType = lockingType;
    }

    public boolean isLocking() {
        return locking;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public PEImageObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(PEImageObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public PEImageObject getBackgroundMedia() {
        return backgroundMedia;
    }

    public void setBackgroundMedia(PEImageObject backgroundMedia) {
        this.backgroundMedia = backgroundMedia;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Null until setTransitionInfo is called.
     */
    private Transition transitionInfo;

    /** The transition into this slot's media, when the template has one. */
    public Transition getTransitionInfo() {
        return transitionInfo;
    }

    public void setTransitionInfo(Transition transitionInfo) {
        this.transitionInfo = transitionInfo;
    }
}
