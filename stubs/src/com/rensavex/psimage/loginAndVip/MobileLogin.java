/*
 * Stand-in for the app's one-tap mobile login (loginType 5) over the operators' one-tap SDK, which
 * is not available here: no token is ever fetched, so there is nothing cached to clear.
 */
package com.rensavex.psimage.loginAndVip;

public class MobileLogin {
    private static final MobileLogin INSTANCE = new MobileLogin();

    public static MobileLogin getInstance() {
        return INSTANCE;
    }

    /** Called on log-out; the stand-in holds no one-tap token. */
    public void clearScripCache() {
    }
}
