package com.telsarix.enginesdk.back;

import android.content.Context;

import androidx.annotation.Nullable;

import com.telsarix.enginesdk.AvEngine;
import com.telsarix.enginesdk.ProgressListener;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.antivirus.ListScanCallback;
import com.telsarix.enginesdk.antivirus.ListScanElement;
import com.telsarix.enginesdk.antivirus.ListScanResult;

/**
 * <p>백그라운드 스캐닝 서비스를 위해 제공되는 컨트롤러 추상 클래스.</p>
 *
 * 이 클래스는 백그라운드 스캐닝 진행 상태 모니터링을 위한 콜백 메서드를 선언하고,
 * 각 세부 이벤트에 대응하는 로직은 sub-class에서 구현.
 */
public abstract class ScanController {
    private static final String TAG = "h";

    // STATE_UNINITIALIZED - scan engine not initialized
    // STATE_INITIALIZED - scan engine initialized
    private static final int STATE_UNINITIALIZED = 0;
    private static final int STATE_INITIALIZED = 1;

    private int state;
    private Context context;
    private SDKManager sdkManager;
    private ScanHandler handler;

    ScanController(Context ctx) {
        sdkManager = null;
        handler = null;
        context = ctx;
        // The state is read once here and read again in unloadEngine, because the engine may have
        // been loaded or unloaded by then.
        state = detectEngineState();
    }

    /**
     * 엔진 객체가 초기화되어 있는지 확인하는 메서드.
     * @return 현재 상태를 나타내는 코드 값
     */
    private int detectEngineState() {
        // SDKManager.getInstance throws IllegalStateException when not initialized; that is
        // treated as uninitialized.
        try {
            sdkManager = SDKManager.getInstance();

            if (sdkManager == null) {
                return STATE_UNINITIALIZED;
            }

            SDKLogger.writeLogEntry(TAG, "Current state : Engine Initialized");
            return STATE_INITIALIZED;

        } catch (IllegalStateException ise) {
            SDKLogger.writeLogEntry(TAG, "Current state : Engine Uninitialized");
            return STATE_UNINITIALIZED;
        }
    }

    /**
     * 백그라운드 MDTI 스캐닝을 실행시키는 메서드.
     * 백그라운드에서 동작하는 세부 로직은 콜백 메서드로 작성됨.
     * @param ctx 인스턴스 컨텍스트<code>Context</code>
     * @param sdkManager SDK 관리자 객체
     */
    private void startBackgroundScan(Context ctx, SDKManager sdkManager) {
        if (handler == null) {
            handler = new ScanHandler(this);
        }

        int ret;
        try {
            AvEngine avEngine = (AvEngine) sdkManager.getEngine(1);

            ListScanElement job = new ListScanElement.ListScanElementBuilder(ctx)
                                                     .setDownDirScan(false)
                                                     .setHandler(handler)
                                                     .setMdtiOnly(true)
                                                     .build();

            // Checked after the job is built, so a null engine still reports -300 with no job.
            if (avEngine == null) {
                onScanError(-300, null);
                return;
            }

            SDKLogger.writeLogEntry(TAG, "Start background MDTI scan");

            ret = avEngine.scanList(job, new ListScanCallback() {
                @Override
                public void onStopped(int code, ListScanElement job, ListScanResult scanResult) {
                    SDKLogger.writeLogEntry(TAG, "onCancel : " + code);
                    ScanController.this.onCancel(code, job, scanResult);
                }

                @Override
                public void onError(int code, ListScanElement job) {
                    SDKLogger.writeLogEntry(TAG, "onScanError : " + code);
                    ScanController.this.onScanError(code, job);
                }

                @Override
                public void onProgress(int progress, int completed, int total) {
                    ScanController.this.onProgress(progress, completed, total);
                }

                @Override
                public void onCompleted(int code, ListScanElement job, ListScanResult scanResult) {
                    SDKLogger.writeLogEntry(TAG, "onComplete : " + code);
                    ScanController.this.onComplete(code, job, scanResult);
                }
            });
        } catch (Throwable t) {
            SDKLogger.writeLogEntry(TAG, "Exception during background scanning : " + t.getMessage());
            onScanError(-1, null);
            return;
        }

        // -3 means an earlier scan is still running. It is only logged, and no callback fires for
        // this call.
        if (ret == -3) {
            SDKLogger.writeLogEntry(TAG, "Previous task not finished");
        } else if(ret != 0) {
            SDKLogger.writeLogEntry(TAG, "Post scan error : " + ret);
            onScanError(ret, null);
        }
    }

