/*
 * Callback that receives the PenMode chosen for a doodle action.
 */
package com.lannovo.uisdk.callback;

import com.lannovo.uisdk.fragment.doodle.PenMode;

public interface DoodleListener {
    void onDoodle(PenMode penMode);
}
