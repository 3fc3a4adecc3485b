package com.telsarix.enginesdk.back;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.telsarix.enginesdk.SDKLogger;

/**
 * 스캐닝 서비스를 등록 또는 취소하기 위한 스캐닝 서비스 스케쥴링 제어 클래스.
 */
public class ScanScheduler{
    static final int REQUEST_CODE = 636118;
    /**
     * 60,000 ms in one minute.
     */
    static final long MINUTE_MS = 1000 * 60;

    private long intervalMinutes;
    private String license;
    private boolean runOnBoot;
    private Class serviceClass;

    private static final String TAG = "g";

    /**
     * Public, so separate instances can exist alongside getInstance.
     */
    public ScanScheduler() {
        intervalMinutes = 0;
        license = null;
        runOnBoot = false;
        serviceClass = null;
    }

    private static volatile ScanScheduler instance;

    /**
     * 백그라운드 스캐닝을 담당하도록 등록된 서비스 클래스.
     * @return 등록된 서비스 클래스 객체
     */
    public Class getServiceClass() {
        return serviceClass;
    }

    /**
     * 스케쥴링 서비스가 구동될 때 사용될 엔진 라이센스
     * @return 등록된 엔진 라이센스
     */
    public String getLicense() {
        return license;
    }

    /**
     * 등록된 스캐닝 주기
     * @return 스케쥴링 주기 값
     */
    public long getIntervalMinutes() {
        return intervalMinutes;
    }

    /**
     * <code>ScanScheduler</code> 클래스의 싱글톤 인스턴스를 리턴.
     * 인스턴스가 null 인 경우에만 새로 생성됨.
     * @return {@link ScanScheduler} 객체
     */
    public static ScanScheduler getInstance() {
        // Double-checked locking; the instance field is volatile so the published object is fully
        // built.
        if (instance == null) {
            synchronized (ScanScheduler.class) {
                if (instance == null) {
                    instance = new ScanScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * 주기적 백그라운드 스캐닝을 스케쥴링.
     * 등록된 주기(분)를 밀리초로 변환하여 사용.
     * @param context App Context
     */
    public int schedule(@NonNull Context context) {
        SDKLogger.writeTaggedLog(TAG, "ScheduledScan - initialize");

        long periodMs = intervalMinutes * MINUTE_MS;
        SDKLogger.writeLogEntry(TAG, "Scheduler Nougat - initialize");

        NougatScheduler scheduler = new NougatScheduler(context);
        return scheduler.schedule(periodMs, license, runOnBoot, serviceClass);
    }

    /**
     * 디바이스 부트시에 구동할지 여부에 대한 플래그
     * @return true or false
     */
    public boolean isRunOnBoot() {
        return runOnBoot;
    }

    /**
     * 엔진 라이센스를 등록하는 메서드.
     * @param license 엔진 라이센스 문자열
     * @return <code>ScanScheduler</code>
     */
    public ScanScheduler setLicense(String license) {
        this.license = license;
        return this;
    }

    /**
     * 스캐닝 주기를 분 단위로 등록하는 메서드.
     * @param minutes 분 단위 백그라운드 스캐닝 주기
     * @return <code>ScanScheduler</code>
     */
    public ScanScheduler setIntervalMinutes(long minutes) {
        intervalMinutes = minutes;
        return this;
    }

    /**
     * 디바이스 부트시에 스케쥴을 다시 등록하도록 설정.
     * @return <code>ScanScheduler</code>
     */
    @RequiresPermission("android.permission.RECEIVE_BOOT_COMPLETED")
    public ScanScheduler setRunOnBoot() {
        runOnBoot = true;
        return this;
    }

    /**
     * 백그라운드 스캐닝을 담당하게 될 클래스를 등록.
     * 등록하는 클래스는 <code>ScanJobService</code> 혹은 <code>ScanService</code> 상속 클래스.
     * @return <code>ScanScheduler</code>
     */
    public ScanScheduler setServiceClass(Class serviceClass) {
        this.serviceClass = serviceClass;
        return this;
    }

    /**
     * 주기적 백그라운드 스캐닝 등록을 취소하는 메서드.
     * @param context App Context
     */
    public int cancel(@NonNull Context context) {
        // Cancellation ignores this object's fields; only the context is used.
        SDKLogger.writeTaggedLog(TAG, "ScheduledScan - stop");
        int ret;

        SDKLogger.writeLogEntry(TAG, "Scheduler Nougat - stop");
        NougatScheduler scheduler = new NougatScheduler(context);
        ret = scheduler.cancel();
        return ret;
    }
}
