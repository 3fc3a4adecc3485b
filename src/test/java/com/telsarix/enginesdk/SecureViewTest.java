package com.telsarix.enginesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telsarix.enginesdk.secureview.SecureViewManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Screen-capture protection (FLAG_SECURE) and touch-source detection. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureViewTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        OperationFlagStore.getInstance().initFlags(app, 0);
    }

    @Test
    public void overlaysTheAppWindowsWithFlagSecureAndRecordsTheTouchDevice() {
        OperationFlagStore.getInstance().initFlags(app, 16);   // the licence bit that allows it
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        SecureViewManager.getInstance().setWithOptions(activity, true, false, true);
        controller.pause().stop().restart().start().resume();

        View overlay = null;
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if ((((WindowManager.LayoutParams) v.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                overlay = v;
            }
        }
        assertNotNull(overlay);
        assertEquals(-999, SecureViewManager.getInstance().getDeviceId(app));

        overlay.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 1, 1, 0, 1, 1, 7, 0));
        assertEquals(7, SecureViewManager.getInstance().getDeviceId(app));
    }
}
