/*
 * Common base for doodle tool panels, so the host can pass each one the pen mode through
 * DoodleListener.
 */
package com.lannovo.uisdk.fragment.doodle;

import com.lannovo.uisdk.base.BaseFragment;
import com.lannovo.uisdk.callback.DoodleListener;

public abstract class DoodleDataFragment extends BaseFragment implements DoodleListener {


}
