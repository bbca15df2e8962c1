/*
 * Turns audio filter parameters into AudioObject.AudioSettings and applies them to audio or video
 * objects. MusicFilterType chooses between a custom set (wet/dry curve, echo and reverb points,
 * gain, EQ, name) and a basic set (gain, EQ, name). applyFilter takes its source in order: the
 * media object's own filter type, then a reverb config, then a normal filter built from the
 * media's values. loadMusic builds an AudioObject from a Music, rejects it when its duration check
 * fails, and copies mix, speed, fade, channel and filter settings onto it. encodePoints serialises
 * mix-factor points, and padEq widens EQ arrays to 31 bands.
 */
package com.alvaza.utils.internal;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.utils.ParcelWrapper;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class MusicFilterHelper {
    /**
     * Custom configs go through the full overload using the config's own curve, point and EQ
     * values. Every other type keeps only gain, name and EQ.
     */
    public static AudioObject.AudioSettings createSettings(MusicReverbConfig music) {
        if (music.getMusicFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            return createSettings(music.getWetDry(),
                    music.getEchoOptions(),
                    music.getReverbOptionsAlt(),
                    music.getApulsatorDb(),
                    music.getSampleEq(),
                    music.getGainEq(), music.getName());
        } else {
            return createSettings(music.getApulsatorDb(), music.getName(), music.getSampleEq(), music.getGainEq());
        }
    }

    /**
     * Makes the same choice as the one-argument form, but the EQ arrays come from the caller.
     * applyFilter uses this to pair a shared config with a media object's own EQ.
     */
    public static AudioObject.AudioSettings createSettings(MusicReverbConfig music, int[] sampleEq, float[] gainEq) {
        if (music.getMusicFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            return createSettings(music.getWetDry(),
                    music.getEchoOptions(),
                    music.getReverbOptionsAlt(),
                    music.getApulsatorDb(), sampleEq, gainEq, music.getName());
        } else {
            return createSettings(music.getApulsatorDb(), music.getName(), sampleEq, gainEq);
        }
    }

    public static AudioObject.AudioSettings createSettings(float wetDry,
                                                           MusicFilterType.MusicReverbOption[] echoMusics, MusicFilterType.MusicReverbOption[] reverbMusics, float apulsatorDB, int[] sampleEQ, float[] gainEQ, String ffmpegFilter) {
        AudioObject.AudioSettings settings = new AudioObject.AudioSettings();
        // Linear remap of the input before it becomes curve B: 0 maps to 0.8655366 and 1 to about
        // 1.1553527.
        wetDry = wetDry * 0.28981614f + 0.8655366f;
        settings.setCurveB((double) wetDry);

        AudioObject.AudioSettings.Point2f[] points = null;
        // A null option array leaves the matching point list null; an empty array gives an empty
        // one.
        if (echoMusics != null) {
            points = new AudioObject.AudioSettings.Point2f[echoMusics.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = echoMusics[i].toReverOption();
            }
        }
        settings.setInPoints(points);

        AudioObject.AudioSettings.Point2f[] reverPoints = null;
        if (reverbMusics != null) {
            reverPoints = new AudioObject.AudioSettings.Point2f[reverbMusics.length];
            for (int i = 0; i < reverPoints.length; i++) {
                reverPoints[i] = reverbMusics[i].toReverOption();
            }
        }
        settings.setOutPoints(reverPoints);
        settings.setGain(apulsatorDB);
        // EQ is set only when both arrays are present, so one null array leaves both unset. Each
        // array is padded to 31 entries.
        if (sampleEQ != null && gainEQ != null) {
            settings.setIntParams(padEq(sampleEQ));
            settings.setFloatParams(padEq(gainEQ));
        }
        // For a null or empty filter string, setName is not called.
        if (!TextUtils.isEmpty(ffmpegFilter)) {
            settings.setName(ffmpegFilter);
        }
        return settings;
    }

    public static AudioObject.AudioSettings createSettings(float apulsatorDB, String ffmpegFilter, int[] sampleEQ, float[] gainEQ) {
        AudioObject.AudioSettings settings = new AudioObject.AudioSettings();
        settings.setGain(apulsatorDB);
        if (sampleEQ != null && gainEQ != null) {
            settings.setIntParams(padEq(sampleEQ));
            settings.setFloatParams(padEq(gainEQ));
        }

        if (!TextUtils.isEmpty(ffmpegFilter)) {
            settings.setName(ffmpegFilter);
        }
        return settings;
    }

    /**
     * Custom-style settings without EQ or name. The curve remap and point conversion are the same
     * as in the seven-argument overload.
     */
    public static AudioObject.AudioSettings createSettings(float wetDry,
                                                           MusicFilterType.MusicReverbOption[] echoOptions, MusicFilterType.MusicReverbOption[] reverbOptions, float apulsatorDB) {
        AudioObject.AudioSettings settings = new AudioObject.AudioSettings();
        wetDry = wetDry * 0.28981614f + 0.8655366f;
        settings.setCurveB((double) wetDry);

        AudioObject.AudioSettings.Point2f[] points = null;
        if (echoOptions != null) {
            points = new AudioObject.AudioSettings.Point2f[echoOptions.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = echoOptions[i].toReverOption();
            }
        }
        settings.setInPoints(points);

        AudioObject.AudioSettings.Point2f[] reverPoints = null;
        if (reverbOptions != null) {
            reverPoints = new AudioObject.AudioSettings.Point2f[reverbOptions.length];
            for (int i = 0; i < reverPoints.length; i++) {
                reverPoints[i] = reverbOptions[i].toReverOption();
            }
        }
        settings.setOutPoints(reverPoints);
        settings.setGain(apulsatorDB);
        return settings;
    }

    /**
     * Minimal settings: the gain, plus the name when the filter string is non-empty.
     */
    public static AudioObject.AudioSettings createSettings(float apulsatorDB, String FFmpegFilter) {
        AudioObject.AudioSettings settings = new AudioObject.AudioSettings();
        settings.setGain(apulsatorDB);

        if (!TextUtils.isEmpty(FFmpegFilter)) {
            settings.setName(FFmpegFilter);
        }
        return settings;
    }

    /**
     * The filter id passed to setFilter is the enum ordinal, so reordering MusicFilterType
     * constants changes the ids the audio object receives. With a media filter type, custom uses
     * the media's pitch as the wet/dry input, along with its echo, reverb, gain, EQ and name.
     * Other types use the basic settings.
     */
    public static void applyFilter(AudioObject audioObject, MediaObject mediaObject, MusicReverbConfig music) {
        MusicFilterType MusicFilterType = mediaObject.getMusicFilterType();
        AudioObject.AudioSettings settings;
        if (MusicFilterType != null) {
            if (MusicFilterType == com.alvaza.models.MusicFilterType.MUSIC_FILTER_CUSTOM) {
                settings = createSettings(mediaObject.getPitch(),
                        mediaObject.getEchoParam(),
                        mediaObject.getReverbParam(),
                        mediaObject.getApulsatorDB(),
                        mediaObject.getSampleEQ(),
                        mediaObject.getGainEQ(),
                        mediaObject.getFFmpegFilter());
            } else {
                settings = createSettings(mediaObject.getApulsatorDB(),
                        mediaObject.getFFmpegFilter(),
                        mediaObject.getSampleEQ(),
                        mediaObject.getGainEQ());
            }
            audioObject.setFilter(MusicFilterType.ordinal(), settings);
        } else {
            // Without a media filter type, a config that has a type supplies the filter id, curve,
            // gain and name, while EQ still comes from the media. With no config, or a config
            // without a type, the filter is MUSIC_FILTER_NORMAL with the media's basic values.
            if (music != null) {
                if (music.getMusicFilterType() != null) {
                    settings = createSettings(music, mediaObject.getSampleEQ(), mediaObject.getGainEQ());
                    audioObject.setFilter(music.getMusicFilterType().ordinal(), settings);
                } else {
                    audioObject.setFilter(com.alvaza.models.MusicFilterType.MUSIC_FILTER_NORMAL.ordinal(),
                            createSettings(mediaObject.getApulsatorDB(),
                                    mediaObject.getFFmpegFilter(),
                                    mediaObject.getSampleEQ(),
                                    mediaObject.getGainEQ()));
                }
            } else {
                audioObject.setFilter(com.alvaza.models.MusicFilterType.MUSIC_FILTER_NORMAL.ordinal(),
                        createSettings(mediaObject.getApulsatorDB(),
                                mediaObject.getFFmpegFilter(),
                                mediaObject.getSampleEQ(),
                                mediaObject.getGainEQ()));
            }
        }
    }

    /**
     * Keeps the same precedence and branches as the AudioObject overload for a VideoObject target,
     * so the two must be changed together to stay consistent.
     */
    public static void applyFilter(VideoObject audioObject, MediaObject mediaObject, MusicReverbConfig music) {
        com.alvaza.models.MusicFilterType MusicFilterType = mediaObject.getMusicFilterType();
        AudioObject.AudioSettings settings;
        if (MusicFilterType != null) {
            if (MusicFilterType == com.alvaza.models.MusicFilterType.MUSIC_FILTER_CUSTOM) {
                settings = createSettings(mediaObject.getPitch(),
                        mediaObject.getEchoParam(),
                        mediaObject.getReverbParam(),
                        mediaObject.getApulsatorDB(),
                        mediaObject.getSampleEQ(),
                        mediaObject.getGainEQ(),
                        mediaObject.getFFmpegFilter());
            } else {
                settings = createSettings(mediaObject.getApulsatorDB(),
                        mediaObject.getFFmpegFilter(),
                        mediaObject.getSampleEQ(),
                        mediaObject.getGainEQ());
            }
            audioObject.setFilter(MusicFilterType.ordinal(), settings);
        } else {
            if (music != null) {
                if (music.getMusicFilterType() != null) {
                    settings = createSettings(music, mediaObject.getSampleEQ(), mediaObject.getGainEQ());
                    audioObject.setFilter(music.getMusicFilterType().ordinal(), settings);
                } else {
                    audioObject.setFilter(com.alvaza.models.MusicFilterType.MUSIC_FILTER_NORMAL.ordinal(),
                            createSettings(mediaObject.getApulsatorDB(),
                                    mediaObject.getFFmpegFilter(),
                                    mediaObject.getSampleEQ(),
                                    mediaObject.getGainEQ()));
                }
            } else {
                audioObject.setFilter(com.alvaza.models.MusicFilterType.MUSIC_FILTER_NORMAL.ordinal(),
                        createSettings(mediaObject.getApulsatorDB(),
                                mediaObject.getFFmpegFilter(),
                                mediaObject.getSampleEQ(),
                                mediaObject.getGainEQ()));
            }
        }
    }

    public static AudioObject loadMusic(Music music) throws InvalidArgumentException {
        // The media created from the music path must be an AudioObject. Anything else, including
        // null, raises InvalidArgumentException.
        M media = EnhanceVideoEditor.createMedia(null, music.getMusicPath(), true);
        if (!(media instanceof AudioObject)) {
            throw new InvalidArgumentException("Add invalid music..");
        }
        AudioObject audioObject = (AudioObject) media;
        audioObject.setTrim(MiscUtils.s2ms(music.getTrimStart()), MiscUtils.s2ms(music.getTrimEnd()));
        audioObject.setTimelineRange(MiscUtils.s2ms(music.getTimelineStart()), MiscUtils.s2ms(music.getTimelineEnd()));
        // reject music that does not fit, except when both durations are zero
        if (audioObject.getDuration() >= audioObject.getSourceDuration()) {
            if (audioObject.getSourceDuration() != audioObject.getDuration() || audioObject.getDuration() != 0) {
                audioObject.release();
                return null;
            }
        }

        audioObject.setMixFactor(music.getMixFactor());
        audioObject.setMixFactorPoints(encodePoints(music.getMixFactorPoints()));
        audioObject.setSpeed(music.getSpeed(), music.getSpeedHoldPitch());
        audioObject.setSpeedCurve(music.getSpeedCurvePoints());
        audioObject.setFadeTimes(MiscUtils.s2ms(music.getFadeInTime()), MiscUtils.s2ms(music.getFadeOutTime()));
        audioObject.setChannelSelected(music.getChannelSelected());
        audioObject.setVariant(music.getChannelPlacement());
        // The level is cast to byte, so values outside -128..127 wrap.
        audioObject.setNsLevel((byte) music.getMusicNsLevel());
        audioObject.setRepeatEnabled(music.isRepeatEnabled());
        // Music without a filter type gets no setFilter call at all, unlike applyFilter, where
        // every branch sets one.
        if (music.getMusicFilter() != null) {
            AudioObject.AudioSettings settings;
            if (music.getMusicFilter() == com.alvaza.models.MusicFilterType.MUSIC_FILTER_CUSTOM) {
                settings = createSettings(music.getPitch(),
                        music.getEchoParam(),
                        music.getReverbParam(),
                        music.getApulsatorDB(), music.getSampleEQ(), music.getGainEQ(), music.getFFmpegFilter());
            } else {
                settings = createSettings(music.getApulsatorDB(),
                        music.getFFmpegFilter(),
                        music.getSampleEQ(),
                        music.getGainEQ());
            }
            audioObject.setFilter(music.getMusicFilter().ordinal(), settings);
        }
        return audioObject;
    }

    /**
     * Writes the point count, then each point's time as an int and its factor as a float, and
     * marshals the result. A null or empty list returns null without marshalling. recycle sits in
     * finally, so the wrapper is returned even when a write throws.
     */
    public static byte[] encodePoints(List<Music.MixFactorPoint> points) {
        byte[] buff = null;
        ParcelWrapper pw = ParcelWrapper.obtain();
        try {
            if (points != null && points.size() != 0) {
                pw.writeInt(points.size());
                for (Music.MixFactorPoint point : points) {
                    pw.writeInt(point.time);
                    pw.writeFloat(point.factor);
                }
                buff = pw.marshall();
            }
        } finally {
            pw.recycle();
        }
        return buff;
    }

    /**
     * Arrays with 31 or more entries come back as the same array, not a copy. Shorter ones are
     * copied into a new 31-entry array with a zero tail, so 10 bands leave indices 10 to 30 at 0.
     * Null stays null.
     */
    public static int[] padEq(int[] sampleEQ) {
        if (sampleEQ != null) {
            if (sampleEQ.length >= 31) {
                return sampleEQ;
            } else {
                int[] padded = new int[31];
                System.arraycopy(sampleEQ, 0, padded, 0, sampleEQ.length);
                return padded;
            }
        } else {
            return null;
        }
    }

    /**
     * Float twin of the int version with the same 31-entry rule; missing bands become 0.0f.
     */
    public static float[] padEq(float[] sampleEQ) {
        if (sampleEQ != null) {
            if (sampleEQ.length >= 31) {
                return sampleEQ;
            } else {
                float[] padded = new float[31];
                System.arraycopy(sampleEQ, 0, padded, 0, sampleEQ.length);
                return padded;
            }
        } else {
            return null;
        }
    }
    /**
     * Alias of encodePoints, as are toPoints and buildCurve below.
     */
    public static byte[] convertPoints(List<Music.MixFactorPoint> points) {
        return encodePoints(points);
    }
    public static byte[] toPoints(List<Music.MixFactorPoint> points) {
        return encodePoints(points);
    }
    public static byte[] buildCurve(List<Music.MixFactorPoint> points) {
        return encodePoints(points);
    }
}
