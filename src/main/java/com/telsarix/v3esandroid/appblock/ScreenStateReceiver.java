/*
 * Reacts to screen on and off broadcasts by driving the app block monitor held by AppBlockService.
 * On screen off it stops polling, locks apps and saves state in that order; on screen on it only
 * restarts polling.
 */
package com.telsarix.v3esandroid.appblock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.v3esandroid.appblock.service.AppBlockService;

public class ScreenStateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // screen off or screen on ..
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Before screen off
            AppBlockService.serviceHolder.get(context).getMonitor().stopPolling();
            // Polling is already stopped here, so lockApps and saveState run with no poll between
            // them; each call looks the monitor up again through the service holder.
            AppBlockService.serviceHolder.get(context).getMonitor().lockApps();
            AppBlockService.serviceHolder.get(context).getMonitor().saveState();
            // Save states
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Get States and restore
            AppBlockService.serviceHolder.get(context).getMonitor().startPolling();
        }
    }
}
