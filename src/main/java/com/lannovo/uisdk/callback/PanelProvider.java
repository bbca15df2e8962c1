/*
 * Exposes the bottom EditorPanel; EditorController extends it to add editor access.
 */
package com.lannovo.uisdk.callback;

import com.lannovo.uisdk.data.EditorPanel;

public interface PanelProvider {
    EditorPanel getBottomPanel();
}
