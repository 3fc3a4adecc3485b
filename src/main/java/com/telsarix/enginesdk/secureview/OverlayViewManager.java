/*
 * Adds a full-width translucent overlay window for each activity class and uses it to watch
 * touches and, when asked, to mark the screen secure. attach builds the overlay view and its
 * layout params and adds it through the WindowManager. updateLayout later rewrites the overlay's
 * flags as window focus changes, and detach and detachAll remove it. The overlay's touch handler
 * writes the device id of touches into deviceId, which callers read through getDeviceId. Events it
 * does not consume are forwarded to the activity.
 */
package com.telsarix.enginesdk.secureview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.telsarix.enginesdk.SDKLogger;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

class OverlayViewManager {
    private static final String logTag = "b";

    /**
     * Sentinel for no recorded touch device; detachAll resets to it, and so does attach whenever
     * updateDeviceId is true.
     */
    static final int NO_DEVICE_ID = -999;
    private int deviceId = NO_DEVICE_ID;
    /**
     * Keyed by activity class name, so all instances of one activity class share a single overlay
     * entry.
     */
    private final Map<String, View> attachedViews = new WeakHashMap<>();

    /**
     * isFingerOrStylus treats a finger contact whose reported size equals exactly this value as a
     * physical touch.
     */
    private static final float maxTouchSize = 1f;

    /**
     * context is cast to Activity, so it must be one. Multi-window state is read once here, and
     * this view never sees a later mode change.
     */
    private View createTouchInterceptor(final Context context, final boolean updateDeviceId, final boolean consumeTouch) {
        final boolean multiWindow = isInMultiWindow((Activity) context);

        return new View(context) {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouchEvent(MotionEvent event) {
                final Activity activity = (Activity) context;

                if (event == null) {
                    return false;
                }

                // The event's id is stored first and is then overwritten with 0 when the touch
                // comes from device 0 or isPhysicalTouch accepts it, so deviceId ends as 0 in
                // those cases and as the event's own id otherwise.
                if (updateDeviceId) {
                    setDeviceId(event.getDeviceId());
                }

                if (event.getDeviceId() == 0) {
                    if (updateDeviceId) {
                        setDeviceId(0);
                    }

                    if (consumeTouch) {
                        return true;
                    }
                } else {
                    // A nonzero device id is handled like id 0 when isPhysicalTouch accepts the
                    // event, and consumeTouch then swallows it.
                    if (isPhysicalTouch(event)) {
                        if (updateDeviceId) {
                            setDeviceId(0);
                        }

                        if (consumeTouch) {
                            return true;
                        }
                    }
                }

                // Outside multi-window mode, raw screen coordinates are written in as the event
                // location before the activity receives it; in multi-window mode the local
                // coordinates are kept.
                if (!multiWindow) {
                    event.setLocation(event.getRawX(), event.getRawY());
                }

                if (null == activity.getWindow()) {
                    return false;
                }

                // The event goes to the activity, but false is returned, so the overlay never
                // claims the gesture.
                activity.dispatchTouchEvent(event);

                return false;
            }
        };
    }

    /**
     * Returns false when the event has no InputDevice, and also for a non-virtual device whose
     * sources include the touchscreen bits; otherwise the pointer tool types decide.
     */
    private boolean isPhysicalTouch(MotionEvent event) {
        InputDevice evdev = event.getDevice();
        if (evdev == null) {
            return false;
        }

        if (!evdev.isVirtual()) {
            if (isExternalSource(event)) {
                return false;
            }
        }

        return isFingerOrStylus(event);
    }

    private boolean isInMultiWindow(Activity activity) {
        return activity.isInMultiWindowMode();
    }

