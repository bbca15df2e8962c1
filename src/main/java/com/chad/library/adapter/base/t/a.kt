package com.chad.library.adapter.base.t

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 * Inflates a layout resource with this group as parent, without attaching it.
 */
fun ViewGroup.a(@LayoutRes layoutResId: Int): View {
  // Passing false applies the parent's layout params without adding the view to it.
  return LayoutInflater.from(context).inflate(layoutResId, this, false)
}
