/*
 * Fills the activity's topBar with the R.id.topBar view under source. If that view is missing or
 * of another type, it fails with an error naming the field.
 */
package com.rensavex.psimage.tinet.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;

public class OnlineServerActivity_ViewBinding implements Unbinder {
  @UiThread
  public OnlineServerActivity_ViewBinding(OnlineServerActivity target, View source) {
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
  }

  /**
   * The body is empty, so topBar keeps its view reference after unbinding.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
