package com.telsarix.enginesdk.back;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.antivirus.ListScanElement;
import com.telsarix.enginesdk.antivirus.ListScanResult;

import java.util.List;

/**
 * <code>ScanService</code>는 자동 스캐닝 서비스를 추상화한 서비스 클래스.
 *
 * 프로세스가 포그라운드에 있는 동안은 로직이 실행되지 않음.
 * 단순히 백그라운드에서 스캔한 후 결과를 반환하는 스캐닝 로직을 <code>handleScanComplete</code> 메서드에서 구현.
 *
 * 이 클래스를 사용하는 클라이언트 쪽에서는 <code>Service</code> 클래스와 동일한 방식으로
 * <code>AndroidManifest.xml</code>에 서비스를 등록해야 함.
 */
public abstract class ScanService extends Service {
    private static final String TAG = "e";

    private ScanController controller;

    /**
     * 포그라운드 조건 확인 및 백그라운드 스캐닝 시작 호출까지 담당하는 메서드
     * @param ctx ScanController에 wrapping될 애플리케이션 Context
     * @param license 엔진 라이센스 문자열
     */
    private void startScan(Context ctx, String license) {
        // Nothing runs while the app has a running task.
        if (!isAppInBackground(ctx)) {
            SDKLogger.writeLogEntry(TAG, "Process is now in foreground");

            return;
        }

        controller = new ScanController(ctx) {
            @Override
            public void onCancel(int code, ListScanElement job, ListScanResult scanResult) {
                handleScanFinished(true, true);
            }

            @Override
            public void onScanError(int code, ListScanElement job) {
                boolean shouldTerminate = handleScanError(code, job);

                // -17 means init or unload failed, so unloading is not tried again.
                if (code == -17) {
                    // 엔진 초기화 또는 unload 실패: unload 를 다시 호출하지 않음
                    handleScanFinished(false, shouldTerminate);
                } else {
                    handleScanFinished(true, shouldTerminate);
                }
            }

            @Override
            public void onMessage(int code, Object obj) {
                handleMessage(code, obj);
            }

            @Override
            public void onProgress(int progress, int completed, int total) {
            }

            @Override
            public void onUnloaded() {
                // service will stop
                terminateService();
            }

            @Override
            public void onComplete(int code, ListScanElement job, ListScanResult scanResult) {
                boolean shouldTerminate = handleScanComplete(code, job, scanResult);
                handleScanFinished(true, shouldTerminate);
            }
        };

        controller.start(license);
    }

    /**
     * 이 앱의 실행 중인 태스크가 없는지 확인.
     * @param ctx App Context
     * @return 백그라운드 상태이면 true
     */
    private boolean isAppInBackground(Context ctx) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<ActivityManager.AppTask> list = am.getAppTasks();

            for (ActivityManager.AppTask appTask : list) {
                ActivityManager.RecentTaskInfo info = appTask.getTaskInfo();

                if (info == null) {
                    continue;
                }

                if (info.isRunning) {
                    return false;
                }
            }

            return true;
        }

        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

        if (list == null) {
            return true;
        }

        for (ActivityManager.RunningTaskInfo info : list) {
            if(info.baseActivity == null || info.topActivity == null) {
                continue;
            }

            String psName = info.baseActivity.getPackageName();
            if(psName.equals(ctx.getPackageName())) {
                return false;
            }
        }

        return true;
    }

    /**
     * 스캐닝이 완료된 이후 시스템 리소스 정리와 관련된 동작을 수행하는 메서드.
     * @param unload 스캐닝 후 자동 unload 호출 여부
     * @param terminate terminate 호출 여부
     */
    private void handleScanFinished(boolean unload, boolean terminate) {
        if (!unload) {
            if (terminate) {
                terminateService();
            }
            return;
        }

        if (controller == null) {
            if (terminate) {
                terminateService();
            }
            return;
        }

        if (isAppInBackground(getApplicationContext())) {
            SDKLogger.writeLogEntry(TAG, "Is in background : unload called");
            controller.unloadEngine();
        } else {
            SDKLogger.writeLogEntry(TAG, "Ignore unload call: app is now in foreground");
        }
    }

    /**
     * 프로세스 종료 콜백 메서드.
     */
    private void terminateService() {
        SDKLogger.writeLogEntry(TAG, "onTerminate all");
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 전달된 라이센스로 엔진 초기화 및 백그라운드 스캐닝을 시작하고,
     * 에러 코드가 전달된 경우 handleScanError로 처리.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or missing extras reports -15 and never unloads.
        if (intent == null) {
            handleScanFinished(false, handleScanError(-15, null));
            return START_NOT_STICKY;
        }

        if (intent.getExtras() == null) {
            handleScanFinished(false, handleScanError(-15, null));
            return START_NOT_STICKY;
        }

        int error = intent.getExtras().getInt(ScanExtras.EXTRA_ERROR, 0);
        // -1 is the error signal sent by AlarmScheduler.reportError.
        if (error == -1) {
            handleScanFinished(true, handleScanError(error, null));
            return START_NOT_STICKY;
        }

        startScan(getApplicationContext(), intent.getExtras().getString(ScanExtras.EXTRA_LICENSE));
        return START_NOT_STICKY;
    }

    /**
     * onStartCommand 또는 백그라운드 작업 중에 발생하는 에러를 처리할 때 구현할 사항을 작성.
     * true를 리턴하면 서비스를 종료.
     * @param code 백그라운드 작업 중 발생한 에러코드
     * @param job 에러와 관련된 스캔 작업 정보
     * @return service terminate() 호출 여부
     */
    public abstract boolean handleScanError(int code, @Nullable ListScanElement job);

    /**
     * 백그라운드 스캐닝이 성공적으로 완료되었을 때 호출되는 콜백 메서드. <code>ScanController.onComplete</code>와 동일.
     * @param code 백그라운드 작업 완료 코드
     * @param job 완료된 스캔 작업 정보
     * @param result 스캔 작업에 대한 결과 정보
     * @return service terminate() 호출 여부
     */
    public abstract boolean handleScanComplete(int code, ListScanElement job, ListScanResult result);

    /**
     * 백그라운드 스캐닝 중 작업 상태에 대한 메시지 처리를 수행하는 콜백 메서드. <code>ScanController.onMessage</code>와 동일.
     * @param code 스캐닝 상태 메시지에 대한 코드 값
     * @param obj 스캐닝 상태 메시지 객체
     */
    public abstract void handleMessage(int code, Object obj);
}
