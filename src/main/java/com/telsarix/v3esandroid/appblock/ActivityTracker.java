package com.telsarix.v3esandroid.appblock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telsarix.v3esandroid.appblock.view.PincodeActivity;

/**
 * Follows the app-lock screen (PincodeActivity) through its life cycle: shown while it exists,
 * paused while another app is in front of it. Its end puts the mode back to unlock.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private BlockMode mode = BlockMode.unlockMode();
    private boolean lockScreenShown = false;
    private boolean lockScreenPaused = false;

    public void setMode(BlockMode mode) {
        this.mode = mode;
    }

    public BlockMode getMode() {
        return mode;
    }

    public boolean isLockScreenShown() {
        return lockScreenShown;
    }

    public boolean isLockScreenPaused() {
        return lockScreenPaused;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof PincodeActivity) {
            lockScreenShown = true;
            lockScreenPaused = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof PincodeActivity)
            lockScreenPaused = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof PincodeActivity)
            lockScreenPaused = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof PincodeActivity) {
            lockScreenShown = false;
            lockScreenPaused = false;
            mode = BlockMode.unlockMode();
        }
    }
}