    /**
     * 스캐닝 작업을 시작하기 위해 등록된 메서드.
     * 엔진이 초기화되지 않은 상태이면 먼저 초기화한 뒤 백그라운드 스캐닝을 시작.
     * @param license 엔진이 초기화될 경우 사용할 엔진 라이센스 문자열
     */
    void start(String license) {
        // The uninitialized case falls through into the scan after initializing successfully; a
        // failed initialization reports -17 and returns.
        switch (state) {
            case STATE_UNINITIALIZED:
                try {
                    SDKLogger.writeLogEntry(TAG, "Initializing new engine");
                    SDKManager.initialize(context, license);
                    sdkManager = SDKManager.getInstance();
                } catch (Throwable t) {
                    SDKLogger.writeLogEntry(TAG, "Initializing failed");
                    onScanError(-17, null);
                    return;
                }
                // fall through
            case STATE_INITIALIZED:
                startBackgroundScan(context, sdkManager);
        }
    }

    /**
     * 스캐닝 작업이 끝난 뒤 엔진을 unload 하는 메서드.
     * unload가 끝나면 onUnloaded 콜백 메서드가 호출됨.
     */
    void unloadEngine() {
        // Recomputes the state so a call after the engine is already gone is ignored rather than
        // failing.
        state = detectEngineState();

        if (state == STATE_UNINITIALIZED) {
            SDKLogger.writeLogEntry(TAG, "Ignore unload call: engine is not unload-able");
            return;
        }

        try {
            sdkManager = SDKManager.getInstance();
            sdkManager.unloadAll(new ProgressListener() {
                @Override
                public void onProgress(int progress) {
                    SDKLogger.writeLogEntry(TAG, "unload done");
                    // onUnloaded fires from the first progress callback of unloadAll.
                    onUnloaded();
                }
            });
        } catch (Throwable ignored) {
            // unload 실패시
            onScanError(-17, null);
        }
    }

    /**
     * 백그라운드 스캐닝이 취소되었을 때 호출되는 콜백 메서드.
     * @param code 백그라운드 작업 취소 코드
     * @param scanJob 취소된 스캔 작업 정보
     * @param scanResult 스캔 작업에 대한 결과 정보
     */
    public abstract void onCancel(int code, ListScanElement scanJob, ListScanResult scanResult);

    /**
     * 스캐닝을 시작하기 전 에러 또는 스캐닝 과정 중 에러가 발생했을 때 호출되는 콜백 메서드.
     * @param code 에러코드
     * @param job 에러와 관련된 스캔 작업 정보
     */
    public abstract void onScanError(int code, @Nullable ListScanElement job);

    /**
     * 백그라운드 스캐닝 중 작업 상태에 대한 메시지 처리를 수행하는 콜백 메서드.
     * @param code 스캐닝 상태 메시지에 대한 코드 값
     * @param obj 스캐닝 상태 메시지 객체
     */
    public abstract void onMessage(int code, Object obj);

    /**
     * {@link ScanController#unloadEngine()}으로 엔진 unload 작업이 종료되었을 때 호출되는 콜백 메서드.
     */
    public abstract void onUnloaded();

    /**
     * 백그라운드 스캐닝 중 스캔 진행 정도를 처리하는 콜백 메서드. {@link ListScanCallback#onProgress(int, int, int)}와 동일하다.
     * @param progress 진행 정도(퍼센트)
     * @param completed 처리된 개수
     * @param total 전체 개수
     */
    public abstract void onProgress(int progress, int completed, int total);

    /**
     * 백그라운드 스캐닝이 성공적으로 완료되었을 때 호출되는 콜백 메서드. {@link ListScanCallback#onCompleted}와 동일하다.
     * @param code 백그라운드 작업 완료 코드
     * @param job 완료된 스캔 작업 정보
     * @param result 스캔 작업에 대한 결과 정보
     */
    public abstract void onComplete(int code, ListScanElement job, ListScanResult result);
}
