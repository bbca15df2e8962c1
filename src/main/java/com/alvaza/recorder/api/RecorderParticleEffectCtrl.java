package com.alvaza.recorder.api;

import com.alvaza.models.Particle;

/**
 * Handle of a particle effect added to the camera preview.
 */
public interface RecorderParticleEffectCtrl {
    Particle getParticle();

    boolean isVisibility();

    void setVisibility(boolean visible);
}
