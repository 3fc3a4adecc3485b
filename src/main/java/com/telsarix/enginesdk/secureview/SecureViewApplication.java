/*
 * Drives the overlays from the application's activity lifecycle. attach stores the three options,
 * registers a preference listener and, unless applyFilter says to skip, registers
 * lifecycleCallbacks. From then on each started, non-excluded activity gets an overlay and, when
 * touch blocking is on, a WindowFocusCallback that rewrites the overlay flags on focus and
 * keyboard changes. Stopping an activity removes its overlay, and destroying it drops its focus
 * callback, while detachFromContext undoes everything. The class works either as the manifest
 * application, where onCreate calls attach, or as a singleton from getInstance.
 */
package com.telsarix.enginesdk.secureview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.RequiresApi;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SecureViewFilterPrefs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecureViewApplication extends Application {

    private static final String logTag = "c";
    private OverlayViewManager overlayManager;
    /**
     * Null until setExcludedClasses is called; null or empty means every activity is protected.
     */
    private List<Class> excludedClasses;
    private boolean detectionEnabled = true;
    private boolean blockTouchEnabled = true;
    private boolean flagSecureEnabled = true;
    /**
     * Keyed by activity instance, so the same activity is never subscribed twice.
     */
    private Map<Activity, WindowFocusCallback> focusCallbacks = new HashMap<>();
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = null;

    /**
     * Returns false when the class or any superclass equals an excluded entry; the recursion ends
     * at Object, whose superclass is null. Example: excluded [BaseActivity] and LoginActivity
     * extends BaseActivity, so the recursion reaches BaseActivity and returns false.
     */
    private boolean isAllowedClass(Class clazz) {
        for (Class c : excludedClasses) {
            if (clazz.equals(c)) {
                return false;
            }

            if (clazz.getSuperclass() != null) {
                if (!isAllowedClass(clazz.getSuperclass())) {
                    return false;
                }
            }
        }

        /*
         * 현재 액티비티의 모든 상위 클래스를 조회했을 경우에도,
         * 제외해야 하는 클래스의 서브 클래스로서 판단되지 않을 경우 보호해야 하는 클래스로 판별함.
         * */
        return true;
    }

    /**
     * 현재 Activity 가 보호되어야 할 대상인지 판단함.
     * <p>제외되어야 할 대상인 경우 Activity가 활성화되는 중에 보호 로직이 실행되지 않도록 함.
     * @param target : 보안화면을 관리하고자 하는 Activity
     * @return 보안화면 대상 여부.<br><strong>{@code true} = 보호 대상임, {@code false} = 보호 대상이 아님</strong>
     */
    private boolean shouldProtect(final Activity target) {
        // Activities without a window are never protected.
        if (target.getWindow() == null) {
            return false;
        }

        if (excludedClasses != null) {
            if (excludedClasses.size() > 0) {
                return isAllowedClass(target.getClass());
            }
        }
        return true;
    }

    /**
     * 옵션값이 보안화면 사용을 의도하지 않은 값인지 판단함.
     * @return 현재 동작 설정값 여부.<br><strong>{@code true} = 옵션값 차단, {@code false} = 차단 되지 않음</strong>
     */
    private boolean isOperationBlocked() {
        // Reports blocked (true) when SecureViewFilterPrefs says not restricted; applyFilter
        // requires the same isRestricted to be true before attaching.
        return !SecureViewFilterPrefs.isRestricted();
    }

    /**
     * Registered by attach and unregistered by detachFromContext; only the started, stopped and
     * destroyed hooks do any work.
     */
    @RequiresApi(16)
    private final ActivityLifecycleCallbacks lifecycleCallbacks =
            new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { }

                @Override
                public void onActivityStarted(@NonNull final Activity activity) {
                    // Created here if still null, so the calls below always have a manager.
                    if (overlayManager == null) {
                        overlayManager = new OverlayViewManager();
                    }
                    if (!shouldProtect(activity)) {
                        return;
                    }

                    /*
                     * 최종 동작 옵션을 확인하고, 보안화면이 사용되어야 하지 않은 경우 Overlay 레이어 제거 로직을 실행함.
                     */
                    if (isOperationBlocked()) {
                        // Removes all overlays, the preference listener and these callbacks, so
                        // later activities get nothing until attach runs again.
                        detachFromContext(activity, true);
                        SDKLogger.writeLogEntry(logTag, "operation not permitted");
                        return;
                    }

                    // The overlay is added before the focus handling below, so updateLayout finds
                    // it.
                    overlayManager.attach(activity, detectionEnabled, blockTouchEnabled, flagSecureEnabled);

                    if (!blockTouchEnabled) {
                        SDKLogger.writeLogEntry(logTag, "No window focus subscribing, current options (block touch disabled)");
                        return;
                    }
                    /*
                     * 중복된 적용을 막기 위해 해당 Activity 에 대하여 focus callback 등록이 되어있지 않는 경우에만
                     * Window focus 변경 구독을 신규 등록 진행함.
                     */
                    if (focusCallbacks.containsKey(activity)) {
                        return;
                    }
                    /*
                     * Window Focus 변경시 기기의 터치 이벤트 차단을 설정하거나 해제하는 기능을 지원함.
                     */
                    if (activity.getWindow().getCurrentFocus() != null) {
                        // If the window already has a focused view, the overlay switches to the
                        // focused layout at once instead of waiting for the next focus event.
                        overlayManager.updateLayout(activity, true, flagSecureEnabled);
                    }

                    WindowFocusCallback focusCallback = new WindowFocusCallback() {
                        @Override
                        void onFocusStateChanged(boolean focus) {
                            overlayManager.updateLayout(activity, focus, flagSecureEnabled);
                        }
                    };

                    int result = focusCallback.subscribe(activity);
                    // The callback is stored even when subscribe fails, so the activity is not
                    // retried on its next start.
                    focusCallbacks.put(activity, focusCallback);
                    if (result != 0) {
                        SDKLogger.writeTaggedLog(logTag,
                                "Cannot subscribe window focus change : callback not exists");
                    }
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                    if (overlayManager == null) {
                        return;
                    }
                    // Overlays are per class, so stopping one instance removes the overlay shared
                    // with any other instance of the same class.
                    if (overlayManager.isClassAttached(activity.getClass())) {
                        overlayManager.detach(activity);
                    }
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) { }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    WindowFocusCallback focusCallback = focusCallbacks.get(activity);
                    if (focusCallback == null) {
                        return;
                    }

                    // Restores the window's original callback and stops the keyboard watcher
                    // before the entry is forgotten.
                    int result = focusCallback.unsubscribe(activity);
                    focusCallbacks.remove(activity);
                    if (result != 0) {
                        SDKLogger.writeTaggedLog(logTag,
                                "Cannot cancel window focus change : callback not exists");
                    }
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) { }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
            };

    /**
     * Unsubscribes only activities whose decor view is still shown; the rest are dropped from the
     * map with their window callbacks left as they are.
     */
    private void releaseFocusCallbacks() {
        if (focusCallbacks == null) return;
        for(Map.Entry<Activity, WindowFocusCallback> entry :focusCallbacks.entrySet()){
            Activity activity = entry.getKey();
            if(activity != null && activity.getWindow() != null && activity.getWindow().getDecorView().isShown()) {
                entry.getValue().unsubscribe(activity);
            }
        }
        focusCallbacks.clear();
    }


    /**
     * Double-checked locking on a volatile field; the object created here is separate from any
     * Application instance the manifest creates.
     */
    private static volatile SecureViewApplication instance = null;

    public static SecureViewApplication getInstance() {
        if (instance == null) {
            synchronized (SecureViewApplication.class) {
                if (instance == null) {
                    instance = new SecureViewApplication();
                }
            }
        }
        return instance;
    }

    /**
     * 필터 설정 변경 리스너를 등록하고 현재 필터 적용 여부를 판단함.
     * @param context : {@link Context} 실시간 적용 대상 컨텍스트
     * @return 필터적용 여부.<br><strong>{@code true} = 필터됨 (보안화면 적용하지 않음), {@code false} = 필터되지 않음</strong>
     */
    private boolean applyFilter(Context context) {
        /*
         * 이후 등록 해제할 수 있도록 리스너를 별도의 클래스 멤버로 보관함.
         */
        this.preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Reacts only to the "IF" key. True detaches the overlays but keeps this listener,
                // so a later false can attach again with the stored options. Each applyFilter call
                // creates a new listener, and only the newest is kept in preferenceListener.
                if (!"IF".equals(key)) {
                    return;
                }
                if (prefs.getBoolean("IF", false)) {
                    SDKLogger.writeLogEntry(logTag, "filter listener changed, detach");
                    detachFromContext(context, false);
                } else {
                    SDKLogger.writeLogEntry(logTag, "filter listener changed, attach");
                    attach(context, detectionEnabled, blockTouchEnabled, flagSecureEnabled);
                }
            }
        };
        SecureViewFilterPrefs.registerListener(context, this.preferenceListener);

        // Returns false, which means go ahead with protection, only when the filter is off,
        // isRestricted is true and hasActiveSecureView is false; every other path skips
        // protection.
        if (!SecureViewFilterPrefs.isFilterEnabled(context) && SecureViewFilterPrefs.isRestricted()) {
            return SecureViewFilterPrefs.hasActiveSecureView();
        } else {
            SDKLogger.writeLogEntry(logTag, "operation not permitted");
            return true;
        }
    }

    /**
     * clearListener is false only from the preference listener, which must stay registered so it
     * can attach again.
     */
    void detachFromContext(Context context, boolean clearListener) {
        Application app = (Application) context.getApplicationContext();

        // With no manager yet there are no overlays or focus callbacks to release, so only the
        // lifecycle callbacks are unregistered.
        if (overlayManager == null) {
            if (app != null) {
                // 최초 SDK 초기화에 대하여 실패하였을 때 현재 클래스 변수의 초기화가 완료되지 않았음.
                app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            return;
        }

        overlayManager.detachAll(context);

        if (clearListener) {
            SecureViewFilterPrefs.unregisterListener(context, this.preferenceListener);
        }

        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        releaseFocusCallbacks();
    }

    int getTouchEventId() {
        // Returns NO_DEVICE_ID until a manager exists.
        if (overlayManager == null) {
            return OverlayViewManager.NO_DEVICE_ID;
        }

        return overlayManager.getDeviceId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // In the manifest setup protection starts with all three options true, since the fields
        // default to true.
        attach(getApplicationContext(), detectionEnabled, blockTouchEnabled, flagSecureEnabled);
    }

    @Override
    public void onTerminate() {
        detachFromContext(getApplicationContext(), true);
        super.onTerminate();
    }

    /**
     * Creates the manager if needed so the forced id is kept; a later overlay attach with
     * detection on resets it to NO_DEVICE_ID.
     */
    void setDeviceId(int deviceId) {
        if (overlayManager == null) {
            overlayManager = new OverlayViewManager();
        }
        SDKLogger.writeLogEntry(logTag, "setDeviceId into : " + deviceId);
        overlayManager.setDeviceId(deviceId);
    }

    void setExcludedClasses(@NonNull Class... classes) {
        // Arrays.asList returns a fixed-size list backed by the given array.
        excludedClasses = Arrays.asList(classes);
    }

    synchronized void attach(Context context, boolean detection, boolean blockTouch, boolean flagSecure) {
        // The options are stored before the filter check, so the preference listener uses them
        // even when this call skips protection.
        detectionEnabled = detection;
        blockTouchEnabled = blockTouch;
        flagSecureEnabled = flagSecure;

        if(applyFilter(context) == false) {
            SDKLogger.writeLogEntry(logTag,
                    "SecureView not filtered, detection : " + detection
                            + ", blockTouch : " + blockTouch + ", flagSecure : " + flagSecure);

            Application app = (Application) context.getApplicationContext();

            if (overlayManager == null) {
                overlayManager = new OverlayViewManager();
            }

            if (app != null) {
                // A RuntimeException from either call is only logged, and the method returns
                // normally.
                try {
                    app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks); // avoid duplicate entries
                    app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                } catch (RuntimeException e) {
                    SDKLogger.writeTaggedLog(logTag,
                            "Exception while setting secureview : " + e.getMessage());
                }
            }
        }
    }
}
