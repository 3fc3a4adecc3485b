/*
 * Watches which app is in the foreground on each service tick and shows a PIN overlay when a
 * filtered package comes up. onServiceStatus routes service codes either to onResume or to
 * onPause. onResume registers the periodic tick and refreshes the usage-access and overlay flags
 * that onPause depends on. onPause does the check: it ranks recent usage stats by last use, falls
 * back to the base class's running-package list, then decides whether to dismiss the block, skip,
 * or show the PIN view. The check, the dismiss path and the PIN result callback all share
 * blockedApk, blockActive and pincodeView.
 */
package com.telsarix.v3esandroid.appblock.service

import android.annotation.TargetApi
import android.app.usage.UsageEvents
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.telsarix.v3esandroid.appblock.AppBlockManager
import com.telsarix.v3esandroid.appblock.AppBlockCallback
import com.telsarix.v3esandroid.appblock.ActivityTracker
import com.telsarix.v3esandroid.appblock.BlockIntentFactory
import com.telsarix.v3esandroid.appblock.view.PincodeView
import com.telsarix.v3esandroid.main.V3EndpointSecurityApp
import com.telsarix.v3esandroid.service.ServiceCallback
import com.telsarix.v3esandroid.service.StaticService
import java.util.Collections

class ForegroundAppBlocker(private val context: Context) : BaseAppBlockService(context), AppBlockListener, ServiceCallback {
    private var pincodeView: PincodeView? = null

    /**
     * Registered with the application's activity lifecycle callbacks in init.
     */
    private var activityCallback = ActivityTracker()
    private var overlayEnabled = false
    /**
     * This value is kept across calls to hasRecentUsage, so if the 5-minute window holds no event
     * for the package, the result from an earlier query stands.
     */
    private var prevEventType = 0

    /**
     * Code 100 (right PIN) marks the block as active for the app let through; -100 clears the
     * remembered blocked package so it can be caught again.
     */
    private val dismissCallback = object : AppBlockCallback {
        override fun onResult(context: Context, code: Int) {
            when (code) {
                100 -> setBlockedPackage(blockedApk)
                -100 -> resetBlockedPackage()
            }
        }
    }

    /**
     * NEW_TASK is required here because the stored context is not guaranteed to be an Activity.
     */
    private fun goHome() {
        Intent().run {
            action = Intent.ACTION_MAIN
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addCategory(Intent.CATEGORY_HOME)
            context.startActivity(this)
        }
    }

    init {
        V3EndpointSecurityApp.getInstance().registerActivityLifecycleCallbacks(activityCallback)
    }

    companion object {
        /**
         * Arguments are reversed so that sorting puts the most recently used entry first; for
         * example, lastTimeUsed values 100 and 200 sort as 200, 100.
         */
        private fun compareLastUsed(first: UsageStats, second: UsageStats): Int = second.lastTimeUsed.compareTo(first.lastTimeUsed)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun filterBlockedPackages(statsList: MutableList<UsageStats>): ArrayList<String> {
        val ret = ArrayList<String>()
        for (stats in statsList) {
            val pkgName = stats.packageName
            if (launcherPackages.contains(pkgName)) {
                ret.add(pkgName)
            }
        }
        return ret
    }

    // 최근 5분간의 이벤트로 해당 패키지가 포그라운드 상태인지 확인한다.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun hasRecentUsage(context: Context, pkg: String): Boolean {
        val end = System.currentTimeMillis()
        val start = end - 5 * 60 * 1_000
        val usmgr = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val events = usmgr.queryEvents(start, end)
        var tempClass = ""
        // A MOVE_TO_FOREGROUND event remembers its class, and a later non-foreground event for
        // that same class ends the span. For example, FG(A) then BG(A) ends on background and
        // returns false, while FG(A), BG(A), FG(B) returns true.
        while (events.hasNextEvent()) {
            val ev = UsageEvents.Event()
            events.getNextEvent(ev)
            if (ev.packageName == pkg) {
                if (ev.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    tempClass = ev.className
                    prevEventType = ev.eventType                   
                } else if (tempClass == ev.className &&
                    ev.eventType != UsageEvents.Event.MOVE_TO_FOREGROUND
                ) {
                    prevEventType = ev.eventType
                    tempClass = ""
                }
            }
        }
        return prevEventType == UsageEvents.Event.MOVE_TO_FOREGROUND
    }

    override fun onScreenStateChanged(screenOn: Boolean) {
        // The key is written before acting because onStop reads it, and only a stored false lets
        // onStop dismiss the block and unregister.
        settings.putBoolean(powerDownKey, screenOn)
        if (screenOn) {
            onResume()
        }
        else {
            onStop()
            clearCachedApks()
        }
    }

