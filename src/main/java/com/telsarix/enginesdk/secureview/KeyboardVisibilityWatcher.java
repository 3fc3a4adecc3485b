/*
 * Detects the soft keyboard showing or hiding by tracking the height of the window's visible
 * display frame on each global layout pass of the activity's decor view. startListening installs a
 * listener that compares each height with the one from the previous pass. When the height shrinks
 * or grows by more than the threshold, the listener calls the abstract
 * onKeyboardVisibilityChanged. stopListening removes the listener kept in layoutListener, so it
 * must follow startListening on the same activity.
 */
package com.telsarix.enginesdk.secureview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

/**
 * Keyboard event callback
 */
abstract class KeyboardVisibilityWatcher {

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Minimum change in visible height, in pixels, that counts as the keyboard moving; smaller
     * shifts are ignored.
     */
    private static final int keyboardThreshold = 150;

    void startListening(final Activity activity) {
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int previousHeight;

            {
                // A zero decor height means the view has not been laid out yet, so previousHeight
                // stays 0 and the first layout pass only records a baseline.
                previousHeight = activity.getWindow().getDecorView().getHeight();
                if (previousHeight != 0) {
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
                    previousHeight = visibleFrame.height();
                }
            }

            @Override
            public void onGlobalLayout() {
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

                int currentHeight = visibleFrame.height();

                if (previousHeight == 0) {
                    previousHeight = currentHeight;
                    return;
                }

                // Example: previous 1920 and current 1100 gives 1920 > 1250, so shown; previous
                // 1100 and current 1920 gives 1250 < 1920, so hidden; a change of 150 or less
                // reports nothing.
                if (previousHeight > currentHeight + keyboardThreshold) {
                    onKeyboardVisibilityChanged(true);
                } else if (previousHeight + keyboardThreshold < currentHeight) {
                    onKeyboardVisibilityChanged(false);
                }

                // Updated on every pass, so each comparison is against the last pass only and
                // several small steps under the threshold never fire.
                previousHeight = currentHeight;
            }
        };
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    void stopListening(Activity activity) {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Keyboard event callback
     * @param visible soft keyboard visible state. {@code true} when shown, {@code false} when hidden
     */
    abstract void onKeyboardVisibilityChanged(boolean visible);
}
