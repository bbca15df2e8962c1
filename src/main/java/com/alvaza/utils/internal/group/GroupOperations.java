/*
 * Operations for adding visuals to a group, removing them and refreshing it, as CaptionBinder uses
 * them.
 */
package com.alvaza.utils.internal.group;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.Refreshable;

/**
 * 组合（MGroup）的操作
 */
public interface GroupOperations extends Refreshable {

  boolean addVisual(VisualM visualM, VisualM visualM2, boolean resetTime,
      boolean autoAdd);

  boolean removeVisual(VisualM visualM, boolean autoAdd);

}
