package com.lannovo.uisdk.fragment.main.filter;

import androidx.fragment.app.Fragment;

/**
 * The editor's layer panel (the host hands it to panels through getFilterFragment).
 */
public class FilterFragment extends Fragment {
}
