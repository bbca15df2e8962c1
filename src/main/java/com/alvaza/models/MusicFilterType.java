package com.alvaza.models;

import com.alvaza.internal.editor.modal.AudioObject;

/**
 * Voice and sound filters of a music track.
 */
public enum MusicFilterType {
    MUSIC_FILTER_NORMAL,
    MUSIC_FILTER_BOY,
    MUSIC_FILTER_GIRL,
    MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_ECHO,
    MUSIC_FILTER_REVERB,
    MUSIC_FILTER_ROOM,
    MUSIC_FILTER_DANCE,
    MUSIC_FILTER_KTV,
    MUSIC_FILTER_FACTORY,
    MUSIC_FILTER_ARENA,
    MUSIC_FILTER_ELECTRI,
    MUSIC_FILTER_CUSTOM;

    public int getOrdinal() {
        return ordinal();
    }

    /** The filter with the given ordinal; the normal sound for one out of range. */
    public static MusicFilterType valueOf(int ordinal) {
        MusicFilterType[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : MUSIC_FILTER_NORMAL;
    }

    /**
     * One echo or reverb tap: its delay and its decay.
     */
    public static class MusicReverbOption {
        private final float delay;
        private final float decay;

        public MusicReverbOption(float delay, float decay) {
            this.delay = delay;
            this.decay = decay;
        }

        public float getDelay() {
            return delay;
        }

        public float getDecay() {
            return decay;
        }

        public AudioObject.AudioSettings.Point2f toReverOption() {
            return new AudioObject.AudioSettings.Point2f(delay, decay);
        }
    }
}
