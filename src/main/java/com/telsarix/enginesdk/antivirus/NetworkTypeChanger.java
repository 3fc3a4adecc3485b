/*
 * Forwards connectivity changes to one EngineManagerWrapper through a process-wide singleton.
 * attach and release keep a reference count. The first wrapper attached is used until the count
 * drops back to zero, which unregisters the listener and clears the wrapper. All methods
 * synchronize on the instance, so update never sees a half-released state.
 */
package com.telsarix.enginesdk.antivirus;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.ConnectivityChangeReceiver;

class NetworkTypeChanger implements ConnectivityChangeReceiver.ConnectivityListener
{
    private static NetworkTypeChanger INSTANCE = new NetworkTypeChanger();

    // Private constructor prevents instantiation from other classes
    private NetworkTypeChanger() {}

    static NetworkTypeChanger getInstance() {
        return INSTANCE;
    }

    private int refCount = 0;
    private EngineManagerWrapper wrapper = null;

    private void register() {
        ConnectivityChangeReceiver.addListener(this);
    }

    private void unregister() {
        ConnectivityChangeReceiver.removeListener(this);
    }

    synchronized void attach(@NonNull EngineManagerWrapper emw) {
        if (emw == null) {
            throw new IllegalArgumentException("EngineManagerWrapper cannot be null.");
        }

        // A later attach with a different wrapper only raises the count; the first wrapper keeps
        // receiving updates.
        if (wrapper == null) {
            wrapper = emw;
        }

        refCount++;
        register();
    }

    synchronized void release() {
        if (refCount <= 0) {
            // Calling release more often than attach throws instead of letting the count go
            // negative.
            throw new RuntimeException("Did you add to NetworkTypeChanger?");
        }

        refCount--;

        if (refCount == 0) {
            unregister();
            wrapper = null;
        }
    }

    @Override
    public synchronized void update(int networkState) {
        // An update arriving with no wrapper unregisters the listener and resets the count,
        // leaving nothing to forward to.
        if (wrapper == null) {
            unregister();
            refCount = 0;
            return;
        }

        wrapper.setMode(networkState);
    }
}
