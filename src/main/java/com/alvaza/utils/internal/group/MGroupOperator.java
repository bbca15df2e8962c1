/*
 * Applies visual additions and removals to one MGroup and refreshes the group after each change.
 * With a null group, additions return false and nothing changes.
 */
package com.alvaza.utils.internal.group;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

/**
 * 组合的操作者
 */
public class MGroupOperator implements GroupOperations {

  private MGroup group;

  public MGroupOperator(MGroup group) {
    this.group = group;
  }


  /**
   * The second visual and resetTime are ignored; autoAdd is passed on to the group's refresh.
   */
  @Override
  public boolean addVisual(VisualM visualM, VisualM visualM2, boolean resetTime,
      boolean autoAdd) {
    if (visualM != null && group != null) {
      group.addVisual(visualM);
      group.refresh(autoAdd);
      return true;
    }
    return false;
  }

  /**
   * The group is always refreshed with true here.
   */
  @Override
  public void refresh() {
    if (group != null) {
      group.refresh(true);
    }
  }

  @Override
  public boolean removeVisual(VisualM visualM, boolean autoAdd) {
    if (visualM != null && group != null) {
      group.removeVisual(visualM);
      group.refresh(autoAdd);
      return true;
    }
    return true;
  }

}
