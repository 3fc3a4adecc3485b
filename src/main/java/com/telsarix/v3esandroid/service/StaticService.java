/*
 * Runs a foreground service that sends status codes to callbacks kept in static collections, so
 * they can be registered before any instance exists. Static methods such as addOneTimeCallback,
 * registerWithInterval and unregister change those collections and then start the service with an
 * EXTRA_REQ_CODE intent. onStartCommand switches on that code to dispatch a status, start or stop
 * ticking, refresh the notification or pass a state to a pending monitor. TickHandler drives the
 * interval callbacks and reposts itself every tickInterval ms while any interval set exists.
 */
package com.telsarix.v3esandroid.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.telsarix.v3esandroid.antivirus.AntivirusMonitor;
import com.telsarix.v3esandroid.antivirus.DownloadObserver;
import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.main.LauncherActivity;
import com.telsarix.v3esandroid.main.receiver.MainEventReceiver;
import com.telsarix.v3esandroid.notimgr.NotificationStatusHelper;
import com.telsarix.v3esandroid.notimgr.AppNotifier;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3esandroid.utils.PendingIntentFlags;
import com.telsarix.v3osandroid.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Foreground service that dispatches status events to registered one-time
 * and interval callbacks and keeps the status notification up to date.
 */
@SuppressLint("UseSparseArrays")
public class StaticService extends Service {
    /**
     * Intent extra read by onStartCommand; an intent without it maps to REQ_CODE_NONE and does
     * nothing.
     */
    public static final String EXTRA_REQ_CODE = "req_code";
    public static final int REQ_CODE_STOP = 0;
    public static final int REQ_CODE_STOP_TICK = 1;
    public static final int REQ_CODE_START_ONE_TIME = 2;
    public static final int REQ_CODE_START_INTERVAL = 3;
    public static final int REQ_CODE_UPDATE_NOTIFICATION = 4;
    public static final int REQ_CODE_STOP_SERVICE = 5;
    public static final int REQ_CODE_RESERVED_6 = 6;
    public static final int REQ_CODE_STATUS_NOTIFICATION = 7;
    public static final int REQ_CODE_RESERVED_8 = 8;
    public static final int REQ_CODE_NOTIFY_MONITOR = 9;
    public static final int REQ_CODE_ALERT_NOTIFICATION = 10;

    /**
     * Maps an interval in ms to the callbacks ticking at it; removeFromInterval drops empty sets,
     * so an empty map means there are no interval callbacks at all.
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Long, HashSet<ServiceCallback>> intervalCallbacks = new HashMap<>();
    /**
     * Callbacks that receive every dispatched status until STATUS_STOP clears them.
     */
    private static HashSet<ServiceCallback> oneTimeCallbacks = new HashSet<>();
    /**
     * Single slot for a monitor waiting for REQ_CODE_NOTIFY_MONITOR; a state of -1 means no state
     * is waiting.
     */
    private static AntivirusMonitor pendingMonitor = null;
    private static int pendingMonitorState = -1;

    /**
     * Tick period in ms shared by all intervals; each registerWithInterval or changeInterval call
     * overwrites it with its own interval.
     */
    private static long tickInterval = 400;
    /**
     * Time of the first interval registration; ticks measure elapsed time from here.
     */
    private static long startTime = 0;
    private ClipboardManager.OnPrimaryClipChangedListener primaryClipChangedListener;
    private DownloadObserver downloadObserver;

    private final TickHandler tickHandler = new TickHandler(this);
    /**
     * Last reported scan progress, PROGRESS_NONE (-1) until a scan reports; the progress
     * notification is shown only for values above -1.
     */
    private static int scanProgress = -1;

    private static final int REQ_CODE_NONE = -1;
    public static final int PROGRESS_NONE = -1;
    /**
     * Private code sent only when the first interval callback registers, to start the tick loop.
     */
    private static final int REQ_CODE_START_TICK = 100;
    private static final String KEY_ICON = "icon";
    private BroadcastReceiver eventReceiver = new MainEventReceiver();

