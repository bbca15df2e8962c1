package com.lannovo.uisdk.fragment.v1;

import androidx.fragment.app.Fragment;

/**
 * The editor's picture picker panel (the host hands it to panels through getFragment).
 */
public class AlbumFragment extends Fragment {
}
