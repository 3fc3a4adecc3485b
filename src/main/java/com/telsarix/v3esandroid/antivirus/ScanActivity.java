/*
 * Drives a scan screen: the user sets three options that are saved in SettingManager, then a
 * shrink-and-slide animation runs and, after a delay, the ScanController singleton is asked to run
 * a scan of the type passed in the intent. Callbacks from ScanController post messages to a
 * Handler, and handleScanMessage applies them to the views, so all view changes go through that
 * one dispatcher. The fields scanType, scanning, scanStarted, callbacksSuppressed and exitPending
 * are shared by the callbacks, the animations and the back and exit handling. The end of a scan is
 * detected by onStepEnd, or by polling after the user asks to stop. Either path sets scanType to
 * CODE_32, fades out the progress ring and builds the result panel, whose ScanCompletedView
 * animation then calls onAnimationFinished.
 */
package com.telsarix.v3esandroid.antivirus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.antivirus.scanlog.ScanLogWriter;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.common.dialog.CommonDialog;
import com.telsarix.v3esandroid.common.dialog.CommonDialogs;
import com.telsarix.v3esandroid.guardguide.GuardGuideManager;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.main.PopupNavigator;
import com.telsarix.v3esandroid.service.StaticService;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link ScanActivity} is the activity used to scan the applications of the device,
 * and to set the scan options.
 */
public class ScanActivity extends AppCompatActivity implements ScanController.ScanListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, ScanCompletedView.CompletionListener
{
    /**
     * The codes used in this class select the scan type and its state. CODE_12 is the default read
     * from the intent. CODE_12, CODE_13 and CODE_16 start a scan by themselves in onCreate.
     * CODE_15 hides the device and privacy rows and enables the log menu.
     */
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_256 = 256;

    /**
     * Written to scanType once a scan has finished. onBackPressed, onStepEnd and the scan button
     * test for it to tell a finished scan from an unfinished one.
     */
    public static final int CODE_32 = 32;

    /**
     * Gap between the starts of successive pulse rings, so the third ring starts after 2 * 250 =
     * 500 ms.
     */
    private static final int RING_SECOND_DELAY_MS = 250;
    /**
     * Base step in milliseconds. The ring pulse is re-posted 100 ms after its third ring ends, and
     * the result animation is posted 3 * 100 / 2 = 150 ms after the scan ends.
     */
    private static final int SCAN_STEP_DELAY_MS = 100;

    /**
     * The numeric order of these codes ranks the scan phases. onDeviceProgress posts
     * MSG_DEVICE_WEAKPOINT only while lastMessage is still below it.
     */
    private static final int MSG_INIT_SCAN = 1000;
    private static final int MSG_UPDATE_START = 1001;
    private static final int MSG_UPDATE_RESULT = 1002;
    private static final int MSG_DEVICE_SCAN_START = 1003;
    private static final int MSG_DEVICE_WEAKPOINT = 1004;
    private static final int MSG_SCAN_PAUSE = 1005;
    private static final int MSG_SCAN_PHASE_6 = 1006;
    private static final int MSG_FILE_SCAN_START = 1007;
    private static final int MSG_SCAN_DONE = 1008;
    private static final int MSG_PROGRESS = 1009;
    private static final int MSG_COMPLETE = 1010;
    private static final int MSG_FINISH_CHECK = 1011;
    private static final int MSG_INIT_SCAN_UNUSED = 1000;

    /**
     * Animation-only messages, kept in a separate range from the phase codes so that lastMessage
     * comparisons never involve them.
     */
    private static final int MSG_ANIM_RINGS = 2001;
    private static final int MSG_ANIM_RESULT = 2002;
    private static final int MSG_ANIM_UPDATE_ICON = 2003;

    /**
     * Intent extra that holds the scan type. onCreate uses CODE_12 when the extra is absent.
     */
    public static final String EXTRA_SCAN_TYPE = "scantype";

    /**
     * Set by the completion view's click handler just before the activity finishes.
     */
    public static final int SCAN_TYPE_NONE = -1;
    public static final int SCAN_TYPE_0 = 0;
    public static final int SCAN_TYPE_1 = 1;
    public static final int SCAN_TYPE_2 = 2;
    public static final int SCAN_TYPE_3 = 3;
    public static final int SCAN_TYPE_4 = 4;
    public static final int SCAN_TYPE_5 = 5;
    /**
     * View references are looked up once in onCreate and used by the message handler and the
     * animations afterwards.
     */
    private ImageView scanIcon;
    private ImageView updateIcon;
    private RelativeLayout percentPanel;
    private TextView percentText;
    private TextView statusText;
    private TextView countText;
    private ScanCompletedView scanView = null;
    private Button scanButton = null;

    /**
     * Three background rings drawn as expanding pulses, plus mainRing, which shows scan progress
     * as a fraction from 0 to 1.
     */
    private ProgressRingDrawable ringBackground1;
    private ProgressRingDrawable ringBackground2;
    private ProgressRingDrawable ringBackground3;
    private ProgressRingDrawable mainRing;
    /**
     * Captured from the drawables when the shrink animation ends. They are the end points for the
     * ring growth, pulse and fade animations, so none of those may run earlier.
     */
    private float mainRingSize;
    private float outerRingSize;
    private int ringWidth;

    /**
     * Names of installed non-system packages whose icons take turns in scanIcon during the file
     * scan. It is null when the package query returns null or the shell fallback fails.
     */
    private ArrayList<String> installedPackages;
    /**
     * Position in installedPackages of the next icon to show. It starts at a time-based pick and
     * wraps to 0 once it passes the end.
     */
    private int iconIndex;

    private ScanController scanManager;
    /**
     * The latest phase message posted by a callback. onDeviceProgress uses it so the weak-point
     * status is posted once per phase.
     */
    private int lastMessage;
    /**
     * scanType starts as the intent value and is later overwritten with CODE_32 or SCAN_TYPE_NONE.
     * initialScanType keeps the intent value for the result panel and for the result code
     * returned.
     */
    private int scanType = CODE_12;
    private int initialScanType = CODE_12;
    private SettingManager settings = null;
    /**
     * infectedCount and scannedCount come from onResult and onProgress. weakPointMask is the
     * bitmask from onDeviceProgress, and resultCount is the total computed in showCompleteResult.
     */
    private int infectedCount = 0;
    private int resultCount = 0;
    private int weakPointMask = 0;
    private int scannedCount = 0;
    /**
     * scanStarted stops a second startScanType call. exitPending blocks new scans once the user
     * confirms exit. callbacksSuppressed drops scan callbacks from onCreate until this activity
     * starts its own scan or gets one onStepEnd.
     */
    private boolean scanStarted = false;
    private boolean exitPending = false;
    private boolean callbacksSuppressed = false;
    /**
     * updateFailed adds one issue to the result. slowProgressWarned latches once progress passes
     * 200, and later progress values are then shown without the above-1000 filter.
     */
    private boolean updateFailed = false;
    private boolean slowProgressWarned = false;

