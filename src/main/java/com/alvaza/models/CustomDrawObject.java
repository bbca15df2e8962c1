package com.alvaza.models;

import android.graphics.Rect;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.ClipLayoutHelper;
import com.alvaza.utils.internal.playback.VideoPlaybackManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing of the app's own on a video, from timelineFrom to timelineTo (seconds): draw is handed
 * the canvas and the progress (0..1) through that span. Media added to it play over the same span
 * beneath the drawing, their sound with the video's own.
 */
public abstract class CustomDrawObject {
    private float timelineFrom;
    private float timelineTo;
    private final List<MediaObject> mediaList = new ArrayList<>();
    private final List<VisualM> groups = new ArrayList<>();
    private final List<AudioObject> originalAudios = new ArrayList<>();
    private CanvasObject canvasObject;

    public CustomDrawObject(float timelineFrom, float timelineTo) {
        setTimelineRange(timelineFrom, timelineTo);
    }

    /** A copy for a cloned video; null leaves the object out of the clone. */
    public abstract CustomDrawObject copy();

    public abstract void draw(CanvasObject canvas, float progress);

    public void setTimelineRange(float from, float to) {
        timelineFrom = from;
        timelineTo = to;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    public float getDuration() {
        return timelineTo - timelineFrom;
    }

    public void addMedia(MediaObject media) {
        if (media != null) {
            mediaList.add(media);
        }
    }

    /** Lays the media out on a preview of this size, over the object's span. */
    public void fixMediaList(BaseVirtual.Size size) {
        groups.clear();
        originalAudios.clear();
        Rect rect = new Rect(0, 0, size.width, size.height);
        int from = MiscUtils.s2ms(timelineFrom), to = MiscUtils.s2ms(timelineTo);
        int zOrder = 0;
        for (MediaObject media : mediaList) {
            ImageObject image = ClipLayoutHelper.createImageObject(false, media, rect, rect, zOrder++, false);
            image.setTimeline(from, to);
            groups.add(image);
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && media.isHasAudio() && !media.isAudioMute()) {
                AudioObject audio = new AudioObject(media.getMediaPath(), MiscUtils.s2ms(media.getIntrinsicDuration()));
                audio.setTimelineRange(from, to);
                originalAudios.add(audio);
            }
        }
    }

    public List<VisualM> getMGroupList() {
        return groups;
    }

    public List<AudioObject> getOriginalAudios() {
        return originalAudios;
    }

    public CanvasObject getCanvasObject() {
        return canvasObject;
    }

    public void bindCanvasObjectInternal(CanvasObject canvas, VideoPlaybackManager manager) {
        canvasObject = canvas;
    }
}
