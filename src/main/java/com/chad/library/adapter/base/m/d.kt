/*
 * Supplies one slide-up animator for a view: translationY runs from its measured height to 0 over
 * 400 ms, decelerating with factor 1.3.
 */
package com.chad.library.adapter.base.m

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Slide in bottom animation.
 */
class d : b {

  override fun a(view: View): Array<Animator> {

    val anim = ObjectAnimator.ofFloat(view, "translationY",
        view.measuredHeight.toFloat(), 0f)
    anim.duration = 400
    anim.interpolator = DecelerateInterpolator(1.3f)
    return arrayOf(anim)
  }
}