    /**
     * Wall-clock milliseconds when the options start hiding, and 0 until then. onBackPressed
     * treats 0 as "nothing has begun", and showCompleteResult measures the scan duration from this
     * value.
     */
    private long scanStartTime = 0;

    /**
     * Set when the update result message arrives. It keeps the update icon from being shown or
     * rotated after that point.
     */
    private boolean updateFinished = false;

    /**
     * Loaded from the stored "initscansuccess" flag and kept equal to it. onResult sets it true on
     * a clean result for the listed types and false on an infected one. When it is false and the
     * initial type is CODE_12 or CODE_13, the result panel shows the warning layout.
     */
    private boolean initScanFailed = false;

    /**
     * Persisted as "initscancalled". Until it is true, onBackPressed ignores the back key.
     */
    private boolean initScanCalled = false;

    /**
     * True from onScanBegin until the scan ends. The ring pulse and icon-cycling loops stop
     * re-posting themselves once it is false.
     */
    private boolean scanning=false;
    /**
     * Called by ScanCompletedView when its result animation ends. If any issue was counted, a
     * PendingIntent built by AppConstants is sent, and a cancelled intent is ignored. The view
     * then becomes clickable so a tap can close the screen.
     */
    @Override
    public void onAnimationFinished() {
        if (resultCount > 0) {
            PendingIntent intent = AppConstants.createLauncherPendingIntent(this, 0, 0);
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
            }
        }
        scanView.setClickable(true);
    }

    /**
     * Holds the activity only through a WeakReference, so delayed messages do not keep a destroyed
     * activity reachable. Messages that arrive after the activity is gone are dropped.
     */
    private static class ScanHandler extends  Handler {
        private final WeakReference<ScanActivity> activityRef;
        public ScanHandler(ScanActivity scanActivity){
            this.activityRef = new WeakReference<ScanActivity>(scanActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanActivity v3EsScanActivity = activityRef.get();
            if (v3EsScanActivity != null) v3EsScanActivity.handleScanMessage(msg);
        }
    };

    /**
     * Keeps fadeOutMainRing from starting a second fade while one is running. It is reset when the
     * fade ends.
     */
    private boolean ringAnimStarted = false;
    /**
     * Every delayed step in this class is posted through this handler, and onDestroy clears all of
     * its pending messages.
     */
    private final ScanHandler handler = new ScanHandler(this);

    /**
     * Records the start time, makes the option rows and the scan button unclickable, and hides the
     * options. It then posts MSG_INIT_SCAN so that the scan itself starts only after the
     * animations: 1 s later for an automatic scan and 1.5 s later for a manual one.
     */
    private void hideOptionsAndStartScan(final boolean isAutoScan) {
        scanStartTime = System.currentTimeMillis();

        findViewById(R.id.rlScope).setClickable(false);
        findViewById(R.id.rlPUA).setClickable(false);
        findViewById(R.id.rlCloud).setClickable(false);
        findViewById(R.id.btCloud).setClickable(false);
        scanButton.setClickable(false);

        // The 200 ms shrink runs in both modes. Its end listener reads the ring sizes and the ring
        // width first, because the grow animations it then starts use those values as end points.
        ValueAnimator shrinkAnim = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(200);
        shrinkAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mainRingSize = mainRing.getInitSize();
                outerRingSize = ringBackground1.getInitSize();
                ringWidth = ringBackground1.getRingWidth();
                animateMainRing(isAutoScan);
                animatePercentPanel(isAutoScan);
            }
        });
        // In manual mode the scan button scales down with the shrink value. The rows slide right
        // by the options panel width, staggered 150 ms apart: the cloud row moves first with no
        // delay and the installed-app row moves last after 450 ms.
        if (!isAutoScan) {
            shrinkAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object val = animation.getAnimatedValue();
                    // getAnimatedValue can return null, so the null check guards the Float cast.
                    if (val == null) {
                        return;
                    }

                    float value = ((Float)val).floatValue();
                    scanButton.setScaleX(value);
                    scanButton.setScaleY(value);
                }
            });
            shrinkAnim.start();

            LinearLayout options = (LinearLayout)findViewById(R.id.llScanOption);
            options.animate().alpha(0.f).setDuration(500);
            findViewById(R.id.rlInstalledApp).animate().setDuration(500).setStartDelay(150 * 3).translationX((float)options.getWidth());
            findViewById(R.id.rlScope).animate().setDuration(500).setStartDelay(150 * 2).translationX((float)options.getWidth());
            findViewById(R.id.rlPUA).animate().setDuration(500).setStartDelay(150).translationX((float)options.getWidth());
            findViewById(R.id.rlCloud).animate().setDuration(500).translationX((float)options.getWidth());

            ((TextView)findViewById(R.id.tvLastScan)).animate().setDuration(500).translationY(AppConstants.dpToPixels(this, 50)).alpha(.0f);
        }
        else {
            // In automatic mode nothing is shown animating away: the options, the button and the
            // last-scan text become invisible at once, and only the timing of the shrink animation
            // is kept.
            shrinkAnim.start();
            findViewById(R.id.llScanOption).setAlpha(0.f);
            findViewById(R.id.btnScan).setAlpha(0.f);
            findViewById(R.id.tvLastScan).setAlpha(0.f);
        }
        findViewById(R.id.tvDesc).setVisibility(View.INVISIBLE);

        handler.sendEmptyMessageDelayed(MSG_INIT_SCAN, (isAutoScan)?1000:1500); // isAutoScan인 경우 1초, 아닌 경우 1.5 초
    }

    /**
     * Starts one pulse of three rings. Each ring grows from 0 to outerRingSize over 1 s while it
     * fades out and its width narrows to 1. The rings start at 0, 250 and 500 ms, and the second
     * ring sweeps its progress in the opposite direction. When the third ring ends while scanning
     * is still true, the next pulse is posted 100 ms later, so one cycle takes 500 + 1000 + 100 =
     * 1600 ms.
     */
    private void startRingAnimations() {
        AnimatorSet firstRingAnim = new AnimatorSet();
        firstRingAnim.playTogether(ObjectAnimator.ofFloat(ringBackground1, "progress", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(ringBackground1, "ringSize", 0.0f, outerRingSize),
                ObjectAnimator.ofInt(ringBackground1, "ringAlpha", 510, 0),
                ObjectAnimator.ofInt(ringBackground1, "ringWidth", ringWidth, 1));
        firstRingAnim.setDuration(1000);
        firstRingAnim.start();

        AnimatorSet secondRingAnim = new AnimatorSet();
        secondRingAnim.playTogether(ObjectAnimator.ofFloat(ringBackground2, "progress", 1.0f, 0.0f),
                ObjectAnimator.ofFloat(ringBackground2, "ringSize", 0.0f, outerRingSize),
                ObjectAnimator.ofInt(ringBackground2, "ringAlpha", 510, 0),
                ObjectAnimator.ofInt(ringBackground2, "ringWidth", ringWidth, 1));
        secondRingAnim.setStartDelay(RING_SECOND_DELAY_MS);
        secondRingAnim.setDuration(1000);
        secondRingAnim.start();

        AnimatorSet thirdRingAnim = new AnimatorSet();
        thirdRingAnim.playTogether(ObjectAnimator.ofFloat(ringBackground3, "progress", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(ringBackground3, "ringSize", 0.0f, outerRingSize),
                ObjectAnimator.ofInt(ringBackground3, "ringAlpha", 510, 0),
                ObjectAnimator.ofInt(ringBackground3, "ringWidth", ringWidth, 1));
        thirdRingAnim.setStartDelay(2 * RING_SECOND_DELAY_MS);
        thirdRingAnim.setDuration(1000);
        thirdRingAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scanning)
                    handler.sendEmptyMessageDelayed(MSG_ANIM_RINGS, 1 * SCAN_STEP_DELAY_MS);
            }
        });
        thirdRingAnim.start();
    }

    /**
     * Fades scanIcon out over 100 ms, swaps its image, and fades it back in from 110 ms (100 * 11
     * / 10) so the swap happens while the icon is hidden. It then re-posts itself every 1000 ms
     * while scanning. For example, with 3 packages and iconIndex 2, the third icon is shown and
     * the index becomes 3, so the next call wraps back to 0.
     */
    private void cycleUpdateIcon() {
        // Stops the loop once the scan has ended, even if a message is still queued.
        if(!scanning){return;}
        final int animOutMs = 100;
        final int animInMs = 100;

        Animation outAnim = new AlphaAnimation(1.0f, 0.0f);
        outAnim.setFillAfter(true);
        outAnim.setDuration(animOutMs);
        scanIcon.startAnimation(outAnim);

        Drawable icon = null;
        if (this.installedPackages != null && this.installedPackages.size() > 0) {
            int maxIndex = this.installedPackages.size() - 1;

            if (iconIndex > maxIndex) {
                iconIndex = 0;
            }

            icon = getAppIcon(this.installedPackages.get(iconIndex));
        }
        else {
            // When there is no package list, a generic drawable is shown instead.
            icon = ContextCompat.getDrawable(this, R.drawable.ic_android);
        }

        // getAppIcon returns null when the lookup fails, and in that case the previous image
        // stays.
        if (icon != null) {
            scanIcon.setImageDrawable(icon);
        }

        Animation inAnim = new AlphaAnimation(0.0f, 1.0f);
        inAnim.setFillAfter(true);
        inAnim.setDuration(animInMs);
        inAnim.setStartOffset(animOutMs * 11 / 10);
        scanIcon.startAnimation(inAnim);

        iconIndex++;

        if(scanning)
            handler.sendEmptyMessageDelayed(MSG_ANIM_UPDATE_ICON, 1000);
    }

    /**
     * Shrinks the main ring to 0 and fades it from 255 to 0 over 250 ms. When the fade ends it
     * shows the result panel. The scan icon fades out over 150 ms, and this part runs even when a
     * fade is already in progress.
     */
    private void fadeOutMainRing() {
        AnimatorSet fadeInAnim = new AnimatorSet();
        Animator ringSizeAnim = ObjectAnimator.ofFloat(mainRing, "ringSize", mainRingSize, 0.0f);
        ringSizeAnim.setDuration(250);
        Animator ringAlphaAnim = ObjectAnimator.ofInt(mainRing, "ringAlpha", 255, 0);
        ringAlphaAnim.setDuration(250);
        fadeInAnim.playTogether(ringSizeAnim, ringAlphaAnim);
        fadeInAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Forces the alpha to 0 at the end, so the ring stays hidden even if the last
                // animation frame did not reach 0.
                mainRing.setRingAlpha(0);
                showCompleteResult();
                ringAnimStarted = false;
            }
        });
        if (!ringAnimStarted) {
            fadeInAnim.start();
            ringAnimStarted = true;
        }

        Animation outAnim = new AlphaAnimation(1.0f, 0.0f);
        outAnim.setDuration(100 * 3 / 2);
        outAnim.setFillAfter(true);
        scanIcon.startAnimation(outAnim);
    }

    /**
     * Delays the result animation by 3 * 100 / 2 = 150 ms after the full-ring update, so the
     * complete ring is briefly visible first.
     */
    private void scheduleResultAnimation() {
        handler.sendEmptyMessageDelayed(MSG_ANIM_RESULT, 3 * SCAN_STEP_DELAY_MS / 2);
    }

    /**
     * Returns null when PackageManager throws for the name, for example when the package was
     * removed after the list was built.
     */
    private Drawable getAppIcon(String pkg) {
        PackageManager packageManager = getPackageManager();

        try {
            return packageManager.getApplicationIcon(pkg);
        }
        catch (Exception ex) {
        }

        return null;
    }
    /**
     * Lists installed packages through PackageManager and falls back to the shell listing when the
     * query throws. It skips entries whose flags are 0, entries with FLAG_SYSTEM set, entries
     * without a sourceDir, and the app's own package namespace. The result is null if the query
     * returns null.
     */
    private ArrayList<String> loadInstalledPackages() {
        ArrayList<String> pkgList = new ArrayList<String>();
        PackageManager packageManager = this.getPackageManager();
        List<ApplicationInfo> packages = null;

        try {
            packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        }
        catch (Exception ex) {
            Bundle trackerParams = new Bundle();
            trackerParams.putString("method", "ScanActExcept");
            trackerParams.putString("content", "package manager died");
            trackerParams.putString("content_type", "AVScanAct");

            return loadPackagesViaShell();
        }

        if (null == packages) {
            return null;
        }

        for (ApplicationInfo packageInfo : packages) {
            int flags = packageInfo.flags;

            if (0 == flags) {
                continue;
            }

            if ((flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }

            if (null == packageInfo.sourceDir) {
                continue;
            }

            if (packageInfo.packageName == null || packageInfo.packageName.contains("com.telsarix.")) {
                continue;
            }

            pkgList.add(packageInfo.packageName);
        }

        return pkgList;
    }

    /**
     * Runs "pm list package -3", which prints third-party packages as "package:<name>" lines, and
     * strips the prefix. For example, "package:com.example.app" becomes "com.example.app". Any
     * exception makes the result null, and the reader is closed in finally.
     */
    private ArrayList<String> loadPackagesViaShell() {
        ArrayList<String> pkgList = new ArrayList<String>();
        Runtime runtime = Runtime.getRuntime();
        BufferedReader reader = null;

        try {
            Process process = runtime.exec("pm list package -3");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line = null;
            final String PKG = "package:";

            while (null != (line = reader.readLine())) {
                if (line.startsWith(PKG)) {
                    if(line.contains("com.telsarix.")) continue;
                    pkgList.add(line.substring(PKG.length()));
                }
            }
        }
        catch (Exception e) {
            pkgList = null;
        }
        finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return pkgList;
    }

    /**
     * Picks a start index from the current time modulo the list size. For example, 1005 ms with 4
     * packages gives 1005 % 4 = 1. A null or empty list gives 0.
     */
    private int pickIconIndex() {
        if (null == installedPackages) {
            return 0;
        }

        int count = installedPackages.size();

        if (0 >= count) {
            return 0;
        }

        long cur = System.currentTimeMillis();
        return (int)(cur % count);
    }

    /**
     * Reads the platform "status_bar_height" dimension, or returns 0 if it is not found.
     * showCompleteResult subtracts it to turn the icon's screen position into a position inside
     * the content.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Runs on the handler's thread and applies each posted phase or animation step to the views.
     * It is the only place the scan callbacks change the UI.
     */
    private void handleScanMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT_SCAN: {
                // The flag is persisted before the scan begins, so later visits to this screen
                // allow the back key straight away.
                initScanCalled = true;
                settings.putBoolean("initscancalled", true);
                onScanBegin();
                break;
            }
            case MSG_UPDATE_START: {
                statusText.setText(R.string.SCAN_UPDA_DES02);
                break;
            }
            // arg1 carries the error code from onError. Codes 1 and -6 get their own texts, and
            // any other code shows the failure status and count line. In every case the rotating
            // update icon is stopped and hidden.
            case MSG_UPDATE_RESULT: {
                updateFinished = true;
                updateIcon.clearAnimation();
                updateIcon.setVisibility(View.INVISIBLE);

                if (msg.arg1 == 1) {
                    statusText.setText(R.string.SCAN_UPDA_DES02);
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(R.string.SCAN_UPDA_DES03);
                }
                else if (msg.arg1 == -6) {
                    statusText.setText(R.string.SCAN_UPDA_DES01);
                }
                else {
                    statusText.setText(R.string.SCAN_UPDA_DES04);
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(R.string.SCAN_UPDA_DES05);
                }
                break;
            }
            case MSG_DEVICE_SCAN_START: {
                statusText.setText(R.string.SCAN_DEVI_DES01);
                countText.setText("");
                // Device scanning swaps the icon to the device image and clears the count line.
                scanIcon.setImageResource(R.drawable.icon_scan_devi);
                scanIcon.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_DEVICE_WEAKPOINT: {
                statusText.setText(R.string.SCAN_DEVI_DES02);
                break;
            }
            case MSG_FILE_SCAN_START: {
                // Starts the icon-cycling loop, which continues by posting MSG_ANIM_UPDATE_ICON.
                cycleUpdateIcon();
                break;
            }
            case MSG_SCAN_DONE: {
                statusText.setText(R.string.SCAN_APPS_DES02);
                break;
            }
            // arg1 is progress in tenths of a percent, arg2 the current count, and obj the boxed
            // total from onProgress. For example, arg1 537 sets the ring to 0.537 and the percent
            // text to "53".
            case MSG_PROGRESS: {
                if (scannedCount < 0) {
                    scannedCount = 0;
                }
                // Past 200 the status switches to the app-scan text, and the latch keeps it there.
                if (msg.arg1 > 200)
                {
                    slowProgressWarned = true;
                    countText.setVisibility(View.VISIBLE);
                    countText.setText("");

                    statusText.setText(R.string.SCAN_APPS_DES01);
                }

                // Before the latch is set, values above 1000 are dropped so the ring never goes
                // past full.
                if (!slowProgressWarned && msg.arg1 > 1000) {
                    break;
                }

                mainRing.setProgress((float) msg.arg1 / 1000f);
                // obj must be a non-null Integer, which onProgress always supplies by boxing
                // total.
                int infectCount = (Integer) msg.obj;
                if (msg.arg2 > 0)
                {
                    String infectedApps = String.format(getResources().getText(R.string.SCAN_APPS_TXT03).toString(), msg.arg2, infectCount);
                    countText.setText(infectedApps);
                } else if ((Integer) msg.obj > 0)
                {
                    String infectedApps = String.format(getResources().getText(R.string.SCAN_APPS_TXT03).toString(), 0, infectCount);
                    countText.setText(infectedApps);
                }
                // progress is in tenths of a percent
                percentText.setText(String.format(Locale.ROOT, "%d", msg.arg1 / 10));

                break;
            }
            case MSG_COMPLETE: {
                mainRing.setProgress(1.0f);
                break;
            }
            // Polls once per second after a stop request until ScanController reports that it is
            // no longer scanning. It then runs the same ending steps as onStepEnd, which cancels
            // any pending poll when it runs first.
            case MSG_FINISH_CHECK : {
                if(ScanController.getInstance(this).isScanning())
                {
                    handler.sendEmptyMessageDelayed(MSG_FINISH_CHECK, 1000);
                }
                else {
                    scanning=false;

                    ScanController.getInstance(this).removeListener(this);
                    handler.sendEmptyMessage(MSG_COMPLETE);
                    scheduleResultAnimation();

                    // Only a CODE_12 scan records that the initial scan completed.
                    if (scanType == CODE_12) {
                        settings.putBoolean("initscancompleted", true);
                    }
                    // Marks the scan finished, so back presses close the screen and onStepEnd
                    // skips its ending steps.
                    scanType = CODE_32;
                }
                break;
            }
            case MSG_ANIM_RINGS: {
                startRingAnimations();
                break;
            }
            case MSG_ANIM_UPDATE_ICON: {
                cycleUpdateIcon();
                break;
            }
            case MSG_ANIM_RESULT: {
                fadeOutMainRing();
                break;
            }
        }
    }

    private void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /**
     * Shows the exit warning. Pressing exit sets exitPending, and if a scan is running it asks for
     * a stop and starts the finish poll. For CODE_12 the stored success flag is also cleared. With
     * no scan running, the activity finishes at once. Clicks on other views in the dialog do
     * nothing here.
     */
    private void showExitConfirm() {
        CommonDialogs.showExitChoice(this, getString(R.string.COM_AMS_TTL_WARNING),
                getString(R.string.SCAN_PROG_DES01), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.btnExit) {
                            exitPending = true;

                            if (ScanController.getInstance(ScanActivity.this).isScanning()) {
                                ScanController.getInstance(ScanActivity.this).stopScan(null);
                                handler.sendEmptyMessageDelayed(MSG_FINISH_CHECK, 1000);

                                if (scanType == CODE_12) {
                                    initScanFailed = false;
                                    settings.putBoolean("initscansuccess", false);
                                }
                            }
                            else {
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * One-button information dialog for the cloud option. Its close button only dismisses the
     * dialog.
     */
    private void showCloudInfoDialog() {
        new CommonDialog(this, CommonDialog.ButtonType.eOneButton, false, false)
                .setIcon(R.drawable.dialog_box_info)
                .setTitleText(getString(R.string.CLOUD_SCAN_TTL01))
                .setDesc01(getString(R.string.CLOUD_SCAN_DES02))
                .setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.COM_BTN_CLOSE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .showDialog();
    }

    /**
     * Slides the percent panel up from a height_2 offset and fades it in over 750 ms, starting at
     * 550 ms in manual mode and at 0 in automatic mode. The status text follows the same motion
     * 300 ms later.
     */
    private void animatePercentPanel(boolean isAutoScan) {
        final int firstDelayMs = (isAutoScan) ? 0 : 550;
        percentPanel.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.height_2));
        percentPanel.setVisibility(View.VISIBLE);
        percentPanel.setAlpha(0.f);
        percentPanel.animate().setInterpolator(new AccelerateDecelerateInterpolator())
                .alpha(1.f)
                .setDuration(750)
                .setStartDelay(firstDelayMs)
                .translationY(0);

        statusText.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.height_3_12));
        statusText.setVisibility(View.VISIBLE);
        statusText.setAlpha(0.f);
        statusText.animate().setInterpolator(new AccelerateDecelerateInterpolator())
                .alpha(1.f)
                .setDuration(750)
                .setStartDelay(firstDelayMs + 300)
                .translationY(0);

    }

    /**
     * Grows the main ring from 0 to mainRingSize over 750 ms while its alpha reaches full in 150
     * ms, using the same start delay as the percent panel. When it ends, the update icon fades in
     * over 150 ms and then starts rotating.
     */
    private void animateMainRing(final boolean isAutoScan) {
        AnimatorSet expandAnim = new AnimatorSet();
        Animator ringSizeAnim = ObjectAnimator.ofFloat(mainRing, "ringSize", 0.0f, mainRingSize);
        ringSizeAnim.setDuration(750);
        Animator ringAlphaAnim = ObjectAnimator.ofInt(mainRing, "ringAlpha", 0, 255);
        ringAlphaAnim.setDuration(150);
        expandAnim.playTogether(ringSizeAnim, ringAlphaAnim);
        final int firstDelayMs = (isAutoScan) ? 0 : 550;
        expandAnim.setStartDelay(firstDelayMs);
        expandAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If the update result has already arrived, the icon stays hidden; otherwise it
                // would reappear after being cleared.
                if (updateFinished)
                    return;
                updateIcon.setImageResource(R.drawable.icon_scan_upda);

                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(150);
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startUpdateRotation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                updateIcon.startAnimation(anim);


            }
        });
        expandAnim.start();
    }

    /**
     * Fills the result panel and starts the completion animation. In the warning branch the result
     * counts as one issue and only the warning text is shown. Otherwise device issues and
     * infections are summed. For example, a failed update, weakPointMask 6 (bits 2 and 4) and 3
     * infections give a weak-point text of 3 and a resultCount of 6.
     */
    private void showCompleteResult() {
        findViewById(R.id.rlComplete).setVisibility(View.VISIBLE);

        ImageView resultIcon = (ImageView) findViewById(R.id.ivResult);
        TextView resultDesc = (TextView) findViewById(R.id.tvResult);
        TextView weakPointCount = (TextView) findViewById(R.id.tvDeviceWeakpointCnt);
        TextView infectedCount = (TextView) findViewById(R.id.tvInfectedCnt);
        TextView scannedCount = (TextView) findViewById(R.id.tvScanedCnt);
        TextView scanTimeCount = (TextView) findViewById(R.id.tvScanTime);

        Animation popupAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        // Reset on every call, because onAnimationFinished and the status bar colour both depend
        // on this value.
        resultCount = 0;
        if (!initScanFailed && (initialScanType == CODE_12 || initialScanType == CODE_13)) {
            resultCount++;

            // The warning branch queues a pending card in CardManager and hides all four count
            // rows.
            CardManager.getInstance().addPendingCard(true);

            resultDesc.setText(R.string.SCAN_FAIL_DES01);

            resultIcon.setImageResource(R.drawable.icon_warning_white);

            resultIcon.startAnimation(popupAnim);
            resultDesc.startAnimation(popupAnim);

            weakPointCount.setVisibility(View.GONE);
            infectedCount.setVisibility(View.GONE);
            scannedCount.setVisibility(View.GONE);
            scanTimeCount.setVisibility(View.GONE);

        } else {
            if (updateFailed) {
                resultCount++;
            }
            if ((weakPointMask & 2) > 0)
                resultCount++;
            if ((weakPointMask & 4) > 0)
                resultCount++;
            if ((weakPointMask & 1) > 0) resultCount++;
            if ((weakPointMask & 8) > 0) resultCount++;

            // The weak-point text counts device issues only, and infections are added to
            // resultCount after it is set.
            weakPointCount.setText(String.format(getResources().getString(R.string.SCAN_FIN_TXT01), resultCount));
            resultCount += this.infectedCount;

            infectedCount.setText(String.format(getResources().getString(R.string.SCAN_FIN_TXT02), this.infectedCount));
            scannedCount.setText(String.format(getResources().getString(R.string.SCAN_FIN_TXT03), this.scannedCount));

            // Splits the elapsed seconds into hours, minutes and seconds. For example, 3725 s
            // becomes 1 h, then 2 min, then 5 s, shown as "01:02:05".
            long duringSec = (System.currentTimeMillis() - this.scanStartTime) / 1000, h = 0, m = 0;
            while (duringSec >= 3600) {
                h++; duringSec -= 3600;
            }
            while (duringSec >= 60) {
                m++; duringSec -= 60;
            }

            String diffTimeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, (int) duringSec);
            scanTimeCount.setText(String.format(getResources().getString(R.string.SCAN_FIN_TXT04), diffTimeStr));

            if (resultCount > 0) {
                resultIcon.setImageResource(R.drawable.icon_warning_white);

                resultDesc.setText(R.string.SCAN_FIN_DES02);

                // A CODE_15 scan hides the weak-point row even when issues were found, and the
                // matching check further down skips its animation.
                if(this.initialScanType==CODE_15){
                    weakPointCount.setVisibility(View.GONE);
                }
            }
            else {
                weakPointCount.setVisibility(View.GONE);
                infectedCount.setVisibility(View.GONE);
            }

            resultIcon.startAnimation(popupAnim);
            resultDesc.startAnimation(popupAnim);

            scannedCount.startAnimation(popupAnim);
            scanTimeCount.startAnimation(popupAnim);

            if (resultCount > 0) {
                if(this.initialScanType!=CODE_15)
                    weakPointCount.startAnimation(popupAnim);
                infectedCount.startAnimation(popupAnim);
            }
        }
        // Centres the completion animation on the scan icon, moved up by the status bar height.
        // The resultCount passed in also reaches onAnimationFinished through the listener.
        Rect iconRect = new Rect();
        scanIcon.getGlobalVisibleRect(iconRect);
        scanView.startAnimation(resultCount, iconRect.centerX(), iconRect.centerY() - getStatusBarHeight());

        final Window window = getWindow();
        // The status bar colour depends on whether any issue was counted.
        if (resultCount > 0) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.O));
        } else {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.B));
        }
    }

    /**
     * Registers this activity as a listener on every call, but calls startScanType only once,
     * guarded by scanStarted. It also clears callbacksSuppressed so the new scan's callbacks are
     * processed. Once exit has been confirmed, it does nothing.
     */
    private void startScanning() {
        if (exitPending) {
            return;
        }

        scanManager.addListener(this);

        if (!scanStarted)
        {
            callbacksSuppressed = false;
            scanStarted = true;
            if(scanType==CODE_12 || scanType==CODE_13 )
                scanManager.startScanType(scanType);
            else {
                scanManager.startScanType(scanType);
            }
        }
    }

    /**
     * Rotates the update icon counterclockwise about its centre, one turn per second, until
     * MSG_UPDATE_RESULT clears the animation.
     */
    private void startUpdateRotation() {
        if (updateFinished)
            return;
        Animation rotateAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        updateIcon.startAnimation(rotateAnimation);
    }

    /**
     * Run from MSG_INIT_SCAN. It sets scanning before starting the ring pulse, because the pulse
     * checks that flag before re-posting itself.
     */
    public void onScanBegin() {
        if (exitPending) {
            return;
        }
        scanning=true;
        startRingAnimations();
        startScanning();
    }

    @Override
    public void onProgress(int progress, int current, int total) {
        if (callbacksSuppressed) {
            return;
        }

        // The scanned count is kept only while scanning, so progress after the end does not change
        // the figure shown in the result.
        if(scanning) scannedCount = current;
        handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, progress, current, total));
    }

    @Override
    public void onComplete() {
        if (callbacksSuppressed) {
            return;
        }

        // Records the phase, so later device-progress callbacks do not post the weak-point status
        // again.
        handler.sendEmptyMessage(MSG_SCAN_PAUSE);
        lastMessage = MSG_SCAN_PAUSE;
    }

    @Override
    public void onResult(boolean isInfected, int current, int total, int infected) {
        if (callbacksSuppressed) {
            return;
        }

        // An infected result clears the stored success flag for CODE_12. A clean result sets it
        // for the listed types.
        if(isInfected){
            if(scanType == CODE_12){
                initScanFailed = false;
                settings.putBoolean("initscansuccess", false);
            }
        }
        else if(scanType == CODE_12 || scanType == CODE_13 || scanType == CODE_8 || scanType == CODE_14 || scanType== SCAN_TYPE_3){
            initScanFailed = true;
            settings.putBoolean("initscansuccess", true);
        }
        // The latest counts are stored for showCompleteResult before the status message is posted.
        scannedCount = current;
        infectedCount = infected;
        handler.sendEmptyMessage(MSG_SCAN_DONE);
        handler.sendMessage(handler.obtainMessage(MSG_SCAN_DONE, infected, 0));
        lastMessage = MSG_SCAN_DONE;
    }

    /**
     * Posts the error code as the update result. For CODE_12, codes other than 1 and -6 also add
     * an update card and set updateFailed, which counts as one issue in the result.
     */
    @Override
    public void onError(int error) {
        if (callbacksSuppressed) {
            return;
        }

        lastMessage = MSG_UPDATE_RESULT;
        handler.sendMessage(handler.obtainMessage(MSG_UPDATE_RESULT, error, 0));

        if (scanType == CODE_12) {
            if (error == 1);
            else if (error == -6);
            else {
                CardManager.getInstance().addUpdateCard(true,error, getApplicationContext());
                updateFailed = true;
            }
        }
    }

    /**
     * Every exit path, including back and tapping the result, goes through here and gets the
     * slide-out transition.
     */
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition( R.anim.slide_in_from_left, R.anim.slide_out_to_right );
    }

    @Override
    public void onFileScanStart() {
        if (callbacksSuppressed) {
            return;
        }

        handler.sendEmptyMessage(MSG_FILE_SCAN_START);
        lastMessage = MSG_FILE_SCAN_START;
    }

    @Override
    public void onDeviceProgress(int weakPoints) {
        if (callbacksSuppressed) {
            return;
        }

        // The mask is always stored, so the result uses the latest value even when no status
        // message is posted.
        weakPointMask = weakPoints;

        // Posts the weak-point status only if no later phase has been reported yet.
        if (lastMessage < MSG_DEVICE_WEAKPOINT) {
            handler.sendEmptyMessage(MSG_DEVICE_WEAKPOINT);
            lastMessage = MSG_DEVICE_WEAKPOINT;
        }
    }

    @Override
    public void onRestore() {
        if (callbacksSuppressed) {
            return;
        }

        handler.sendEmptyMessage(MSG_SCAN_PHASE_6);
        lastMessage = MSG_SCAN_PHASE_6;
    }

    @Override
    public void onDeviceStart() {
        if (callbacksSuppressed) {
            return;
        }

        handler.sendEmptyMessage(MSG_DEVICE_SCAN_START);
        lastMessage = MSG_DEVICE_SCAN_START;
    }

    /**
     * While callbacks are suppressed, a step end is taken as the end of work that started before
     * this activity began its own scan. It lifts the suppression and starts the scan if none has
     * been started and exit is not pending. Otherwise it ends the scan: it stops the loops,
     * cancels the finish poll and, unless already finished, runs the ending steps once.
     */
    @Override
    public void onStepEnd() {
        if (callbacksSuppressed) {
            callbacksSuppressed = false;

            if (!scanStarted && !exitPending) {
                scanStarted = true;
                ScanController.getInstance(ScanActivity.this).startScanType(scanType);
            }

            return;
        }

        scanning=false;

        handler.removeMessages(MSG_FINISH_CHECK);
        // The CODE_32 test keeps the ending from running twice when the finish poll has already
        // handled it.
        if(CODE_32 != scanType){
            ScanController.getInstance(this).removeListener(this);
            handler.sendEmptyMessage(MSG_COMPLETE);
            scheduleResultAnimation();

            if (scanType == CODE_12) {
                settings.putBoolean("initscancompleted", true);
            }
            scanType = CODE_32;
        }
    }

    @Override
    public void onUpdateStart() {
        if (callbacksSuppressed) {
            return;
        }

        lastMessage = MSG_UPDATE_START;
        handler.sendEmptyMessage(MSG_UPDATE_START);
    }

    /**
     * Ignored until the initial scan has been called. If the scan is unfinished and nothing has
     * begun, it marks the scan finished and closes. If a scan is under way, it shows the exit
     * confirmation once. After the scan has finished it closes, and a CODE_12 caller gets
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if(!initScanCalled) return;

        if(CODE_32 != scanType) {
            if (!scanStarted && this.scanStartTime == 0) {
                scanType = CODE_32;
                super.onBackPressed();
            } else {
                if (!exitPending) {
                    showExitConfirm();
                }
            }
        }else{
            if(this.initialScanType == CODE_12)
                setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Saves each option under its own settings key and restyles its row. onCreate attaches this
     * listener before restoring the saved values, so a saved true value triggers it, which applies
     * the on styling and writes the same value back.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case  R.id.tbScope: {
                settings.putBoolean("preference_scan_detail", isChecked);
                if (isChecked) {
                    findViewById(R.id.rlScope).setBackgroundResource(R.drawable.scan_box_on);

                    ((TextView) findViewById(R.id.tvScope)).setTextColor(ContextCompat.getColor(this, R.color.B));
                    ((TextView) findViewById(R.id.tvScopeDesc)).setText(R.string.SCAN_DES021);
                    ((TextView) findViewById(R.id.tvScopeDesc)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }
                else {
                    findViewById(R.id.rlScope).setBackgroundResource(R.drawable.scan_box_off);

                    ((TextView) findViewById(R.id.tvScope)).setTextColor(ContextCompat.getColor(this, R.color.K));
                    ((TextView) findViewById(R.id.tvScopeDesc)).setText(R.string.SCAN_CHK023);
                    ((TextView) findViewById(R.id.tvScopeDesc)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }
                break;
            }
            case R.id.tbPUA: {
                settings.putBoolean("preference_scan_pua", isChecked);

                if (isChecked) {
                    findViewById(R.id.rlPUA).setBackgroundResource(R.drawable.scan_box_on);

                    ((TextView) findViewById(R.id.tvPUA)).setTextColor(ContextCompat.getColor(this, R.color.B));
                    findViewById(R.id.tvPUADesc).setVisibility(View.GONE);
                }
                else {
                    findViewById(R.id.rlPUA).setBackgroundResource(R.drawable.scan_box_off);

                    ((TextView) findViewById(R.id.tvPUA)).setTextColor(ContextCompat.getColor(this, R.color.K));
                    findViewById(R.id.tvPUADesc).setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.tbCloud: {
                settings.putBoolean("preference_scan_cloud", isChecked);

                if (isChecked) {
                    findViewById(R.id.rlCloud).setBackgroundResource(R.drawable.scan_box_on);

                    ((TextView) findViewById(R.id.tvCloud)).setTextColor(ContextCompat.getColor(this, R.color.B));
                    TextView descTv = (TextView) findViewById(R.id.tvCloudDesc);
                    descTv.setText(getResources().getText(R.string.SURVEY_SCAN_DES04));
                    descTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }
                else {
                    findViewById(R.id.rlCloud).setBackgroundResource(R.drawable.scan_box_off);

                    ((TextView) findViewById(R.id.tvCloud)).setTextColor(ContextCompat.getColor(this, R.color.K));
                    TextView descTv = (TextView) findViewById(R.id.tvCloudDesc);
                    descTv.setText(getResources().getText(R.string.SCAN_CHK023));
                    descTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }
                break;
            }
        }
    }

    /**
     * Taps on a row flip its ToggleButton, whose own clicks are disabled in onCreate, and the
     * change then goes through onCheckedChanged. The scan button starts a manual scan unless the
     * scan has already finished.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlScope: {
                ((ToggleButton)findViewById(R.id.tbScope)).setChecked(!((ToggleButton)findViewById(R.id.tbScope)).isChecked());
                break;
            }
            case R.id.rlPUA: {
                ((ToggleButton)findViewById(R.id.tbPUA)).setChecked(!((ToggleButton)findViewById(R.id.tbPUA)).isChecked());
                break;
            }
            case R.id.rlCloud: {
                ((ToggleButton)findViewById(R.id.tbCloud)).setChecked(!((ToggleButton)findViewById(R.id.tbCloud)).isChecked());
                break;
            }
            case R.id.btnScan: {
                if (scanType != CODE_32){
                    hideOptionsAndStartScan(false);
                    invalidateOptionsMenu(); // 로그버튼 켜짐 때문에.
                }
                break;
            }
            case R.id.btCloud:
                showCloudInfoDialog();
                break;

        }
    }

    /**
     * A user who is not authorized leaves at once with RESULT_OK. Callbacks are suppressed before
     * any setup, so ScanController events that arrive early are dropped until this activity starts
     * its own scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan);

        if (!AuthManager.isAuthorized(getApplicationContext())) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        settings = new SettingManager(this);
        scanManager = ScanController.getInstance(this);

        callbacksSuppressed = true;
        initScanFailed =settings.getBoolean("initscansuccess", false);

        Toolbar scanToolbar = (Toolbar) findViewById(R.id.toolbar_scan);
        setSupportActionBar(scanToolbar);

        // Find intent.
        initialScanType = scanType = getIntent().getIntExtra(EXTRA_SCAN_TYPE, CODE_12);

        ActionBar actionBar = getSupportActionBar();
        // CODE_13 falls through to CODE_12, so both show the up arrow and the same title. CODE_15
        // and CODE_16 share the other title.
        switch (scanType)
        {
            case CODE_13: {
                if(actionBar != null)
                    actionBar.setDisplayHomeAsUpEnabled(true);
            }
            case CODE_12: {
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(R.string.MAIN_SAFE_BTN01);
                }
                break;
            }
            case CODE_15:
            case CODE_16: {
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(R.string.SCAN_TTL01);
                }
                break;
            }
            default:
                break;
        }

        // True when any of the following holds: the screen lock is not secure, the device is
        // rooted, unknown sources are allowed, or developer mode is active. When it is false, the
        // device state row is hidden.
        GuardGuideManager guideMgr = new GuardGuideManager(this);
        boolean RValue = !guideMgr.isSystemLockSecure();
        RValue = (RValue | guideMgr.isRooted());
        RValue = (RValue | guideMgr.isUnknownSrcOn());
        RValue = (RValue | guideMgr.isDevModeActive());

        // The toggles cannot be clicked directly, so the enclosing rows are their only input.
        findViewById(R.id.tbPUA).setClickable(false);
        ((ToggleButton) findViewById(R.id.tbPUA)).setOnCheckedChangeListener(this);
        findViewById(R.id.tbScope).setClickable(false);
        ((ToggleButton) findViewById(R.id.tbScope)).setOnCheckedChangeListener(this);
        findViewById(R.id.tbCloud).setClickable(false);
        ((ToggleButton) findViewById(R.id.tbCloud)).setOnCheckedChangeListener(this);

        findViewById(R.id.rlScope).setOnClickListener(this);
        findViewById(R.id.rlPUA).setOnClickListener(this);
        findViewById(R.id.rlCloud).setOnClickListener(this);

        scanButton = (Button) findViewById(R.id.btnScan);
        scanButton.setOnClickListener(this);

        ((ToggleButton) findViewById(R.id.tbScope)).setChecked(settings.getBoolean("preference_scan_detail", false));
        ((ToggleButton) findViewById(R.id.tbPUA)).setChecked(settings.getBoolean("preference_scan_pua", false));
        ((ToggleButton) findViewById(R.id.tbCloud)).setChecked(settings.getBoolean("preference_scan_cloud", false));


        findViewById(R.id.btCloud).setOnClickListener(this);

        scanView = (ScanCompletedView) findViewById(R.id.completeView);
        scanView.setListener(this);
        // Stays unclickable until onAnimationFinished, so a tap cannot close the screen while the
        // result animation plays.
        scanView.setClickable(false);
        scanView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanType = SCAN_TYPE_NONE;
                if (initialScanType == CODE_12) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        // A stored value of 0 means no scan has been recorded, and "-" is shown in place of a
        // date.
        long scan = settings.getLong("lastscan", 0);
        String lastScanDt = getString(R.string.SCAN_MSG011);
        if (scan == 0) {
            lastScanDt += " -";
            ((TextView)findViewById(R.id.tvLastScan)).setText(lastScanDt);
        }
        else {
            lastScanDt += " " + AppConstants.formatDateTime(scan);
            ((TextView)findViewById(R.id.tvLastScan)).setText(lastScanDt);
        }

        // A CODE_15 scan hides both the device and privacy rows, while the other types hide only
        // the device row, and only when no device risk was found.
        if(scanType == CODE_15)
        {
            findViewById(R.id.rlDeviceState).setVisibility(View.GONE);
            findViewById(R.id.rlPrivacyState).setVisibility(View.GONE);
        }
        else if(!RValue){
            findViewById(R.id.rlDeviceState).setVisibility(View.GONE);
        }

        // The main ring becomes the progress layout's background, and each of the three pulse
        // rings is the background of its own view. All four start fully transparent.
        RelativeLayout scanProgressLayout = (RelativeLayout) findViewById(R.id.layout_scan_progress_scan);
        scanIcon = (ImageView) findViewById(R.id.image_scan_icon);
        updateIcon = (ImageView) findViewById(R.id.image_update_icon);
        percentPanel = (RelativeLayout) findViewById(R.id.layout_scan_percent);
        percentText = (TextView) findViewById(R.id.text_scan_percent);
        statusText = (TextView) findViewById(R.id.text_scan_status);
        countText = (TextView) findViewById(R.id.text_scan_cnt);

        // Scan progress bar background(ring).
        (mainRing = new ProgressRingDrawable.Builder()
                .setRingWidth(getResources().getDimensionPixelSize(R.dimen.scan_progress_main_width))
                .setOutlineColor(ContextCompat.getColor(this, R.color.scan_progress_outline_color))
                .setRingColor(ContextCompat.getColor(this, R.color.scan_progress_main_color))
                .setOutlineWidth(getResources().getDimensionPixelSize(R.dimen.scan_progress_outline_width))
                .build()
        ).setRingAlpha(0);

        setViewBackground(scanProgressLayout, mainRing);

        // Effect(s).
        (ringBackground1 = new ProgressRingDrawable.Builder()
                .setRingWidth(getResources().getDimensionPixelSize(R.dimen.scan_progress_background_width))
                .setOutlineColor(ContextCompat.getColor(this, android.R.color.transparent))
                .setRingColor(ContextCompat.getColor(this, R.color.scan_progress_main_color))
                .setOutlineWidth(0)
                .build()
        ).setRingAlpha(0);

        setViewBackground(findViewById(R.id.view_scan_progress_bg_1), ringBackground1);

        (ringBackground2 = new ProgressRingDrawable.Builder()
                .setRingWidth(getResources().getDimensionPixelSize(R.dimen.scan_progress_background_width))
                .setOutlineColor(ContextCompat.getColor(this, android.R.color.transparent))
                .setRingColor(ContextCompat.getColor(this, R.color.scan_progress_main_color))
                .setOutlineWidth(0)
                .build()
        ).setRingAlpha(0);

        setViewBackground(findViewById(R.id.view_scan_progress_bg_2), ringBackground2);

        (ringBackground3 = new ProgressRingDrawable.Builder()
                .setRingWidth(getResources().getDimensionPixelSize(R.dimen.scan_progress_background_width))
                .setOutlineColor(ContextCompat.getColor(this, android.R.color.transparent))
                .setRingColor(ContextCompat.getColor(this, R.color.scan_progress_main_color))
                .setOutlineWidth(0)
                .build()
        ).setRingAlpha(0);

        setViewBackground(findViewById(R.id.view_scan_progress_bg_3), ringBackground3);

        // The package list and the starting icon are fixed once here, and the icon cycle reuses
        // them for the whole scan.
        installedPackages = loadInstalledPackages();
        iconIndex = pickIconIndex();

        // Read from settings here, so the value written by an earlier MSG_INIT_SCAN takes effect
        // on later visits.
        initScanCalled = settings.getBoolean("initscancalled", false);

        // These types skip the option screen and start at once in automatic mode.
        if(scanType == CODE_12 || scanType == CODE_13 || scanType == CODE_16)
            hideOptionsAndStartScan(true);
    }

    /**
     * Only a CODE_15 scan gets the log menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(this.scanType == CODE_15){
            getMenuInflater().inflate(R.menu.menu_scan, menu);
        }
        return true;
    }

    /**
     * Drops all pending messages so no delayed step runs after destruction, removes this activity
     * as a scan listener, and restarts StaticService.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);

        ScanController.getInstance(ScanActivity.this).removeListener(this);

        StaticService.restart(this);
        scannedCount = 0;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The up arrow follows the same rules as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_scan_log: {
                PopupNavigator.openLog(ScanActivity.this, 0);
                overridePendingTransition( R.anim.slide_in_from_right, R.anim.slide_out_to_left );
                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The log item is enabled only while the scan button is still clickable and ScanLogWriter has
     * logs of type 0. Once a manual scan starts, the button becomes unclickable and
     * invalidateOptionsMenu refreshes this check.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem logItem = menu.findItem(R.id.action_scan_log);

         boolean clickable = scanButton.isClickable();
        if(clickable)
        {
            if(logItem!=null) {
                if (ScanLogWriter.countLogs(0) > 0)
                    logItem.setEnabled(true);
                else logItem.setEnabled(false);
            }
        }
        else{
            if(logItem!=null) {
                logItem.setEnabled(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The body does not call super, so no view or fragment state is written to the bundle for
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
