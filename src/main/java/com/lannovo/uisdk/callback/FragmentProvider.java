/*
 * Gives a screen's panels access to shared parts: the tool and overlay panels, the filter and
 * album fragments, the edit config and the int returned by getMenu.
 */
package com.lannovo.uisdk.callback;

import com.lannovo.uisdk.data.EditorDataProvider;
import com.lannovo.uisdk.data.EditorPanel;
import com.lannovo.uisdk.fragment.main.filter.FilterFragment;
import com.lannovo.uisdk.fragment.v1.AlbumFragment;
import com.lannovo.uisdk.util.edit.config.EditConfig;

public interface FragmentProvider {
    EditorPanel getToolPanel();
    int getMenu();
    FilterFragment getFilterFragment();
    EditorDataProvider getOverlayPanel();
    EditConfig getConfig();
    AlbumFragment getAlbumFragment();
}
