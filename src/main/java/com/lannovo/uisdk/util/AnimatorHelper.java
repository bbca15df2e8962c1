/*
 * Wraps a float ValueAnimator: callers set start, end and duration, register listeners, then call
 * start, which builds a new animator on each call. Each animated value goes to the UpdateListener
 * and the end event to the EndListener, and either listener may be null. By default the value runs
 * from 0 to 1 linearly over 1000 ms.
 */
package com.lannovo.uisdk.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class AnimatorHelper {
    private long duration = 1000;
    private float startValue = 0f;
    private float endValue = 1f;
    private ValueAnimator animator;
    private Interpolator interpolator = new LinearInterpolator();
    private EndListener endListener;
    private UpdateListener updateListener;

    /**
     * Without a listener the value is not read; the cast holds because ofFloat produces float
     * values.
     */
    private void onValueChanged(ValueAnimator valueAnimator) {
        if (updateListener == null)
            return;
        float value = (float) valueAnimator.getAnimatedValue();
        updateListener.onUpdate(value);
    }

    public void setEndListener(EndListener endListener) {
        this.endListener = endListener;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Takes effect at the next start; an animation already running keeps the values it was built
     * with.
     */
    public void setAnimationValues(float start, float end, long durationMs) {
        this.startValue = start;
        this.endValue = end;
        this.duration = durationMs;
    }

    public void start() {
        // Cancelling the previous run keeps two animators from driving the listeners at once; on
        // Android, cancel also delivers onAnimationEnd, so the EndListener fires for the cancelled
        // run.
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> onValueChanged(animation));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The field is read when the animation ends, so a listener set during the run is
                // the one that gets called.
                if (endListener == null)
                    return;
                endListener.onEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public interface UpdateListener {
        void onUpdate(float value);
    }

    public interface EndListener {
        void onEnd(Animator animation);
    }
}
