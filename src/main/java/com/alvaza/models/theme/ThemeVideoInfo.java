/*
 * Describes one theme video and builds its editor object by loading the source path, then applying
 * its time window and an optional half-frame crop.
 */
package com.alvaza.models.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.utils.Log;

class ThemeVideoInfo {

    private String source, music;
    private int beginTime, duration, cropSide;
    private boolean mute, hidden;

    public boolean isHidden() {
        return hidden;
    }

    /**
     * The loaded media is cast to ImageObject, so a non-null object of another type throws
     * ClassCastException. A null load is logged and null is returned.
     */
    public M toMedia() {
        ImageObject imageM = (ImageObject) EnhanceVideoEditor.loadMedia(source);
        if (imageM != null) {
            imageM.setEnabled(true);
            imageM.setMode(2);
            // Only muted videos get a trim range; every loaded one gets the source range beginTime
            // to beginTime + duration.
            if (mute) {
                imageM.setTrimRange(beginTime, beginTime + duration);
            }
            imageM.setSourceRange(beginTime, beginTime + duration);
            // 1: left half only, 2: right half only
            if (cropSide == 1) {
                // For a 1920-wide frame this keeps 0 to 960, and the right-side crop keeps 960 to
                // 1920. Any other cropSide leaves the frame whole.
                Rect src = new Rect(0, 0, imageM.getWidth() / 2, imageM.getHeight());
                imageM.setClipRect(src, src);
            } else if (cropSide == 2) {
                Rect src = new Rect(imageM.getWidth() / 2, 0, imageM.getWidth(), imageM.getHeight());
                imageM.setClipRect(src, src);
            }
        } else {
            Log.w("AlvaZa", "Media path" + source + " create object failed.");
        }
        return imageM;
    }

    public void setCropSide(int cropSide) {
        this.cropSide = cropSide;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public String toString() {
        return "ThemeVideoInfo [src=" + source + ", begintime=" + beginTime + ", duration=" + duration + ", music=" + music + "]";
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isMute() {
        return mute;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSource(String src) {
        source = src;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
