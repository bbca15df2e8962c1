/*
 * Stand-in for the TiNet online customer-service SDK (a chat service that can't be had here): it
 * holds the status listener the app sets; no session is ever opened, so the status stays offline.
 */
package com.tinet.oskit;

import com.tinet.oslib.manager.OnlineMessageManager;

public final class TOSClientKit {
    /** The current chat session (none is opened by this stand-in: its id stays null). */
    public static final class SessionInfo {
        public String mainUniqueId;

        public String getMainUniqueId() {
            return mainUniqueId;
        }
    }

    private static OnlineMessageManager.OnlineStatusListener statusListener;
    private static final SessionInfo session = new SessionInfo();

    private TOSClientKit() {
    }

    public static void setOnlineStatusListener(OnlineMessageManager.OnlineStatusListener listener) {
        statusListener = listener;
    }

    public static OnlineMessageManager.OnlineStatusListener getOnlineStatusListener() {
        return statusListener;
    }

    public static SessionInfo getCurrentSessionInfo() {
        return session;
    }
}
