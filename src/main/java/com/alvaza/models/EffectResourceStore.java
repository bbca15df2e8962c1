package com.alvaza.models;

/**
 * Keeps the data of an effect resource (its loaded frames or parameters) for the effect that uses it.
 */
public interface EffectResourceStore {
    Object getData();

    void setData(Object data);
}
