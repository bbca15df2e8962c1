package com.rensavex.psimage.c;

import com.rensavex.psimage.util.FuncSwitchUtils;

/**
 * Runs the initializers of a fresh launch: fetches the server's function switches (VIP and AI).
 */
public class AppInitializer {
    public static void init() {
        FuncSwitchUtils.getSwitchValue();
    }
}
