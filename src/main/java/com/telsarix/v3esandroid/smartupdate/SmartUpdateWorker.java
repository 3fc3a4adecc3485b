/*
 * Runs one background job chosen by the integer "worker_type" in the input data: a smart update, a
 * reserve update or an update-time check. startWork creates a fresh future and an update listener,
 * then dispatches by type and returns the future. Each path either settles the future itself on a
 * failed check, a failed start or after the card step, or leaves it to the listener. The listener
 * settles it with success once the updater reports it has finished. Any unrecognised type fails at
 * once.
 */
package com.telsarix.v3esandroid.smartupdate;

import android.content.Context;
import android.os.PowerManager;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;

import androidx.annotation.NonNull;

import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.setting.AppDataResetter;
import com.google.common.util.concurrent.ListenableFuture;

public class SmartUpdateWorker extends ListenableWorker {
    public static final String WORKER_TYPE_KEY = "worker_type";
    /**
     * The receiver enqueues TYPE_SMART_UPDATE; a missing key reads as 0, matches no case and
     * fails.
     */
    public static final int TYPE_SMART_UPDATE = 2;
    public static final int TYPE_CHECK_TIME = 4;
    public static final int TYPE_RESERVE_UPDATE = 6;
    public static final String RESERVE_UPDATE_TAG = "reserve_update";
    /**
     * Created anew in startWork before any path runs; the first set decides the run's result and
     * later sets are ignored.
     */
    private SettableFuture<Result> completer;
    private int workerType;
    private SmartUpdater.UpdateListener updateListener;

    public SmartUpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        workerType = params.getInputData().getInt(WORKER_TYPE_KEY, 0);
    }

    private void startReserveUpdate() {
        DebugLog.logMessage("startReserveUpdate start in worker");
        Context context = getApplicationContext();
        if (!AuthManager.isAuthenticated(context)) {
            completer.set(Result.failure());
            return;
        }

        StaticService.restart(context);
        // The listener is added before the update starts, so a quick finish still reaches it.
        SmartUpdater.getInstance(context).addListener(updateListener);

        DebugLog.logMessage("startReserveUpdate called in worker");
        int result = SmartUpdater.getInstance(context).startUpdate(SmartUpdater.FLAG_SCHEDULED, false);
        // On a start error the data is reset, the listener removed and the run failed. On success
        // the data is reset too, but the future is left for onFinish to settle.
        if (result != 0) {
            DebugLog.logMessage("startReserveUpdate end in worker with error : " + result);

            AppDataResetter resetter = new AppDataResetter();
            resetter.reset(context, false);
            SmartUpdater.getInstance(getApplicationContext()).removeListener(updateListener);
            completer.set(Result.failure());
        } else {
            AppDataResetter resetter = new AppDataResetter();
            resetter.reset(context, false);
        }
    }

    private void startSmartUpdate() {
        DebugLog.logMessage("startSmartUpdate start in worker");

        Context context = getApplicationContext();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (!AuthManager.isAuthenticated(context)) {
            completer.set(Result.failure());
            return;
        }
        // isSmartUpdateDue also stamps the attempt time when due, so this check counts as an
        // attempt.
        if (!SmartUpdateReceiver.isSmartUpdateDue(context)) {
            completer.set(Result.failure());
            return;
        }
        // A null PowerManager is treated as screen-off and the update proceeds.
        if (pm != null && pm.isInteractive()) {
            completer.set(Result.failure());
            return;
        }
        StaticService.restart(context);
        SmartUpdater.getInstance(context).addListener(updateListener);

        DebugLog.logMessage("startSmartUpdate called in worker");
        int result = SmartUpdater.getInstance(context).startUpdate(SmartUpdater.FLAG_SMART_UPDATE, false);
        // On success nothing is set here; the run stays pending until onFinish.
        if (result != 0) {
            DebugLog.logMessage("startSmartUpdate end in worker with error : " + result);
            SmartUpdater.getInstance(getApplicationContext()).removeListener(updateListener);
            completer.set(Result.failure());
        }
    }

    private void checkUpdateTime() {
        DebugLog.logMessage("checkUpdateTime start");
        // Runs synchronously and always succeeds, passing false where the receiver's alarm passes
        // true.
        CardManager.addUpdateCard(false, 0, getApplicationContext());
        DebugLog.logMessage("checkUpdateTime end");
        completer.set(Result.success());
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        completer = SettableFuture.create();
        // Built per run so it captures this worker's future.
        updateListener = new SmartUpdater.UpdateListener() {
            @Override
            public void onProgress(int progress, int status) {
            }

            @Override
            public void onStart(int status) {
                DebugLog.logMessage("OnUpdateStart in worker in msdk");
            }

            @Override
            public void onFinish(int result, int status) {
                DebugLog.logMessage("OnUpdateFinish in worker in msdk");
                // The listener removes itself so later updates do not reach a worker whose run is
                // done.
                SmartUpdater.getInstance(getApplicationContext()).removeListener(updateListener);
                completer.set(Result.success());
            }
        };
        switch (workerType) {
            case TYPE_SMART_UPDATE: {
                startSmartUpdate();
                break;
            }
            case TYPE_RESERVE_UPDATE: {
                startReserveUpdate();
                break;
            }
            case TYPE_CHECK_TIME: {
                checkUpdateTime();
                break;
            }
            default: {
                completer.set(Result.failure());
                break;
            }
        }
        // The future may still be pending; WorkManager keeps the work running until it is set.
        return completer;
    }
}