    /**
     * Returns false and does nothing when no one-time callback is registered. Otherwise it sends
     * REQ_CODE_STOP, which dispatches STATUS_STOP and clears the one-time set, and when no
     * interval callbacks exist it also stops the tick and the service.
     */
    public static boolean requestStop(Context ctx) {
        if (oneTimeCallbacks.isEmpty()) {
            return false;
        }
        startWithRequest(ctx, REQ_CODE_STOP);
        if (intervalCallbacks.isEmpty()) {
            startWithRequest(ctx, REQ_CODE_STOP_TICK);
            stopStaticService(ctx);
        }
        return true;
    }

    /**
     * Notifies one-time callbacks first, then every interval callback whatever its interval. Only
     * STATUS_STOP empties the one-time set, after all of them have been notified.
     */
    private void dispatchStatus(int code) {
        if (!oneTimeCallbacks.isEmpty()) {
            for (ServiceCallback s : oneTimeCallbacks) {
                s.onServiceStatus(this, code);
            }
            if (code == ServiceCallback.STATUS_STOP) {
                oneTimeCallbacks.clear();
            }
        }
        if (!intervalCallbacks.isEmpty()) {
            for (Long intervalMemory : intervalCallbacks.keySet()) {
                HashSet<ServiceCallback> intervalOfIntervals = intervalCallbacks.get(intervalMemory);
                for (ServiceCallback s : intervalOfIntervals) {
                    s.onServiceStatus(this, code);
                }
            }
        }
    }

    private void clearCallbacks() {
        oneTimeCallbacks.clear();
        intervalCallbacks.clear();
    }

    /**
     * Opens LauncherActivity through a MAIN/LAUNCHER intent that carries one int extra named by
     * tag; flags pass through PendingIntentFlags.withImmutableFlag.
     */
    public static PendingIntent createLauncherPendingIntent(Context ctx, String tag, int intval, int requestCode, int flags) {
        Intent launcherIntent = new Intent("android.intent.action.MAIN");
        launcherIntent.addCategory("android.intent.category.LAUNCHER");
        ComponentName cn = new ComponentName(ctx, LauncherActivity.class);
        launcherIntent.setComponent(cn);
        launcherIntent.putExtra(tag, intval);
        return PendingIntent.getActivity(ctx, requestCode, launcherIntent, PendingIntentFlags.withImmutableFlag(flags));
    }

    public static PendingIntent createDummyMainPendingIntent(Context ctx, int requestCode, int flags) {
        Intent launcherIntent = new Intent("ACTION_START_DUMMYMAIN");
        ComponentName cn = new ComponentName(ctx, MainEventReceiver.class);
        launcherIntent.setComponent(cn);
        return PendingIntent.getBroadcast(ctx, requestCode, launcherIntent, PendingIntentFlags.withImmutableFlag(flags));
    }

