package com.lannovo.uisdk.data;

/**
 * The editor's bottom panel (PanelProvider.getBottomPanel).
 */
public class EditorPanel {
}
