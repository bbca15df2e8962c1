package com.alvaza.recorder;

import com.alvaza.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera preview plays along: its background music, and the focus state last read from
 * the camera.
 */
public class PreviewSettings {
    private RecorderPreviewUtil previewUtil;
    private final List<Music> musics = new ArrayList<>();
    private Object autoFocusState;

    public void setPreviewUtil(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
    }

    /** Focus is locked while the camera reports no automatic focus. */
    public boolean isFocusLocked() {
        return Boolean.FALSE.equals(autoFocusState);
    }

    public void clear() {
        musics.clear();
        autoFocusState = null;
    }

    public boolean addMusic(Music music) {
        return music != null && !musics.contains(music) && musics.add(music);
    }

    /** Replaces the music with this one; null removes it. */
    public boolean setMusic(Music music) {
        musics.clear();
        return music == null || musics.add(music);
    }

    public boolean removeMusic(Music music) {
        return musics.remove(music);
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void setAutoFocus(Object state) {
        autoFocusState = state;
    }
}
