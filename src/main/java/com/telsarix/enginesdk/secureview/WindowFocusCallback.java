/*
 * Wraps an activity window's existing Window.Callback to watch window focus while passing every
 * call through to the original. subscribe puts itself in as the window callback and starts a
 * KeyboardVisibilityWatcher; unsubscribe stops the watcher and puts the original back. Focus and
 * keyboard state are merged into a single signal for onFocusStateChanged. A focus change is
 * reported only while the keyboard is hidden, and a keyboard change only while the window has
 * focus, with a shown keyboard reported as lost focus.
 */
package com.telsarix.enginesdk.secureview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

abstract class WindowFocusCallback implements Window.Callback {

    /**
     * Holds the last value from onWindowFocusChanged and is false until the first focus event.
     */
    private boolean hasWindowFocus;
    private boolean keyboardVisible;
    private KeyboardVisibilityWatcher keyboardWatcher;

    private static final String logTag = "f";
    /**
     * The callback that was in place before subscribe; it must be set there before the window
     * calls any method, because every override forwards to it.
     */
    private Window.Callback delegate;

    private void startKeyboardWatch(Activity activity) {
        keyboardWatcher = new KeyboardVisibilityWatcher() {
            @Override
            void onKeyboardVisibilityChanged(boolean visible) {
                keyboardVisible = visible;

                if (!hasWindowFocus) return;

                // A shown keyboard reports false and a hidden one true. Example: the keyboard
                // opens while the window has focus, so onFocusStateChanged(false) is called.
                onFocusStateChanged(!keyboardVisible);
            }
        };
        keyboardWatcher.startListening(activity);
    }

    /**
     * Returns -1 with nothing changed when there is no window or no existing callback, and 0 after
     * the swap. The old callback must be read before setCallback, or the wrapper would capture
     * itself.
     */
    int subscribe(Activity activity) {
        Window activityWindow = activity.getWindow();
        if (activityWindow == null) {
            return -1;
        }

        this.delegate = activityWindow.getCallback();
        if (this.delegate == null) {
            return -1;
        }

        activityWindow.setCallback(this);

        // The watcher starts only after a successful swap.
        startKeyboardWatch(activity);

        return 0;
    }

    /**
     * Stops the watcher even when delegate is null, then returns -1 in that case. The restore
     * overwrites whatever callback the window holds at that moment.
     */
    int unsubscribe(Activity activity) {
        if (keyboardWatcher != null) {
            keyboardWatcher.stopListening(activity);
        }

        if (this.delegate == null) {
            return -1;
        }

        Window activityWindow = activity.getWindow();
        activityWindow.setCallback(this.delegate);
        return 0;
    }

    abstract void onFocusStateChanged(boolean focus);

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The original callback runs first, so the activity sees the focus change before the
        // overlay flags change.
        this.delegate.onWindowFocusChanged(hasFocus);

        hasWindowFocus = hasFocus;

        // While the keyboard is shown, focus is recorded but not reported; when the keyboard
        // hides, true is reported if focus is still held.
        if (keyboardVisible) return;

        onFocusStateChanged(hasFocus);
    }

    @Override
    @TargetApi(11)
    public void onActionModeFinished(ActionMode mode) {
        // This and every method below only forward to delegate and return its result unchanged.
        this.delegate.onActionModeFinished(mode);
    }

    @Override
    @TargetApi(11)
    public void onActionModeStarted(ActionMode mode) {
        this.delegate.onActionModeStarted(mode);
    }

    @Override
    public void onAttachedToWindow() {
        this.delegate.onAttachedToWindow();
    }

    @Override
    public void onContentChanged() {
        this.delegate.onContentChanged();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, @NonNull Menu menu) {
        return this.delegate.onCreatePanelMenu(featureId, menu);
    }

    @Override
    @Nullable
    public View onCreatePanelView(int featureId) {
        return this.delegate.onCreatePanelView(featureId);
    }

    @Override
    public void onDetachedFromWindow() {
        this.delegate.onDetachedFromWindow();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, @NonNull MenuItem item) {
        return this.delegate.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onMenuOpened(int featureId, @NonNull Menu menu) {
        return this.delegate.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, @NonNull Menu menu) {
        this.delegate.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, @Nullable View v, @NonNull Menu menu) {
        return this.delegate.onPreparePanel(featureId, v, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return this.delegate.onSearchRequested();
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        this.delegate.onWindowAttributesChanged(attrs);
    }

    @Override
    @TargetApi(11)
    @Nullable
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return this.delegate.onWindowStartingActionMode(callback);
    }

    // API23++
    @Override
    @TargetApi(23)
    @Nullable
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return this.delegate.onWindowStartingActionMode(callback, type);
    }

    @Override
    @TargetApi(12)
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return this.delegate.dispatchGenericMotionEvent(event);
    }

    @Override
    @TargetApi(11)
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return this.delegate.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return this.delegate.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return this.delegate.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return this.delegate.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return this.delegate.dispatchTrackballEvent(event);
    }

    @Override
    @TargetApi(23)
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return this.delegate.onSearchRequested(searchEvent);
    }
}
