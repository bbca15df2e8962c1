package com.rensavex.psimage.c;

import com.rensavex.psimage.account.UserManager;

/**
 * The app's data of a launch: init() loads the saved user and refreshes it from the server.
 */
public class AppDataManager {
    private static final AppDataManager INSTANCE = new AppDataManager();

    public static AppDataManager getInstance() {
        return INSTANCE;
    }

    private AppDataManager() {
    }

    public void init() {
        UserManager.getInstance().initUser();
    }
}
