package com.alvaza;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaConfig;
import com.alvaza.utils.BeatsHelper;
import com.alvaza.utils.MiscUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The music tracks of a video: turning a Music into the player's audio object, and their beats. */
public class VirtualAudio {
    /** Finds the beats of each track's file; the callback hears once a track. */
    public static void getCadenceTime(List<Music> musics, float threshold, CadenceTimeCallback callback) {
        for (Music music : musics) {
            new BeatsHelper(callback).getCadenceTime(EnhanceVideoEditor.getContext(), music.getMusicPath(), threshold);
        }
    }

    /**
     * Adds the track with its audio object: trimmed, placed on the timeline, at its volume and
     * speed. With needSort the tracks are kept in timeline order.
     */
    public static void addMusic(Music music, boolean needSort, List<AudioObject> originalAudios, List<AudioObject> musicAudios,
                                List<Music> musicList, String tag) throws InvalidArgumentException {
        if (music == null || TextUtils.isEmpty(music.getMusicPath())) {
            throw new InvalidArgumentException("Music path is empty.");
        }
        int length = EnhanceVideoEditor.getMediaDuration(music.getMusicPath(), new MediaConfig(), null);
        AudioObject audio = new AudioObject(music.getMusicPath(), Math.max(length, 0));
        if (music.getTrimEnd() > music.getTrimStart()) {
            audio.setTrim(MiscUtils.s2ms(music.getTrimStart()), MiscUtils.s2ms(music.getTrimEnd()));
        }
        if (music.getTimelineEnd() > music.getTimelineStart()) {
            audio.setTimelineRange(MiscUtils.s2ms(music.getTimelineStart()), MiscUtils.s2ms(music.getTimelineEnd()));
        }
        audio.setMixLevel(music.getMixFactor());
        audio.setSpeed(music.getSpeed(), music.getSpeedHoldPitch());
        music.setAudioObject(audio);
        musicList.add(music);
        musicAudios.add(audio);
        if (needSort) {
            Collections.sort(musicList, new Comparator<Music>() {
                @Override
                public int compare(Music m1, Music m2) {
                    return Float.compare(m1.getTimelineStart(), m2.getTimelineStart());
                }
            });
        }
        LogUtil.i(tag, "addMusic: " + music.getMusicPath() + " length:" + length);
    }

    /** The beats of a track (BeatsHelper's callback). */
    public interface CadenceTimeCallback extends BeatsHelper.CadenceTimeCallback {
    }
}