    /**
     * Builds the notification on channel real_time_service, the channel that
     * isNotificationChannelEnabled checks. While a scan runs and scanProgress is above -1 it shows
     * a bar of scanProgress out of 100; otherwise it shows the plain status text. A tap opens
     * LauncherActivity with extra from=15.
     */
    private Notification buildNotification(Context ctx) {
        PendingIntent serviceOffPendingIntent = createLauncherPendingIntent(ctx, "from", 15, (int) System.currentTimeMillis() - 15, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder realTimeNotification = new NotificationCompat.Builder(ctx, "real_time_service");
        
        if (ScanController.getInstance(ctx).isScanning() && scanProgress > -1)
        {
            realTimeNotification.setSmallIcon(R.drawable.v3_icon_notification)
            .setContentTitle(ctx.getString(R.string.COM_PRODUCT_SHORT_NAME))
            .setContentIntent(serviceOffPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setWhen(currentTime())
            .setShowWhen(false)
            .setContentText(getString(R.string.SCAN_NOTI_TXT021))
            .setSubText(scanProgress + getString(R.string.COM_TXT14))
            .setProgress(100, scanProgress, false);
            
        }
        else
        {
            realTimeNotification.setSmallIcon(R.drawable.v3_icon_notification)
            .setContentTitle(ctx.getString(R.string.COM_PRODUCT_SHORT_NAME))
            .setContentIntent(serviceOffPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setWhen(currentTime())
            .setShowWhen(false)
            .setContentText(getString(R.string.SET_ICON_NOTI_DES01));
        }
        return realTimeNotification.build();
    }

    private long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Requires the initial scan to be completed, the account activated, and at least one of the
     * notification icon setting (default true) or the app control setting (default false).
     * Example: icon off, app control on, scan done and activated gives true; if the scan is not
     * done or the account is not activated, the result is false.
     */
    public static boolean isServiceEnabled(Context ctx) {
        SettingManager settings = new SettingManager(ctx.getApplicationContext());
        boolean isNotiSettingUse = settings.getBoolean("preference_noti_icon_state", true);
        boolean isAppControlUse = settings.getBoolean("preference_app_control_use_yn", false);
        boolean isInitScaned = settings.getBoolean("initscancompleted", false);
        boolean isLoginActivated = AuthManager.isActivated(ctx.getApplicationContext());
        return (isNotiSettingUse || isAppControlUse) && isInitScaned && isLoginActivated;
    }

    /**
     * True only when app notifications are on and the real_time_service channel used by
     * buildNotification is enabled.
     */
    public static boolean isNotificationChannelEnabled(Context ctx) {
        NotificationStatusHelper helper = new NotificationStatusHelper(ctx);
        return helper.areNotificationsEnabled() && helper.isChannelEnabled("real_time_service");
    }

    /**
     * Recreates the receiver if onDestroy cleared it. The package data scheme is needed because
     * package broadcasts carry a package: URI, and a filter without a scheme would not match them.
     */
    private void registerEventReceiver() {
        if (this.eventReceiver == null) {
            this.eventReceiver = new MainEventReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.MY_PACKAGE_REPLACED");
        filter.addDataScheme("package"); 
        registerReceiver(this.eventReceiver, filter);
    }

    private static void checkArgument(boolean valid) {
        if (!valid) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Iterates over a copy of the keys because removeFromInterval deletes a key whose set becomes
     * empty. Returns true if c was found under any interval.
     */
    private static boolean removeFromAllIntervals(ServiceCallback c) {
        if (intervalCallbacks.isEmpty()) {
            return false;
        }
        boolean removed = false;
        for (Long interval : new HashSet<>(intervalCallbacks.keySet())) {
            if (removeFromInterval(interval, c)) {
                removed = true;
            }
        }
        return removed;
    }

    /**
     * Every request depends on isServiceEnabled; when that is false the request is dropped and the
     * service is stopped instead.
     */
    private static void startWithRequest(Context ctx, int requestCode) {
        Intent intent = new Intent(ctx, StaticService.class);
        intent.putExtra(EXTRA_REQ_CODE, requestCode);
        if (isServiceEnabled(ctx)) {
            ctx.startForegroundService(intent);
        } else {
            stopStaticService(ctx);
        }
    }

    private void stopSelfService() {
        stopStaticService(this);
    }

    /**
     * Reusing one notification id means later calls replace the shown notification instead of
     * adding another.
     */
    private void startInForeground() {
        startForeground(1105, buildNotification(this));
    }

    public static void setTickInterval(long duration) {
        tickInterval = duration;
    }

    /**
     * Restarts only when the count changes, so reporting the same value again costs nothing.
     */
    public static void updateScanProgress(Context ctx, int count) {
        if (scanProgress != count) {
            scanProgress = count;
            restart(ctx);
        }
    }

    /**
     * Refreshes the foreground notification when the service is enabled, otherwise stops the service.
     */
    public static void restart(Context ctx) {
        boolean isServiceRewind = isServiceEnabled(ctx);
        Intent intent = new Intent(ctx, StaticService.class);
        if (isServiceRewind) {
            intent.putExtra(EXTRA_REQ_CODE, REQ_CODE_UPDATE_NOTIFICATION);
        } else {
            intent.putExtra(EXTRA_REQ_CODE, REQ_CODE_STOP_SERVICE);
        }
        if (isServiceRewind) {
            ctx.startForegroundService(intent);
        } else {
            stopStaticService(ctx);
        }
    }

    private static void stopStaticService(Context ctx) {
        ctx.stopService(new Intent(ctx, StaticService.class));
    }

    public static void sendRequest(Context ctx, int code) {
        startWithRequest(ctx, code);
    }

    static long getTickInterval() {
        return tickInterval;
    }

    static HashMap getIntervalCallbacks() {
        return intervalCallbacks;
    }

    static long getStartTime() {
        return startTime;
    }

    /**
     * Returns false without change if the service is disabled or c is already registered;
     * otherwise it adds c and sends REQ_CODE_START_ONE_TIME, so callbacks get STATUS_START.
     */
    public static boolean addOneTimeCallback(Context ctx, ServiceCallback c) {
        Objects.requireNonNull(ctx);
        Objects.requireNonNull(c);
        if (!isServiceEnabled(ctx)) {
            return false;
        }
        if (oneTimeCallbacks.contains(c)) {
            return false;
        }
        oneTimeCallbacks.add(c);
        startWithRequest(ctx, REQ_CODE_START_ONE_TIME);
        return true;
    }

    /**
     * intervalInMS must be positive, or IllegalArgumentException is thrown. The first interval
     * callback records startTime and sends REQ_CODE_START_TICK to start ticking; later ones send
     * REQ_CODE_START_INTERVAL, which dispatches STATUS_START instead.
     */
    public static boolean registerWithInterval(Context ctx, ServiceCallback c, long intervalInMS) {
        Objects.requireNonNull(ctx);
        Objects.requireNonNull(c);
        checkArgument(intervalInMS > 0);
        if (!isServiceEnabled(ctx)) {
            return false;
        }
        int postEventCode = REQ_CODE_START_INTERVAL;
        if (intervalCallbacks.values().isEmpty()) {
            startTime = System.currentTimeMillis();
            postEventCode = REQ_CODE_START_TICK;
        }
        // tickInterval is overwritten before the duplicate check below, so even a call that
        // returns false changes the tick period.
        setTickInterval(intervalInMS);

        if (intervalCallbacks.get(intervalInMS) == null) {
            intervalCallbacks.put(intervalInMS, new HashSet<ServiceCallback>());
        }
        HashSet<ServiceCallback> intervalOfIntervals = intervalCallbacks.get(intervalInMS);
        if (intervalOfIntervals.contains(c)) {
            return false;
        }
        intervalOfIntervals.add(c);
        startWithRequest(ctx, postEventCode);
        return true;
    }

    /**
     * Moves c from oldVal to newVal, setting tickInterval to newVal first. Returns false if c was
     * not under oldVal. If removing c empties the map, re-registering counts as a first
     * registration and resets startTime.
     */
    public static boolean changeInterval(Context ctx, ServiceCallback c, long oldVal, long newVal) {
        Objects.requireNonNull(ctx);
        Objects.requireNonNull(c);
        checkArgument(oldVal > 0);
        checkArgument(newVal > 0);
        setTickInterval(newVal);
        if (!removeFromInterval(oldVal, c)) {
            return false;
        }
        if (!registerWithInterval(ctx, c, newVal)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts one monitor at a time, and further calls return false while the slot is taken. On
     * REQ_CODE_NOTIFY_MONITOR the service passes param to applyState, skipping negative values,
     * and then frees the slot.
     */
    public static boolean registerMonitor(Context ctx, AntivirusMonitor monitor, int param) {
        Objects.requireNonNull(ctx);
        Objects.requireNonNull(monitor);
        if (pendingMonitor != null) {
            return false;
        }
        pendingMonitor = monitor;
        pendingMonitorState = param; 
        startWithRequest(ctx, REQ_CODE_NOTIFY_MONITOR);
        return true;
    }

    /**
     * An interval whose set becomes empty is removed, so map emptiness tracks whether any interval
     * callback remains.
     */
    private static boolean removeFromInterval(long intervalInMS, ServiceCallback c) {
        if (intervalCallbacks.get(intervalInMS) == null) {
            return false;
        }
        boolean result = intervalCallbacks.get(intervalInMS).remove(c);
        if (intervalCallbacks.get(intervalInMS).isEmpty()) {
            intervalCallbacks.remove(intervalInMS);
        }
        return result;
    }

    /**
     * Removes c from every interval and from the one-time set, and returns false if it was in
     * neither. Stops the tick once no interval callbacks remain and stops the service once both
     * collections are empty.
     */
    public static boolean unregister(Context ctx, ServiceCallback c) {
        Objects.requireNonNull(ctx);
        Objects.requireNonNull(c);
        boolean removedInterval = removeFromAllIntervals(c);
        boolean removedOneTime = oneTimeCallbacks.remove(c);
        if (!removedInterval && !removedOneTime) {
            return false;
        }
        boolean intervalEmpty = intervalCallbacks.isEmpty();
        boolean oneTimeEmpty = oneTimeCallbacks.isEmpty();
        if (intervalEmpty) {
            startWithRequest(ctx, REQ_CODE_STOP_TICK);
        }
        if (intervalEmpty && oneTimeEmpty) {
            stopStaticService(ctx);
        }
        return true;
    }

    /**
     * intervalInMS must be a positive multiple of the current tickInterval: with 400, a value of
     * 1200 passes but 1000 throws IllegalArgumentException. Stops the tick when the last interval
     * callback is removed.
     */
    public static boolean removeIntervalCallback(Context ctx, ServiceCallback c, long intervalInMS) {
        Objects.requireNonNull(ctx);
        Objects.requireNonNull(c);
        checkArgument(intervalInMS > 0);
        checkArgument(intervalInMS % tickInterval == 0);
        if (!removeFromInterval(intervalInMS, c)) {
            return false;
        }
        if (intervalCallbacks.isEmpty()) {
            startWithRequest(ctx, REQ_CODE_STOP_TICK);
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A disabled service stops itself at once and skips the receiver and file watcher, so
        // onDestroy must cope with them being absent.
        if (!isServiceEnabled(this)) {
            stopStaticService(this);
        } else {
            startInForeground();
            registerEventReceiver();
            startFileWatching();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks hear STATUS_STOP_REQUEST before the static collections are cleared, so no
        // registration outlives this instance.
        dispatchStatus(ServiceCallback.STATUS_STOP_REQUEST);
        clearCallbacks();
        if (eventReceiver != null) {
            try {
                // unregisterReceiver throws when the receiver was never registered, as when
                // onCreate stopped early; that exception is ignored.
                unregisterReceiver(eventReceiver);
            } catch (Exception e) {
            }
            eventReceiver = null;
        }
        stopFileWatching();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sends an update request that rebuilds the notification, or stops the service if it is no
        // longer enabled.
        restart(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting this sticky service; callbacks get
        // STATUS_PAUSE and nothing else runs.
        if (intent == null) {
            dispatchStatus(ServiceCallback.STATUS_PAUSE);
            return START_STICKY;
        }
        int requestCode = intent.getIntExtra(EXTRA_REQ_CODE, REQ_CODE_NONE);
        switch (requestCode) {
            case REQ_CODE_STOP: {
                dispatchStatus(ServiceCallback.STATUS_STOP);
            }
            break;
            case REQ_CODE_STOP_TICK: {
                // Message 1 tells TickHandler to drop the pending tick message 3.
                tickHandler.sendEmptyMessage(1);
            }
            break;
            case REQ_CODE_UPDATE_NOTIFICATION: {
                startInForeground();
                new AppNotifier(this).refresh();
                dispatchStatus(ServiceCallback.STATUS_PAUSE);
            }
            break;
            case REQ_CODE_START_ONE_TIME:
            case REQ_CODE_START_INTERVAL: {
                dispatchStatus(ServiceCallback.STATUS_START);
            }
            break;
            case REQ_CODE_STOP_SERVICE: {
                stopSelfService();
                // START_NOT_STICKY keeps the system from restarting the service after this
                // explicit stop.
                return START_NOT_STICKY;
            }
            // Alert and status requests show their notification through AppNotifier and then stop
            // the service.
            case REQ_CODE_ALERT_NOTIFICATION: {
                new AppNotifier(this).showAlertNotification();
                stopSelf();
            }
            break;
            case REQ_CODE_STATUS_NOTIFICATION: {
                new AppNotifier(this).showStatusNotification();
                stopSelf();
            }
            break;
            case REQ_CODE_START_TICK: {
                // Posts the first tick; dispatchTick then reposts message 3 every tickInterval ms.
                tickHandler.sendEmptyMessage(3);
            }
            break;
            case REQ_CODE_NOTIFY_MONITOR: {
                // Applies the stored state only when one was given (non-negative), then frees the
                // slot in every case for the next registerMonitor.
                if (pendingMonitor != null && pendingMonitorState >= 0) {
                    pendingMonitor.applyState(pendingMonitorState);
                }
                pendingMonitor = null;
                pendingMonitorState = -1;
                break;
            }
            case REQ_CODE_NONE:
            case REQ_CODE_RESERVED_6:
            case REQ_CODE_RESERVED_8:
            default: {
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Drives interval callbacks with message 3 (tick) and message 1 (stop). The service is held
     * through a WeakReference, so queued messages do not keep it reachable, and a cleared
     * reference skips the tick.
     */
    private static class TickHandler extends Handler {
        private final WeakReference<StaticService> serviceRef;

        TickHandler(StaticService ctx) {
            serviceRef = new WeakReference<>(ctx);
        }

        @Override
        public void handleMessage(final Message msg) {
            // With no interval callbacks any message is ignored and no tick is reposted, which
            // ends the loop.
            if (getIntervalCallbacks().values().isEmpty()) {
                return;
            }
            switch (msg.what) {
                case 1: { // stop ticking
                    removeMessages(3);
                    break;
                }
                default: {
                    dispatchTick();
                }
            }
        }

        private void dispatchTick() {
            Context ctx = serviceRef.get();
            if (ctx == null) {
                return;
            }
            if (StaticService.getIntervalCallbacks().isEmpty()) {
                return;
            }
            // Elapsed time is rounded down to a whole tick. Example: with tickInterval 400 and
            // 1300 ms since startTime, elapsed is 1200; interval 400 fires (1200 % 400 = 0) while
            // interval 800 does not (1200 % 800 = 400).
            Long elapsed = (System.currentTimeMillis() - getStartTime()) / getTickInterval() * getTickInterval();
            Set<Long> intervals = StaticService.getIntervalCallbacks().keySet();
            for (Long interval : intervals) {
                if ((elapsed % interval) != 0) {
                    continue;
                }
                HashSet<ServiceCallback> calls = (HashSet<ServiceCallback>) StaticService.getIntervalCallbacks().get(interval);
                for (ServiceCallback call : calls) {
                    call.onServiceStatus(ctx, ServiceCallback.STATUS_TICK);
                }
            }
            // Clearing pending ticks before reposting keeps a single tick message in the queue.
            removeMessages(3);
            sendEmptyMessageDelayed(3, getTickInterval());
        }
    }

  /**
   * Creates the download observer once and gives it this service as context; startWatching runs on
   * each call.
   */
  public void startFileWatching() {
    if (downloadObserver == null) {
      downloadObserver = DownloadObserver.create();

      downloadObserver.setContext(this);
    }
    downloadObserver.startWatching();
  }

  /**
   * remove file watching.
   */
  public void stopFileWatching() {
    FileObserver observer = downloadObserver;
    if (observer != null) {
      observer.stopWatching();
      downloadObserver.setContext(null);
    }
    // Dropping the observer makes the next startFileWatching create a fresh one.
    downloadObserver = null;
  }

}
