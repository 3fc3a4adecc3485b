/*
 * Watches which app is in the foreground and shows a PIN lock screen over any app that
 * AppBlockManager has a filter for. Each check runs in onPause, which onServiceStatus calls for
 * status code 3. A check reads the newest packages from usage stats, or from getRunningPackages
 * when there is no usage access or no stats, then either closes a lock that is no longer needed,
 * resets the blocked package, or launches the lock screen. The ActivityTracker and the
 * OverlayController callback share the block state: the tracker reports the lock screen's mode and
 * pause state, and the callback's result sets or clears the blocked package. Screen on and off
 * events and service status codes start and stop the periodic registration.
 */
package com.telsarix.v3esandroid.appblock.service

import android.annotation.TargetApi
import android.app.usage.UsageEvents
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import com.telsarix.v3esandroid.appblock.ActivityTracker
import com.telsarix.v3esandroid.appblock.AppBlockCallback
import com.telsarix.v3esandroid.appblock.AppBlockManager
import com.telsarix.v3esandroid.appblock.BlockIntentFactory
import com.telsarix.v3esandroid.appblock.BlockMode
import com.telsarix.v3esandroid.appblock.applist.AppLockListManager
import com.telsarix.v3esandroid.appblock.view.OverlayController
import com.telsarix.v3esandroid.main.V3EndpointSecurityApp
import com.telsarix.v3esandroid.service.ServiceCallback
import com.telsarix.v3esandroid.service.StaticService
import java.util.SortedMap
import java.util.TreeMap

internal class CarrierAppMonitor(c: Context) : BaseAppBlockService(c), AppBlockListener, ServiceCallback {
    private val blockCallback: AppBlockCallback
    private val appContext: Context

    /**
     * Registered on the application in init, so it follows this app's own activities, including
     * the lock screen; onPause reads its shown, paused and mode state.
     */
    private var activityCallback: ActivityTracker

    init {
        this.appContext = c
        this.activityCallback = ActivityTracker()
        V3EndpointSecurityApp.getInstance().registerActivityLifecycleCallbacks(this.activityCallback)
        // Passed to OverlayController every time the lock screen launches, so the PIN result
        // reaches this instance.
        this.blockCallback = object : AppBlockCallback {
            override fun onResult(ctx: Context, r: Int) {
                when (r) {
                    // 100 (right PIN) marks the block as active for the app let through; -100
                    // clears the blocked package so the next check may block again.
                    100 -> setBlockedPackage(blockedApk)
                    -100 -> resetBlockedPackage()
                }
            }
        }
    }

    /**
     * Walks the TreeMap keys from the newest lastTimeUsed towards older ones. It keeps only
     * packages found in launcherPackages and stops after two, newest first. For example, if the
     * newest entry is not listed and the next two are A then B, it returns [A, B]. The first
     * element becomes currentApp and the second becomes topClassName in onPause.
     */
    @TargetApi(21)
    private fun getRecentPackages(stats: SortedMap<Long, UsageStats>): ArrayList<String> {
        var key: Long? = null
        val apps = ArrayList<String>()
        // The keys of a TreeMap come out in ascending order, so the highest index holds the most
        // recent use.
        val keys = stats.keys.toTypedArray()
        var i = stats.size - 1
        while (i > 0) {
            key = keys[i]
            val currentApp = stats[key]!!.packageName
            if (launcherPackages.contains(currentApp)) {
                apps.add(currentApp)
                if (apps.size == 2) {
                    break
                }
            }
            i--
        }
        return apps
    }

