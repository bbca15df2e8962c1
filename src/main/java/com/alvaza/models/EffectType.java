package com.alvaza.models;

/**
 * Kinds of effect. The speed effects run from SLOW to REVERSE in one block.
 */
public enum EffectType {
    NONE,
    GAUSSIAN_BLUR,
    AWAKENE,
    HEARTBEAT,
    TREMBLE,
    SPOTLIGHT,
    SLOW,
    REPEAT,
    REVERSE
}
