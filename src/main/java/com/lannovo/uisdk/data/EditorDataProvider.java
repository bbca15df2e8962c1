package com.lannovo.uisdk.data;

/**
 * The editor's overlay data (FragmentProvider.getOverlayPanel).
 */
public class EditorDataProvider {
}