    /**
     * Replays the last five minutes of usage events for one package. An event of type 1 records
     * its class name and type. A later event from that same class with another type overwrites the
     * type and clears the class. For example, type 1 for class A followed by type 2 for A returns
     * 2. If the package has no events in the window, the method returns 0.
     */
    @TargetApi(21)
    private fun getLastEventType(c: Context, packageToCheck: String): Int {
        var eventType = 0
        var currentClassName = ""
        val ce = System.currentTimeMillis()
        val usageEvents = (c.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
            .queryEvents(ce - 5 * 60 * 1000, ce)
        loop@ do {
            val hasNest = usageEvents.hasNextEvent()

            if (!hasNest) {
                break@loop
            }
            val event = UsageEvents.Event()
            usageEvents.getNextEvent(event)
            if (event.getPackageName() == packageToCheck) {
                if (event.getEventType() == 1) {
                    currentClassName = event.getClassName()
                    eventType = event.getEventType()
                } else {
                    if (currentClassName == event.getClassName()) {
                        if (event.getEventType() != 1) {
                            eventType = event.getEventType()
                            // the matching activity left the foreground; start tracking anew
                            currentClassName = ""
                            continue@loop
                        }
                    }
                }
            }
        } while (true)

        return eventType
    }

    /**
     * 잠금 화면 출력
     */
    private fun launchLockScreen(context: Context, pkg: String, factory: BlockIntentFactory) {
        // The lock screen gets the locked package and a request id. NEW_TASK is needed to start an
        // activity from a non-activity context, and NO_HISTORY plus EXCLUDE_FROM_RECENTS keep the
        // lock out of the back stack and the recents list.
        val blockIntent: Intent
        blockIntent = factory.createIntent(context)
        blockIntent.putExtra("pin.req.id", 9)
        blockIntent.putExtra("lock.app", pkg)
        blockIntent.flags = (Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        context.startActivity(blockIntent)
        // Lock mode is set after the activity starts, and onPause reads this mode when it decides
        // whether to reset the blocked package.
        this.activityCallback.setMode(BlockMode.lockMode())
        OverlayController.setCallback(this.blockCallback)
    }

    override fun onStart() {
        // The base interval is switched to defaultDelay, and delay is kept in step because
        // onResume registers with delay. onDestroy reverses both.
        StaticService.changeInterval(this.context, this, timeoutMillis, defaultDelay)
        delay = defaultDelay
    }

    override fun onScreenStateChanged(isScreenOn: Boolean) {
        // The screen state is stored under powerDownKey before onStop reads it. On screen off the
        // stored value is false, so onStop always finishes the block and unregisters.
        this.settings.putBoolean(this.powerDownKey, isScreenOn)
        if (isScreenOn) {
            onResume()
        } else {
            onStop()
            super.clearCachedApks()
        }
    }

    override fun onStop() {
        if (!this.settings.getBoolean(this.powerDownKey, false)) {
            sendBlockFinished()
            StaticService.unregister(this.context, this)
        }
    }

    override fun onServiceStatus(context: Context, code: Int) {
        // Status 1 only drops the screen receiver and returns. Every other code, including
        // unlisted ones, falls through and registers the screen receiver.
        when (code) {
            0, 2 -> this.onResume()
            3 -> this.onPause()
            1 -> {
                if (this.screenReceiver != null) {
                    context.unregisterReceiver(this.screenReceiver)
                    this.screenReceiver = null
                }
                return
            }
        }
        super.registerScreenReceiver(context)
    }

    override fun onResume() {
        // Registration and the refresh of the cache and usage-access flags happen only when
        // isPowerDownEnabled is true.
        if (super.isPowerDownEnabled()) {
            StaticService.registerWithInterval(this.context, this, this.delay)
            this.cacheEnabled = super.isCacheEnabled()
            usageAccessGranted = super.hasUsageAccess()
        }
    }

    @TargetApi(21)
    override fun onPause() {
        val factory = AppBlockManager.getInstance(this.context)
        val currentApp: String?
        val topClassName: String?
        val activeTime: Int

        if (usageAccessGranted) {
            val ce = System.currentTimeMillis()
            val usageStats = (appContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager)
                .queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ce - 5 * 60 * 1000, ce)
            // Without any stats in the last five minutes, the check falls back to the same path
            // used when usage access is missing, with activeTime 0.
            if (usageStats.size > 0) {
                val sortedMap = TreeMap<Long, UsageStats>()
                for (currentStats in usageStats) {
                    // Stats are keyed by lastTimeUsed. When two entries share a time, the later
                    // one in the list replaces the earlier one.
                    sortedMap.put(currentStats.lastTimeUsed, currentStats)
                }

                var recentlyUsedApps: java.util.ArrayList<String>? = null
                if (!sortedMap.isEmpty()) {
                    recentlyUsedApps = getRecentPackages(sortedMap)
                }
                var runningApp: String? = null
                var nextRunningApp: String? = null
                if (recentlyUsedApps != null && recentlyUsedApps.size > 0) {
                    runningApp = recentlyUsedApps[0]
                    if (recentlyUsedApps.size > 1) {
                        nextRunningApp = recentlyUsedApps[1]
                    }
                }
                currentApp = runningApp
                topClassName = nextRunningApp
                activeTime = getLastEventType(this.appContext, runningApp ?: "")
            } else {
                val result = getRunningPackages()
                currentApp = result[0]
                topClassName = result[1]
                activeTime = 0
            }
        } else {
            val result = getRunningPackages()
            currentApp = result[0]
            topClassName = result[1]
            activeTime = 0
        }

        if (currentApp == null) {
            return
        }

        // While the lock is showing, it is closed when the user has moved to packages other than
        // blockedApk. It is also closed when the lock screen is paused and the second package is a
        // launcher or is on the lock list.
        if (this.activityCallback.isLockScreenShown() && topClassName != null) {
            if (blockedApk != "" && currentApp != blockedApk && topClassName != blockedApk) {
                sendBlockFinished()
                return
            }

            if (this.activityCallback.isLockScreenPaused()) {
                var isLauncher: Boolean
                isLauncher = factory!!.isLauncherPackage(topClassName)
                if (isLauncher) {
                    sendBlockFinished()
                    return
                } else if (AppLockListManager.getInstance(context).contains(topClassName)) {
                    sendBlockFinished()
                    return
                }
            }
        }

        // In unlock mode, leaving the allowed package clears it, so the package is checked again
        // on a later visit. The exception is when this app itself is on top, the lock screen is
        // not paused, and the allowed package is second.
        if (currentApp != blockedPackage && this.activityCallback.getMode() == BlockMode.unlockMode() && topClassName != null) {
            if (currentApp == this.appContext.packageName && !this.activityCallback.isLockScreenPaused() && topClassName == blockedPackage) {
                return
            }
            resetBlockedPackage()
        }

        val filter = factory!!.findFilter(currentApp)
        if (filter != null && (!this.blockActive && !this.activityCallback.isLockScreenShown() && !super.isCachedApk(currentApp) && !isKeyguardLocked(this.appContext))) {
            // Any last event type above 1 from getLastEventType skips blocking on this check.
            // Values 0 and 1 go on to block.
            if (activeTime > 1) {
                return
            }
            // blockedApk is set before the intent factory lookup, so it is the package the
            // callback passes to setBlockedPackage when the result is 100.
            this.blockedApk = currentApp
            val f = factory.getIntentFactory(filter) ?: return
            launchLockScreen(appContext, currentApp, f)
        }
    }

    override fun onDestroy() {
        // Restores the interval that onStart replaced and sets delay back to timeoutMillis for any
        // later onResume.
        StaticService.changeInterval(this.context, this, defaultDelay, timeoutMillis)
        this.delay = timeoutMillis
    }
}
