package com.telsarix.v3esandroid.appblock.service;

import android.content.Context;

import com.telsarix.v3esandroid.appblock.applist.AppLockListManager;

/**
 * Holds the process-wide app-block monitor. The monitor is driven by StaticService ticks while
 * polling; the screen receiver stops it at screen off and starts it at screen on.
 */
public class AppBlockService {
    public static final SynchronizedLazy<AppBlockService, Context> serviceHolder =
            new SynchronizedLazy<>(ctx -> new AppBlockService(ctx.getApplicationContext()));

    private final Monitor monitor;

    private AppBlockService(Context ctx) {
        monitor = new Monitor(ctx);
    }

    public Monitor getMonitor() {
        return monitor;
    }

    public static class Monitor {
        private final Context context;
        private final ForegroundAppBlocker blocker;
        private boolean enabled = false;

        Monitor(Context ctx) {
            context = ctx;
            blocker = new ForegroundAppBlocker(ctx);
        }

        public ForegroundAppBlocker getBlocker() {
            return blocker;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Starts or ends blocking as a whole.
         */
        public void setEnabled(boolean enable) {
            enabled = enable;
            if (enable) {
                startPolling();
            } else {
                stopPolling();
                blocker.onDestroy();
            }
        }

        public void startPolling() {
            if (enabled)
                blocker.onScreenStateChanged(true);
        }

        public void stopPolling() {
            blocker.onScreenStateChanged(false);
        }

        /**
         * Apps let through with the PIN are locked again.
         */
        public void lockApps() {
            blocker.resetBlockedPackage();
            blocker.clearCachedApks();
        }

        public void saveState() {
            AppLockListManager.getInstance(context).saveLockedList();
        }
    }
}
