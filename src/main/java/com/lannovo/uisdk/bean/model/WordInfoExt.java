/*
 * Keeps a text element's state: the engine's caption object plus the plain values around it. The
 * constructor draws a new id from ViewFinder.generateId, but copy overwrites it with the
 * original's id, so a copy stands for the same element. copy also duplicates the caption and the
 * flower, so editing the copy leaves the original unchanged. Duration and angle are worked out
 * from the stored span and the caption.
 */
package com.lannovo.uisdk.bean.model;

import com.alvaza.models.caption.CaptionExtObject;
import com.lannovo.uisdk.bean.model.flower.Flower;
import com.lannovo.uisdk.util.ViewFinder;

/**
 * A text element on the image: its caption object (items, rect, rotation), its bubble style and
 * flower, its time span in milliseconds, the template identifiers it came from and its stacking
 * time.
 */
public class WordInfoExt {
    private int id;
    /**
     * Starts as an empty CaptionExtObject; only copy puts another one in its place.
     */
    private CaptionExtObject caption = new CaptionExtObject();
    private int start;
    private int end;
    private Flower flower;
    private String category;
    private String resourceId;
    private String bubblePath;
    /**
     * Defaults to 1.
     */
    private float recoverScale = 1f;
    private String identifier;
    private String identifierScene;
    private int groupId;
    private long zOrderOnTopTime;

    public WordInfoExt() {
        id = ViewFinder.generateId();
    }

    public int getId() {
        return id;
    }

    public CaptionExtObject getCaption() {
        return caption;
    }

    public void setTimeline(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** How long the caption shows (end - start). */
    public int getDuration() {
        // For example, start 1000 and end 3500 give 2500. If end comes before start the result is
        // negative.
        return end - start;
    }

    /** The rotation of the caption, in degrees. */
    public int getAngle() {
        // The cast truncates toward zero, so 45.8 gives 45 and -10.6 gives -10.
        return (int) caption.getRotateCaption();
    }

    public Flower getFlower() {
        return flower;
    }

    public void setFlower(Flower flower) {
        this.flower = flower;
    }

    /** The bubble style: its network category and resource and its local folder. */
    public void setBubble(String category, String resourceId, String bubblePath) {
        this.category = category;
        this.resourceId = resourceId;
        this.bubblePath = bubblePath;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getBubblePath() {
        return bubblePath;
    }

    public float getRecoverScale() {
        return recoverScale;
    }

    public void setRecoverScale(float recoverScale) {
        this.recoverScale = recoverScale;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifierScene() {
        return identifierScene;
    }

    public void setIdentifierScene(String identifierScene) {
        this.identifierScene = identifierScene;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public long getZOrderOnTopTime() {
        return zOrderOnTopTime;
    }

    public void setLatestZOrderOnTopTime(long time) {
        this.zOrderOnTopTime = time;
    }

    /** The caption upright again, at its original size. */
    public void onReset() {
        // Only rotation and scale change; the caption's items, rect, time span and bubble stay as
        // they are.
        caption.setRotateCaption(0);
        caption.setScale(1f);
    }

    public WordInfoExt copy() {
        // The new instance draws its own id, which the next line replaces with this element's id.
        WordInfoExt copy = new WordInfoExt();
        copy.id = id;
        // The caption is duplicated rather than shared, so editing the copy's items or rect does
        // not touch this one.
        copy.caption = caption.copy();
        copy.start = start;
        copy.end = end;
        // A null flower stays null; otherwise the copy gets its own Flower.
        copy.flower = flower == null ? null : flower.copy();
        copy.category = category;
        copy.resourceId = resourceId;
        copy.bubblePath = bubblePath;
        copy.recoverScale = recoverScale;
        copy.identifier = identifier;
        copy.identifierScene = identifierScene;
        copy.groupId = groupId;
        copy.zOrderOnTopTime = zOrderOnTopTime;
        return copy;
    }
}