    private fun showPincode(context: Context, runningApp: String, blockIntentFactory: BlockIntentFactory) {
        // Replacing the reference means isBlocking reports the visibility of this newest view
        // only.
        this.pincodeView = blockIntentFactory.createPincodeView(context)
        this.pincodeView!!.run {
            setDismissListener(dismissCallback)
            setPkgName(runningApp)
            show()
        }
    }

    protected fun dismissBlock(context: Context) {
        blockedApk = ""
        // A failing dismiss is swallowed so that the broadcast and the blockActive reset still
        // happen.
        try { pincodeView?.dismiss() } catch (e: Exception) {}
        context.sendBroadcast(Intent("ACTION_BLOCK_ACT_FINISH"))
        blockActive = false
    }

    override fun onStart() {
        StaticService.changeInterval(context, this, timeoutMillis, defaultDelay)
        delay = defaultDelay
    }

    override fun onStop() {
        if (!settings.getBoolean(powerDownKey, false)) {
            dismissBlock(context)
            StaticService.unregister(context, this)
        }
    }

    override fun onServiceStatus(context: Context, code: Int) {
        // Codes 0 and 2 resume and code 3 runs a foreground check. Code 1 drops the screen
        // receiver and returns early; every other code falls through to re-register the receiver.
        when (code) {
            0, 2
            -> {
                onResume()
            }
            3
            -> {
                onPause()
            }
            1 -> {
                screenReceiver?.let {
                    context.unregisterReceiver(it)
                    screenReceiver = null
                }
                return
            }
        }
        super.registerScreenReceiver(context)
    }

    override fun onResume() {
        if (isPowerDownEnabled()) {
            StaticService.registerWithInterval(context, this, delay)
            cacheEnabled = isCacheEnabled()
            usageAccessGranted = hasUsageAccess()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            overlayEnabled = Settings.canDrawOverlays(context)
        } else {
            overlayEnabled = true
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onPause() {
        var runningPackage: String?
        var prevPackage: String?
        val blockManager = AppBlockManager.getInstance(context)
        // Usage stats are used only when both usage access and overlay permission are held.
        // Otherwise only the first running package is taken.
        if (usageAccessGranted && overlayEnabled) {
            val end = System.currentTimeMillis()
            val start = end - 5 * 60 * 1_000
            val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            // Daily buckets are queried over the last 5 minutes, so only apps used in that window
            // can appear.
            val stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, start, end)
            if (stats.size > 0) {
                Collections.sort(stats) { p0, p1 -> compareLastUsed(p0, p1) }
                val runningApps = filterBlockedPackages(stats)
                runningPackage = runningApps.getOrNull(0)
                prevPackage = runningApps.getOrNull(1)
            } else {
                val packageList = super.getRunningPackages()
                runningPackage = packageList[0]
                prevPackage = packageList[1]
            }
        } else {
            val packageList = super.getRunningPackages()
            runningPackage = packageList[0]
        }
        if (runningPackage == null) return
        // A block that is showing for a package other than the one now in front is dismissed, and
        // the check ends there.
        if (isBlocking() && blockedApk != "" && runningPackage != blockedApk) {
            if (!hasRecentUsage(context, blockedApk)) {
                dismissBlock(context)
                return
            }
            else {
                dismissBlock(context)
                return
            }
        }
        else if ((runningPackage == blockedPackage) || isBlocking()) {
        }
        else if (runningPackage == context.packageName) {
            // The app's own package returns without changing state, so its own PIN screen does not
            // reset the remembered package.
            return
        }
        else {
            // Any other foreground app clears the remembered blocked package, so it can be caught
            // again later.
            resetBlockedPackage()
        }

        // Only packages with a matching filter are blocked. An already active block, a cached
        // package or a locked keyguard skips the check.
        if (blockManager!!.findFilter(runningPackage) != null) {
            if (blockActive || super.isCachedApk(runningPackage) || super.isKeyguardLocked(context)) {
                return
            }
            // The package is recorded as blockedApk only after the event log confirms it is in the
            // foreground; otherwise any showing block is dismissed.
            if (hasRecentUsage(context, runningPackage)) {
                blockedApk = runningPackage
            }
            else {
                if (isBlocking()) {
                    dismissBlock(context)
                }
                return
            }
            if (isBlocking()) {
                return
            }
            else {
                // A filter that yields no intent factory leaves the app unblocked.
                val jFactory = blockManager.getIntentFactory(blockManager.findFilter(runningPackage)!!) ?: return
                run {
                    showPincode(context, runningPackage, jFactory)
                }
            }
        }
        else if (isBlocking()) {
            dismissBlock(context)
        }
    }

    override fun isBlocking(): Boolean {
        // Returns true only while a PIN view exists and is currently shown.
        return pincodeView?.isShown ?: false
    }

    override fun onDestroy() {
        // The interval arguments are swapped relative to onStart, which puts the tick back on
        // timeoutMillis.
        StaticService.changeInterval(context, this, defaultDelay, timeoutMillis)
        delay = timeoutMillis
    }
}