    /**
     * Scans every pointer and returns true at the first one whose tool type is unknown, or that is
     * a finger with size exactly maxTouchSize. Stylus, mouse and eraser pointers never make it
     * true.
     */
    private boolean isFingerOrStylus(MotionEvent event) {
        final int numOfPointers = event.getPointerCount();
        for (int i = 0; i<numOfPointers; i++) {
            final int toolType = event.getToolType(i);
            if (toolType == MotionEvent.TOOL_TYPE_UNKNOWN) {
                return true;
            } else if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
                if (event.getSize(i) == maxTouchSize) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean hasAttachedName(String name) {
        return attachedViews.containsKey(name);
    }

    /**
     * Masks the device's source bits and requires every SOURCE_TOUCHSCREEN bit to be set.
     */
    private boolean isExternalSource(MotionEvent event) {
        InputDevice evdev = event.getDevice();
        if (evdev == null) {
            return false;
        } else {
            return (event.getDevice().getSources() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN;
        }
    }

    /**
     * A second call for an already attached class returns after only the optional device-id reset.
     * On a new attach the window starts non-focusable and not touchable, and it watches outside
     * touches only when touches are not consumed.
     */
    void attach(@NonNull Context context, boolean updateDeviceId, boolean consumeTouch, boolean exceptRecording) {
        if (updateDeviceId) {
            deviceId = NO_DEVICE_ID;
        }

        if (hasAttachedName(context.getClass().getName())) { // already initialized
            return;
        }

        View mView = createTouchInterceptor(context, updateDeviceId, consumeTouch);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW);

        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (null == context.getResources()) {
            SDKLogger.writeLogEntry(logTag, "[Attach] Failed to get resources from context");
            return;
        }

        // The height comes from the display metrics in pixels, while the width uses MATCH_PARENT.
        params.height = context.getResources().getDisplayMetrics().heightPixels;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        if (!consumeTouch) {
            params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }
        params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;

        if (exceptRecording) {
            // FLAG_SECURE makes the system treat the window content as secure, which keeps it out
            // of screenshots and off non-secure displays.
            params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        }

        params.format = PixelFormat.TRANSLUCENT;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == windowManager) {
            SDKLogger.writeTaggedLog(logTag, "[Attach] Failed to resolve window manager");
            return;
        }
        windowManager.addView(mView, params);
        // The view is recorded only after addView returns, so an early return above leaves no
        // entry and a later attach tries again.
        attachedViews.put(context.getClass().getName(), mView);
    }

    /**
     * Resets deviceId even when the map is empty, then removes every overlay through the given
     * context's WindowManager and empties the map.
     */
    void detachAll(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == windowManager) {
            SDKLogger.writeLogEntry(logTag, "[DetachAll] Failed to resolve window manager");
            return;
        }
        setDeviceId(NO_DEVICE_ID);
        for (Map.Entry<String, View> entry : attachedViews.entrySet()) {
            View v = entry.getValue();
            if (null == v) {
                continue;
            }
            windowManager.removeViewImmediate(v);
            v.postInvalidate();
            v.destroyDrawingCache();
        }

        attachedViews.clear();
    }

    void detach(@NonNull Context context) {
        // Does nothing when this activity class has no overlay.
        if (!this.hasAttachedName(context.getClass().getName())) {
            return;
        }

        View view = attachedViews.get(context.getClass().getName());
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (null == windowManager) {
            SDKLogger.writeTaggedLog(logTag, "[Detach] Failed to resolve window manager");
            return;
        }

        windowManager.removeViewImmediate(view);
        // The entry is dropped only after the window is removed; if no window manager can be
        // resolved, the entry stays.
        attachedViews.remove(context.getClass().getName());
    }

    public Set<String> getAttachedNames() {
        // Returns the map's live key set rather than a copy.
        return attachedViews.keySet();
    }

    int getDeviceId() {
        return deviceId;
    }

    boolean isClassAttached(Class<?> c) {
        return attachedViews.containsKey(c.getName());
    }

    /**
     * Builds new layout params for an existing overlay. When focused it adds FLAG_NOT_TOUCH_MODAL;
     * when unfocused it adds FLAG_NOT_TOUCHABLE and FLAG_ALT_FOCUSABLE_IM. Unlike attach,
     * FLAG_WATCH_OUTSIDE_TOUCH is never set here.
     */
    void updateLayout(Context context, boolean isFocused, boolean exceptRecording) {
        View oldView = attachedViews.get(context.getClass().getName());
        if (null == oldView) {
            SDKLogger.writeLogEntry(logTag, "[Replace] View not initialized");
            return;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == windowManager) {
            SDKLogger.writeLogEntry(logTag, "[Replace] Failed to resolve window manager");
            return;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
        );

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (null == context.getResources()) {
            SDKLogger.writeLogEntry(logTag, "[Attach] Failed to get resources from context");
            return;
        }

        params.height = context.getResources().getDisplayMetrics().heightPixels;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        params.format = PixelFormat.TRANSLUCENT;

        if (exceptRecording) {
            params.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        }

        if (isFocused) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        windowManager.updateViewLayout(oldView, params);
    }

    void setDeviceId(int id) {
        // Also called from inside the overlay's touch handler on every touch it sees.
        this.deviceId = id;
    }
}
