/*
 * Keeps receiver and filter pairs under the instance lock and hands each intent to the receivers
 * whose filter has its action. The typed methods forward to register, unregister and deliver.
 * Delivery collects the matching receivers under the lock, then calls them outside it, so a
 * receiver can register or unregister while receiving without deadlock or concurrent modification
 * of the list.
 */
package com.alvaza.utils.internal;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.models.internal.ExtraDrawIntent;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's in-process broadcasts: receivers registered with a filter are handed, at once and on
 * the caller's thread, each intent whose action the filter matches.
 */
public class BroadcastRegistry {
    private static final BroadcastRegistry INSTANCE = new BroadcastRegistry();

    private static final class Entry {
        final BroadcastReceiver receiver;
        final IntentFilter filter;

        Entry(BroadcastReceiver receiver, IntentFilter filter) {
            this.receiver = receiver;
            this.filter = filter;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public static com.alvaza.utils.internal.BroadcastRegistry getInstance() {
        return INSTANCE;
    }
    public void unregisterReceiver(ExtMediaObject media) {
        unregister(media);
    }
    public void registerReceiver(ExtMediaObject media, IntentFilter filter) {
        register(media, filter);
    }
    public void dispatch(ExtraDrawIntent intent) {
        deliver(intent);
    }
    public void send(LabelStatusUpdatedIntent intent) {
        deliver(intent);
    }
    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        // A null receiver or filter is ignored without error. Registering one receiver twice adds
        // two entries.
        if (receiver != null && filter != null) {
            entries.add(new Entry(receiver, filter));
        }
    }
    public synchronized void unregister(BroadcastReceiver receiver) {
        // Walking backwards lets removal go on without skipping the next entry. Every entry of the
        // receiver goes, matched by identity rather than equals.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).receiver == receiver) {
                entries.remove(i);
            }
        }
    }

    private void deliver(Intent intent) {
        String action = intent.getAction();
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (this) {
            for (Entry entry : entries) {
                // A null action matches nothing. A receiver with several matching entries is added
                // once, so it gets the intent once.
                if (action != null && entry.filter.hasAction(action) && !targets.contains(entry.receiver)) {
                    targets.add(entry.receiver);
                }
            }
        }
        // Receivers are called in the order they were first registered.
        for (BroadcastReceiver receiver : targets) {
            // The context passed is null, so a receiver must not use it.
            receiver.onReceive(null, intent);
        }
    }
}
