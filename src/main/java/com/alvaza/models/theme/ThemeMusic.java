/*
 * Holds a theme's background-music file, begin time and duration, and turns them into an
 * AudioObject. The object covers the file's probed length, is trimmed according to the duration
 * setting, and is played at a fixed volume.
 */
package com.alvaza.models.theme;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;

class ThemeMusic {
    private String path;
    private int beginTime;
    private int duration;

    @Override
    public String toString() {
        return "ThemeMusicInfo [path=" + path + ", begintime=" + beginTime
                + ", duration=" + duration + "]";

    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public M toMedia(ThemeInfo themeInfo) {
        com.alvaza.internal.editor.modal.MediaConfig mediaConfig = new com.alvaza.internal.editor.modal.MediaConfig();
        int time = EnhanceVideoEditor.getMediaDuration(path, mediaConfig, null);
        // The track is dropped (null) when probing reports no positive length.
        if (time <= 0) {
            return null;
        }
        AudioObject audio = new AudioObject(path, time);
        audio.setSourceRange(0, time);
        // A duration of -1 trims from beginTime over the whole clip: begin 1000 with a 30000 clip
        // gives 1000..31000.
        if (duration == -1) {
            audio.setTrim(beginTime, beginTime + time);
        } else {
            // A positive duration ends the trim at beginTime + duration; zero or any other
            // negative value passes 0 as the end.
            audio.setTrim(beginTime, duration > 0 ? beginTime + duration : 0);
        }

        // Volume is always set to 50, whatever the theme says.
        audio.setVolume(50);
        return audio;
    }
}
