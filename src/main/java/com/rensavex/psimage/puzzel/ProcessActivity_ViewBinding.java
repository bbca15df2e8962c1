package com.rensavex.psimage.puzzel;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.R;
import com.xiaopo.flying.puzzle.PuzzleView;

/**
 * Fills ProcessActivity's top bar, puzzle view and DegreeSeekBar fields from the layout by id.
 * Each lookup goes through Utils.findRequiredViewAsType, which fails when a view is missing or has
 * the wrong class.
 */
public class ProcessActivity_ViewBinding implements Unbinder {
  public ProcessActivity_ViewBinding(ProcessActivity target, View source) {
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", QMUITopBarLayout.class);
    target.puzzleView = Utils.findRequiredViewAsType(source, R.id.puzzle_view, "field 'puzzleView'", PuzzleView.class);
    target.degreeSeekBar = Utils.findRequiredViewAsType(source, R.id.degree_seek_bar, "field 'degreeSeekBar'", DegreeSeekBar.class);
  }

  /**
   * Does nothing, so all three view references remain assigned after unbinding.
   */
  @Override
  public void unbind() {
  }
}
