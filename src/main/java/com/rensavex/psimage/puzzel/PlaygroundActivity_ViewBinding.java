package com.rensavex.psimage.puzzel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;

/**
 * Looks up the top bar and the layout grid by id and stores them in PlaygroundActivity's fields.
 * Utils.findRequiredViewAsType fails if either view is absent or of another type. unbind is empty,
 * so the fields stay set.
 */
public class PlaygroundActivity_ViewBinding implements Unbinder {
  public PlaygroundActivity_ViewBinding(PlaygroundActivity target, View source) {
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.puzzle_list = Utils.findRequiredViewAsType(source, R.id.puzzle_list, "field 'puzzle_list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
  }
}
