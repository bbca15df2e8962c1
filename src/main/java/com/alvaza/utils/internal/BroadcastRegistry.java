package com.alvaza.utils.internal;

public class BroadcastRegistry {
    public static com.alvaza.utils.internal.BroadcastRegistry getInstance() {
        return null;
    }
    public void unregisterReceiver(com.alvaza.models.internal.ExtMediaObject p0) {
    }
    public void registerReceiver(com.alvaza.models.internal.ExtMediaObject p0, android.content.IntentFilter p1) {
    }
    public void dispatch(com.alvaza.models.internal.ExtraDrawIntent p0) {
    }
    public void send(com.alvaza.models.internal.LabelStatusUpdatedIntent p0) {
    }
    public void register(android.content.BroadcastReceiver p0, android.content.IntentFilter p1) {
    }
    public void unregister(android.content.BroadcastReceiver p0) {
    }
}
