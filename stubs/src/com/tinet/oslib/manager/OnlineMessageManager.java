/*
 * Stand-in for the TiNet online customer-service SDK (a chat service that can't be had here): the
 * online status callback.
 */
package com.tinet.oslib.manager;

public class OnlineMessageManager {
    public interface OnlineStatusListener {
        void onStatusChanged(int status);
    }
}
