package com.telsarix.enginesdk.secureview;

import android.content.Context;

import com.telsarix.enginesdk.SDKLogger;

/**
 * Public entry point. Each call uses the manifest Application if it subclasses
 * SecureViewApplication, otherwise the getInstance singleton.
 */
public class SecureViewManager {

    private static final String logTag = "SecureViewManager";
    /**
     * Walks the superclass chain and stops at Object, whose superclass is null.
     */
    private boolean isSecureViewSubclass(Class context) {
        if (context.equals(SecureViewApplication.class)) {
            return true;
        }

        if (context.getSuperclass() != null) {
            return isSecureViewSubclass(context.getSuperclass());
        }

        return false;
    }

    private static volatile SecureViewManager instance = null;

    public static SecureViewManager getInstance() {
        if (instance == null) {

            synchronized (SecureViewManager.class) {
                if (instance == null) {
                    instance = new SecureViewManager();
                }
            }
        }
        return instance;
    }


    /**
     * 애플리케이션이 {@link SecureViewApplication} 의 서브 클래스로 매니페스트에 등록되어 있는지 판단함.
     *
     * @param context : {@link Context} 현재 애플리케이션의 컨텍스트
     * @return 매니페스트 등록 여부.<br>{@code true = 등록됨, false = 등록되지 않음.}
     */
    private boolean isManifestRegistered(Context context) {
        if (isSecureViewSubclass(context.getClass())) {
            SDKLogger.writeTaggedLog(logTag,
                    "Application is registered in manifest using secureViewApp as superclass");
            return true;
        }

        SDKLogger.writeTaggedLog(logTag, "secureViewApp not initialized");
        return false;
    }

    /**
     * 차단 대상에서 제외할 클래스를 설정함
     * @param c 제외할 클래스 목록
     */
    public void setExcludedClasses(Context context, Class... c) {
        SDKLogger.writeTaggedLog(logTag, "SecureViewManager - except");

        Context appContext = context.getApplicationContext();

        if (isManifestRegistered(appContext)) {
            ((SecureViewApplication) appContext).setExcludedClasses(c);
            return;
        }

        SecureViewApplication app = SecureViewApplication.getInstance();
        // getInstance never returns null, so the singleton always receives the list.
        if (app != null) {
            app.setExcludedClasses(c);
        }
    }

    /**
     * 현재 유지되고 있는 디바이스 ID 값을 획득함.
     * @return 유지되고 있는 디바이스 ID 값. <p>{@code -999 = value not set}
     */
    public int getDeviceId(Context context) {
        SDKLogger.writeTaggedLog(logTag, "SecureViewManager - getDeviceId");

        Context appContext = context.getApplicationContext();

        if (isManifestRegistered(appContext)) {
            return ((SecureViewApplication) appContext).getTouchEventId();
        }

        SecureViewApplication app = SecureViewApplication.getInstance();
        if (app != null) {
            return app.getTouchEventId();
        }

        return OverlayViewManager.NO_DEVICE_ID;
    }

    /**
     * 녹화 방지 기능을 해제함. 녹화 방지 기능이 동작 중일 경우 강제로 해제함
     */
    public void remove(Context context) {
        SDKLogger.writeTaggedLog(logTag, "SecureViewManager - remove");

        // When the manifest Application manages overlays, manual set and remove throw
        // IllegalStateException.
        if (isManifestRegistered(context.getApplicationContext())) {
            throw new IllegalStateException("Cannot remove when SecureViewApplication is registered in AndroidManifest.xml");
        }

        SecureViewApplication app = SecureViewApplication.getInstance();
        if (app != null) {
            // true also drops the filter listener, so later filter changes will not reattach.
            app.detachFromContext(context, true);
        }
    }

    /**
     * 녹화 방지기능을 활성화 시킴.
     * @param context : {@link Context} 녹화 방지기능을 적용시킬 컨텍스트 (일반적으로 {@link android.app.Activity} 클래스)
     */
    public void set(Context context) {
        SDKLogger.writeTaggedLog(logTag, "SecureViewManager - set");

        if (isManifestRegistered(context.getApplicationContext())) {
            throw new IllegalStateException("Cannot set when SecureViewApplication is registered in AndroidManifest.xml");
        }

        SecureViewApplication app = SecureViewApplication.getInstance();
        if (app != null) {
            // Same as setWithOptions with detection, touch blocking and FLAG_SECURE all on.
            app.attach(context, true, true, true);
        }
    }

    /**
     * 강제로 디바이스 아이디 값을 설정함. 이후 터치 이벤트로 그 값이 변경 될 수 있음
     * @param iDeviceId : 디바이스 ID 값
     */
    public void setDeviceId(Context context, int iDeviceId) {
        SDKLogger.writeTaggedLog(logTag, "SecureViewManager - setDeviceId");

        Context appContext = context.getApplicationContext();

        if (isManifestRegistered(appContext)) {
            ((SecureViewApplication) appContext).setDeviceId(iDeviceId);
            return;
        }

        SecureViewApplication app = SecureViewApplication.getInstance();
        if (app != null) {
            // With detection on, the next touch on an overlay can overwrite this value.
            app.setDeviceId(iDeviceId);
        }
    }

    /**
     * 녹화 방지기능을 옵션과 함께 활성화 시킴.
     * @param context : {@link Context} 보안화면 기능을 제공할 컨텍스트입니다.
     * @param detection : 터치 이벤트 발생 시 디바이스 ID 값을 갱신할지 여부.
     * @param blockTouch : 탐지된 터치 이벤트를 차단하고 윈도우 포커스 변경을 구독할지 여부.
     * @param flagSecure : {@link android.view.WindowManager.LayoutParams#FLAG_SECURE} 적용 여부.
     */
    public void setWithOptions(Context context, boolean detection, boolean blockTouch, boolean flagSecure) {
        SDKLogger.writeTaggedLog(logTag, "SecureViewManager - setWithOptions");

        if (isManifestRegistered(context.getApplicationContext())) {
            throw new IllegalStateException("Cannot set when SecureViewApplication is registered in AndroidManifest.xml");
        }

        SecureViewApplication app = SecureViewApplication.getInstance();
        if (app != null) {
            app.attach(context, detection, blockTouch, flagSecure);
        }
    }
}
