package com.telsarix.enginesdk.back;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.telsarix.enginesdk.SDKLogger;

/**
 * AlarmManager 를 이용한 스캐닝 스케쥴러 구현체로, 클라이언트에서 사용하지 않는 클래스 임
 */
class AlarmScheduler {
    private static final String TAG = "j";

    private Context context;
    private String serviceClassName;
    private Class serviceClass;
    private String license = null;

    AlarmScheduler(Context ctx) {
        context = ctx;
    }

    /**
     * 알람이 등록되어 있는지 체크
     * @param ctx App Context
     * @return 이미 등록되어 있으면 true
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private boolean isAlarmRegistered(Context ctx) {
        Intent intent = new Intent(ctx, SchedulerReceiver.class);
        PendingIntent pendingIntent;

        // FLAG_NO_CREATE returns null when no matching broadcast intent exists. Extras do not
        // matter for the match, so any license matches.
        pendingIntent = PendingIntent.getBroadcast(ctx, ScanScheduler.REQUEST_CODE, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent != null;
    }

    /**
     * AlarmManager 에 이벤트를 설정(현재 시각 + 주기, 단위: ms).
     * @param pendingIntent 알람매니저에 등록할 PendingIntent
     * @param period 실행 주기
     * @return 알람 등록을 호출한 결과 코드
     */
    @SuppressLint("MissingPermission")
    private int scheduleAlarm(PendingIntent pendingIntent, long period) {
        // -15 for a non-positive period or no license; -17 when AlarmManager is unavailable.
        if ((period <= 0) || (license == null)) {
            return -15;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (am == null) {
            return -17;
        }

        long current = System.currentTimeMillis();

        // The alarm fires once; period is in milliseconds relative to wall-clock time.
        am.setExact(AlarmManager.RTC_WAKEUP, current + period, pendingIntent);

        return 0;
    }

    /**
     * 주기 단위 백그라운드 스케쥴 등록의 실제 구현부
     * @param period 실행 주기
     * @param license 엔진 라이센스 문자열
     * @param persisted 부트 시 재등록 여부
     * @return 스케쥴 등록 결과 코드
     */
    private int schedule(long period, String license, boolean persisted) {
        int scheduled;

        // Assigned before scheduleAlarm reads it, so its null check sees this license.
        this.license = license;

        Intent intent = new Intent(context, SchedulerReceiver.class);
        intent.putExtra(ScanExtras.EXTRA_LICENSE, license);
        intent.putExtra(ScanExtras.EXTRA_PERIOD, period);
        intent.putExtra(ScanExtras.EXTRA_PERSISTED, persisted);
        intent.putExtra(ScanExtras.EXTRA_CLASS, serviceClassName);

        // With persisted set, the settings are written to storage for re-registration at boot;
        // otherwise storage is cleared.
        if (persisted) {
            SchedulerStorage.saveLicense(context, license);
            SchedulerStorage.savePeriod(context, period);
            SchedulerStorage.savePersisted(context, persisted);
            SchedulerStorage.saveClass(context, serviceClassName);
        } else {
            SchedulerStorage.clear(context);
        }

        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, ScanScheduler.REQUEST_CODE, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        scheduled = scheduleAlarm(pendingIntent, period);

        return scheduled;
    }

    /**
     * 등록된 서비스 클래스를 엔진 라이센스와 함께 실행.
     * @return 서비스 실행 결과 코드
     */
    int start() {
        // Both serviceClassName and license come from a previous schedule call on this same
        // instance; -15 if either is missing.
        if (serviceClassName == null) {
            return -15;
        }

        if (license == null) {
            return -15;
        }

        try {
            serviceClass = Class.forName(serviceClassName);
        } catch (ClassNotFoundException re) {
            SDKLogger.writeLogEntry(TAG, re.getMessage() + "");
        }

        // An earlier successful lookup leaves serviceClass set, so a later failed lookup may still
        // start that class.
        if (serviceClass == null) {
            return -1;
        }

        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(ScanExtras.EXTRA_LICENSE, license);

        ComponentName name = context.startService(intent);

        // startService returns null when the service could not be found.
        if (name == null) {
            return -1;
        }

        return 0;
    }

    /**
     * 서비스 클래스를 지정하여 스케쥴 등록.
     * @param period 실행 주기
     * @param license 엔진 라이센스 문자열
     * @param persisted 부트 시 재등록 여부
     * @param serviceClass 서비스 클래스
     * @return 스케쥴 등록 결과 코드
     */
    int scheduleWithClass(long period, String license, boolean persisted, Class serviceClass) {
        return scheduleWithClassName(period, license, persisted, serviceClass.getName());
    }

    /**
     * 서비스 클래스 이름을 지정하여 스케쥴 등록.
     * @param period 실행 주기
     * @param license 엔진 라이센스 문자열
     * @param persisted 부트 시 재등록 여부
     * @param className 서비스 클래스 이름
     * @return 스케쥴 등록 결과 코드
     */
    int scheduleWithClassName(long period, String license, boolean persisted, String className) {
        serviceClassName = className;
        return schedule(period, license, persisted);
    }

    /**
     * 에러 신호를 처리하기 위해 등록된 서비스를 실행
     */
    void reportError() {
        if (serviceClassName == null) {
            return;
        }

        try {
            serviceClass = Class.forName(serviceClassName);
        } catch (ClassNotFoundException re) {
            SDKLogger.writeLogEntry(TAG, re.getMessage() + "");
        }

        if (serviceClass == null) {
            return;
        }

        Intent intent = new Intent(context, serviceClass);
        // -1 makes the service's onStartCommand take its error path.
        intent.putExtra(ScanExtras.EXTRA_ERROR, -1);
        context.startService(intent);
    }

    /**
     * 등록된 알람과 인텐트를 취소하고 부트시 실행 플래그를 해제.
     * @return 결과 코드
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    int cancel() {
        Intent intent = new Intent(context, SchedulerReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                ScanScheduler.REQUEST_CODE, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (pendingIntent != null) {
            // Remove any previous registration for this alarm
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        // The boot re-registration flag is cleared even when no alarm was found. The return is -1
        // only if a matching intent still exists after cancelling.
        SchedulerStorage.savePersisted(context, false);

        if (isAlarmRegistered(context)) {
            return -1;
        }

        return 0;
    }
}
