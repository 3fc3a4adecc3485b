/*
 * Keeps one process-wide receiver for connectivity change broadcasts and passes each one to a
 * static set of listeners as a network type from FileUtils.getNetworkType. register and unregister
 * create and drop the single registered instance, and each does nothing when already in that
 * state. Adding, removing and notifying listeners all lock the class object, the same monitor the
 * synchronized static methods use.
 */
package com.telsarix.enginesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import java.util.HashSet;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private static ConnectivityChangeReceiver instance = null;
    /**
     * Shared across instances and guarded by the class lock; adding the same listener twice
     * returns false.
     */
    private static HashSet<ConnectivityListener> listeners = new HashSet<>();

    private void notifyListeners(int networkType) {
        synchronized (ConnectivityChangeReceiver.class) {
            if (listeners.isEmpty()) {
                return;
            }
            // Iterates over a copy, so a listener that adds or removes listeners inside update, on
            // the thread already holding the reentrant lock, does not break the loop.
            for (ConnectivityListener listener : new HashSet<>(listeners)) {
                listener.update(networkType);
            }
        }
    }

    public static interface ConnectivityListener {
        public void update(int networkType);
    }

    public static boolean addListener(@NonNull ConnectivityListener listener) {
        if (listener == null) {
            return false;
        }
        synchronized (ConnectivityChangeReceiver.class) { return listeners.add(listener); }
    }

    /**
     * Only the first call registers; later calls return until unregister clears instance.
     */
    protected synchronized static void register(@NonNull Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (instance != null) {
            return;
        }

        instance = new ConnectivityChangeReceiver();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(instance, filter);
    }

    public static boolean removeListener(@NonNull ConnectivityListener listener) {
        if (listener == null) {
            return false;
        }
        synchronized (ConnectivityChangeReceiver.class) {
            if (listeners.isEmpty()) {
                return false;
            }
            return listeners.remove(listener);
        }
    }

    protected synchronized static void unregister(@NonNull Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (instance == null) {
            return;
        }

        context.unregisterReceiver(instance);
        instance = null;
    }

    /**
     * Ignores null arguments and any other action, and only computes the network type when at
     * least one listener exists.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (! action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            return;
        }
        synchronized (ConnectivityChangeReceiver.class) {
            if (listeners.isEmpty()) {
                return;
            }
            int networkType = FileUtils.getNetworkType(context);
            notifyListeners(networkType);
        }
    }
}
