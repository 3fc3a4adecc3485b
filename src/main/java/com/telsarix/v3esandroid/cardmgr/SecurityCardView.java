/*
 * Shows one security notice card in a list. bindCard chooses a layout from the record's category
 * and type, fills in its text and icons, and wires click handlers. Those handlers open uninstall,
 * device-admin, system settings, update or scan screens. For category-0 cards of types 100 to 103,
 * a toggle expands or collapses a details area; its natural height is measured on the first
 * pre-draw after binding and turned into a height animator, and expand re-posts itself through the
 * handler every 100 ms until that animator exists. A delete tap on an installed app registers a
 * package-removal receiver, which lives until the first matching broadcast, a failed launch or
 * detachment from the window. The bound record is shared state that the click handlers and the
 * receiver read and rewrite, and the hosting context must be an Activity because several paths
 * cast it.
 */
package com.telsarix.v3esandroid.cardmgr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.antivirus.db.CardRecord;
import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.antivirus.scanlog.ScanLogWriter;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.common.dialog.CommonDialogs;
import com.telsarix.v3esandroid.antivirus.FloatingHelpService;
import com.telsarix.v3esandroid.guardguide.GuardGuideManager;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.main.PopupNavigator;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.telsarix.v3osandroid.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Lint's ClickableViewAccessibility check is suppressed for the whole class; the only
 * touch-listener call in the class clears the listener, in inflateCard.
 */
@SuppressLint("ClickableViewAccessibility")
public class SecurityCardView extends RelativeLayout implements View.OnClickListener {

    /**
     * Message codes handled by handleCardMessage. MSG_EXPAND is how expand reschedules itself
     * while the height animator has not been built yet.
     */
    private static final int MSG_SLIDE_IN = 1000;
    private static final int MSG_MEASURE_EXPAND = 1001;
    private static final int MSG_EXPAND = 1002;
    /**
     * Used only by the slide-in animation; the height animators keep ValueAnimator's default
     * duration.
     */
    private static final int ANIM_DURATION_MS = 600;

    /**
     * The same object is cast to Activity for receiver registration and for starting settings
     * screens, so it must be an Activity.
     */
    private Context context = null;
    /**
     * Set by bindCard and only read back by getPosition; nothing else in the view uses it.
     */
    private int position = 0;
    
    /**
     * The card being shown. The click handlers and the removal receiver temporarily rewrite its
     * type and state, and they pass this same object to CardManager.
     */
    private CardRecord info = null;

    /**
     * The details area. It stays null until setupExpandMeasure runs, and the update listener in
     * createHeightAnimator writes its height, so expand and collapse depend on it being set.
     */
    private RelativeLayout expandLayout = null;
    /**
     * Expand animator that runs from 0 to the measured height. It stays null until the pre-draw
     * measurement succeeds, and expand checks this before animating.
     */
    private Animator animator = null;

    /**
     * At most one receiver is live per card: registration first unregisters any previous one, and
     * unregistering nulls this field.
     */
    private BroadcastReceiver packageReceiver;

    private final CardHandler handler = new CardHandler(this);

    /**
     * Holds the view only weakly, so a delayed MSG_EXPAND still queued after the card is dropped
     * does not keep it alive. Messages for a collected view are discarded.
     */
    private static class CardHandler extends Handler {
        private final WeakReference<SecurityCardView> owner;

        CardHandler(SecurityCardView activity) {
            this.owner = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SecurityCardView activity = owner.get();
            if (activity != null) {
                activity.handleCardMessage(msg);
            }
        }
    }

    /**
     * Attached only after bindCard has restored the toggle's checked state, so only user toggles
     * (direct or through the body click) animate.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(isChecked)
            {
                expand();
            }
            else
            {
                collapse();
            }
        }
    };

    public SecurityCardView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Marks the card collapsed first so that a later rebind shows it closed, then animates the
     * height from its current value down to 0. Visibility is left unchanged; the area just shrinks
     * to zero height, and the listener does nothing on any callback.
     */
    private void collapse()
    {
        info.setExpanded(false);

        // Starts from the current on-screen height, so collapsing in the middle of an expansion
        // begins from wherever the area is.
        Animator collapseAnimation = createHeightAnimator(expandLayout.getHeight(), 0);
        collapseAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {}

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        collapseAnimation.start();
    }

    /**
     * Needs the measured animator. Until setupExpandMeasure's pre-draw callback has built it,
     * expand re-posts itself every 100 ms; for example, a tap right after binding waits one or
     * more ticks before animating.
     */
    private void expand()
    {
        if(animator!=null)
        {
            info.setExpanded(true);
            // The area is made visible before animating, otherwise a GONE area would grow in its
            // layout params but never be drawn.
            expandLayout.setVisibility(VISIBLE);

            // The same animator instance is reused for every expand, always running from 0 to the
            // height measured after the last binding.
            Animator expandAnimation = animator;
            expandAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {}
            });
            expandAnimation.start();
        }
        else
        {
            handler.sendEmptyMessageDelayed(MSG_EXPAND, 100);
        }
    }

    /**
     * Dispatches handler messages on the thread that created the view; unknown codes are ignored.
     */
    private void handleCardMessage(Message msg) {
        switch (msg.what)
        {
            case MSG_SLIDE_IN:
                // Returns the card to its resting offset and full opacity over ANIM_DURATION_MS.
                // The listener is cleared so that a listener from an earlier view animation does
                // not fire.
                animate()
                        .translationY(0)
                        .alpha(1)
                        .setDuration(ANIM_DURATION_MS)
                        .setListener(null);
                break;
            case MSG_MEASURE_EXPAND:
                setupExpandMeasure();
                break;
            case MSG_EXPAND:
                expand();
                break;
        }
    }

    /**
     * Rebuilds the card contents from scratch: all children are removed, the touch listener is
     * cleared, and one layout is inflated for the category/type pair. This runs before bindCard
     * wires listeners, because those look up views inflated here.
     */
    private void inflateCard(CardRecord info)
    {
        this.info = info;

        // Removes the children without requesting a layout for each one; the inflate below adds
        // the new children.
        removeAllViewsInLayout();
        this.setOnTouchListener(null);

        switch(info.getCategory())
        {
            case 1:
                switch (info.getType())
                {
                    case 203:
                        LayoutInflater.from(context).inflate(R.layout.card_update_last, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_update_grey_warning);

                        // A last time of 0 or less is treated as no update recorded, and the card
                        // gets the alternate title, descriptions and button text.
                        if(info.getLastTime() > 0)
                        {
                            ((TextView)findViewById(R.id.tvTitle)).setText(R.string.UPDATE_CARD_TTL01);
                            // Milliseconds elapsed since the last update.
                            long time = System.currentTimeMillis() - info.getLastTime();
                            // whole days since the last update
                            int count = 0;
                            // Counts whole days by repeated subtraction, which equals integer
                            // division. For example, 2.5 days elapsed gives 2, less than a day
                            // gives 0, and a last time in the future also gives 0.
                            while(time >= AppConstants.ONE_DAY_MILLIS){
                                time -= AppConstants.ONE_DAY_MILLIS;
                                count++;
                            }
                            ((TextView)findViewById(R.id.tvDescription)).setText(
                                    String.format(getResources().getString(R.string.UPDATE_CARD_DES05), count));
                        }
                        else
                        {
                            ((TextView)findViewById(R.id.tvTitle)).setText(R.string.UPDATE_CARD_TTL02);
                            ((TextView)findViewById(R.id.tvDescription)).setText(
                                    String.format(getResources().getString(R.string.UPDATE_POP_DES03), String.valueOf(info.getKind())));
                            ((TextView)findViewById(R.id.tvDescription2)).setText(R.string.UPDATE_CARD_DES07);
                            ((TextView)findViewById(R.id.tvBtn)).setText(R.string.UPDATE_CARD_BTN02);
                        }

                        break;
                }
                break;
            case 2:
                switch (info.getType())
                {
                    case 801:
                        LayoutInflater.from(context).inflate(R.layout.card_init_sec_scan, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_scan_grey_warning);

                        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.MAIN_STOP_TTL01);

                        break;
                }
                break;
            case 0:
                switch (info.getType())
                {
                    //악성앱이 확인되었습니다.
                    case 100:
                        LayoutInflater.from(context).inflate(R.layout.card_scan_malware, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_scan_grey_warning);

                        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.SCAN_RESULT_TTL01);

                        break;
                    //관리자권한 요청특정 앱이 관리자 권한을 획득하려고 했습니다.
                    case 101:
                        LayoutInflater.from(context).inflate(R.layout.card_scan_malware, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_scan_grey_warning);

                        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.SCAN_RESULT_TTL01);
                        ((TextView)findViewById(R.id.tvBtn)).setText(R.string.SCAN_RESULT_BTN022);

                        break;
                    //악성앱을 발견했지만 삭제에 실패 했습니다.
                    case 102:
                        LayoutInflater.from(context).inflate(R.layout.card_scan_malware, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_scan_grey_warning);

                        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.SCAN_RESULT_DEL_TTL02);
                        findViewById(R.id.rlBtnDelete).setVisibility(View.GONE);

                        break;
                    case 103:
                        LayoutInflater.from(context).inflate(R.layout.card_scan_malware, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_scan_grey_warning);

                        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.SCAN_RESULT_TTL02);
                        findViewById(R.id.rlBtnDelete).setVisibility(View.GONE);

                        break;
                    //Device Weakpoint
                    case 110:

                        // Uses the same preference and default as showRootedWarning. "M", or no
                        // stored value, picks color B and anything else picks D9, matching whether
                        // the resolve tap will show a dialog or only a toast.
                        boolean isRootedPopup = new SettingManager(context).getString(
                                "preference_rooted_use", "M").equals("M");

                        LayoutInflater.from(context).inflate(R.layout.card_device_weakpoint, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_setting_body_warning);

                        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.SCAN_CARD_TXT072);
                        ((TextView)findViewById(R.id.tvDescription1)).setText(R.string.SCAN_CARD_DES072);
                        ((TextView)findViewById(R.id.tvDescription2)).setText(R.string.SCAN_CARD_DES075);
                        ((TextView)findViewById(R.id.tvBtn)).setText(R.string.SCAN_CARD_BTN072);
                        ((TextView)findViewById(R.id.tvBtn)).setTextColor(getResources().getColor(
                                isRootedPopup ? R.color.B : R.color.D9));
                        // Resolve taps are routed through onClick, which branches on the card
                        // type.
                        findViewById(R.id.rlBtnResolve).setOnClickListener(this);

                        break;
                    case 112:

                        LayoutInflater.from(context).inflate(R.layout.card_device_weakpoint, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_setting_body_warning);

                        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.SCAN_CARD_TXT08);
                        ((TextView)findViewById(R.id.tvDescription1)).setText(R.string.SCAN_CARD_DES081);
                        ((TextView)findViewById(R.id.tvDescription2)).setText(R.string.SCAN_CARD_DES082);
                        ((TextView)findViewById(R.id.tvBtn)).setText(R.string.SCAN_CARD_BTN08);
                        findViewById(R.id.rlBtnResolve).setOnClickListener(this);

                        break;
                    case 111:

                        LayoutInflater.from(context).inflate(R.layout.card_device_weakpoint, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_setting_body_warning);

                        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.SCAN_CARD_TXT073);
                        ((TextView)findViewById(R.id.tvDescription1)).setText(R.string.SCAN_CARD_DES076);
                        ((TextView)findViewById(R.id.tvDescription2)).setText(R.string.SCAN_CARD_DES073);
                        ((TextView)findViewById(R.id.tvBtn)).setText(R.string.SCAN_CARD_BTN073);
                        findViewById(R.id.rlBtnResolve).setOnClickListener(this);

                        break;

                    case 109:

                        LayoutInflater.from(context).inflate(R.layout.card_device_weakpoint, this);
                        findViewById(R.id.ivIcon).setBackgroundResource(R.drawable.icon_setting_body_warning);

                        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.SCAN_CARD_TXT071);
                        ((TextView)findViewById(R.id.tvDescription1)).setText(R.string.SCAN_CARD_DES074);
                        ((TextView)findViewById(R.id.tvDescription2)).setText(R.string.SCAN_CARD_DES071);
                        ((TextView)findViewById(R.id.tvBtn)).setText(R.string.SCAN_CARD_BTN071);
                        findViewById(R.id.rlBtnResolve).setOnClickListener(this);

                        break;
                }
                break;
        }

        updateTime();
    }

    /**
     * Reached through the handler after bindCard. The measurement is deferred to the next pre-draw
     * pass so that the parent already has a measured width.
     */
    private void setupExpandMeasure() {

        expandLayout = (RelativeLayout) findViewById(R.id.rlExpand01);

        try {
            expandLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Any exception while measuring is swallowed and leaves animator as it was.
                    try {

                        // Removed first so the measurement runs once per registration, even if a
                        // later line throws.
                        expandLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                        View pView = ((View)expandLayout.getParent());

                        // Width available inside the parent's padding; for example, a 1080 px
                        // parent with 48 px padding on each side gives 984.
                        int expandAreaWidth = pView.getMeasuredWidth() - pView.getPaddingLeft() - pView.getPaddingRight();

                        // An AT_MOST width with an UNSPECIFIED height asks the area for its
                        // natural full height, even while it is GONE or squeezed to 0 by a
                        // collapse.
                        int wSpec = MeasureSpec.makeMeasureSpec(expandAreaWidth, MeasureSpec.AT_MOST);
                        int hSpec = MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED);


                        expandLayout.measure( wSpec, hSpec);

                        int desiredHeight = expandLayout.getMeasuredHeight();

                        // Stored for expand. Each binding of a malware card posts a new
                        // measurement, and a successful measurement replaces the animator with one
                        // sized to the new content.
                        animator = createHeightAnimator(0, desiredHeight);
                    }
                    catch (Exception e)
                    {

                    }

                    // Returning true lets the current frame draw.
                    return true;
                }
            });
        } catch (Exception exception) {
        }
    }

    /**
     * Filters for package-removal broadcasts. These carry a package: URI, and an intent with data
     * only matches a filter that declares its scheme, so the data scheme is required.
     */
    private void registerPackageRemovedReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");

        // Drops any earlier receiver, so repeated delete taps never stack receivers.
        unregisterPackageRemovedReceiver();
        // Captured at registration, so this receiver keeps waiting for the package that was
        // current when it was created.
        final String targetPackage = info.getPackageName();

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                // Broadcasts for other packages return early and leave the receiver registered.
                if (data == null || !targetPackage.equals(data.getSchemeSpecificPart())) {
                    return;
                }
                if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    // Nothing but the unregister below happens when this app is a profile owner.
                    if(!DeviceInfo.isProfileOwner(context)) {
                        // A removal flagged for all users skips the update below and only
                        // unregisters.
                        if (!intent.getBooleanExtra("android.intent.extra.REMOVED_FOR_ALL_USERS", false)) {

                            // The card is stored with type 102 and state 103, and then the
                            // in-memory type is restored. For example, a type-100 card is saved as
                            // 102/103, but info still reports 100 to this view.
                            int oriType = info.getType();

                            info.setType(102);
                            info.setState(103);
                            CardManager.getInstance().updateCard(info, true);

                            info.setType(oriType);
                            // Logged with -1, where the successful file delete in onClick logs 1.
                            ScanLogWriter.updateFileState(-1, info.getPath());

                            PopupNavigator.openFileDeleteError(SecurityCardView.this.context);
                        }
                    }
                }

                // The receiver unregisters itself after its first broadcast for this card's
                // package, so each delete request gets exactly one removal check. It is
                // registered again on the next delete tap.
                unregisterPackageRemovedReceiver();
            }
        };

        // Registered on the Activity and later unregistered through the same context object.
        Activity activity = (Activity) context;

        activity.registerReceiver(packageReceiver, intentFilter);
    }

    /**
     * A second call finds the field null and does nothing.
     */
    private void unregisterPackageRemovedReceiver() {
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the receiver when the card leaves the window, so no registration outlives the
        // attached view.
        unregisterPackageRemovedReceiver();
        super.onDetachedFromWindow();
    }

    /**
     * Opens a system screen for the device-admin component of packageName. If no admin component
     * is found, the stored "devadminapk" value is cleared and nothing opens. Otherwise the package
     * name is stored there and its background processes are killed before the screen opens.
     */
    private void startDeviceAdminRequest(Context context, String packageName) {

        ComponentName comp = ScanController.getInstance(context).findAdminComponent(packageName);
        SettingManager sm = new SettingManager(context.getApplicationContext());

        if (comp == null) {
            sm.putString("devadminapk", null);
            return;
        }

        sm.putString("devadminapk", packageName);

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        manager.killBackgroundProcesses(packageName);

        String intentAction = "com.android.settings.DeviceAdminAdd";
        // A match on either the brand or the manufacturer, ignoring case, switches to the
        // vendor-specific activity name.
        if ((Build.BRAND.equalsIgnoreCase("Xiaomi")) || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            intentAction = "com.android.settings.MiuiDeviceAdminAdd";
        }

        Intent intent = new Intent();
        // Candidates are tried in order. Only the first, the dedicated add screen, receives
        // EXTRA_DEVICE_ADMIN; the two list screens and the generic security settings fallback open
        // without a target component.
        if (isActivityAvailable("com.android.settings", intentAction)) {
            intent.setComponent(new ComponentName("com.android.settings", intentAction));
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, comp);
        } else if (isActivityAvailable("com.android.settings", "com.android.settings.DeviceAdminSettings")) {
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"));
        } else if (isActivityAvailable("com.android.settings", "com.android.settings.DeviceAdminSettingsActivity")) {
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettingsActivity"));
        } else {
            intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
        }
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        try {
            Activity activity = (Activity)context;
            // Request code 29 sets this apart from the resolve actions, which use 26 to 28.
            activity.startActivityForResult(intent, 29);
            FloatingHelpService.showOver(context, intent, FloatingHelpService.TYPE_FLOAT03);

            Toast.makeText(context, context.getString(R.string.SCAN_RESULT_ADMIN_FLOAT01), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            // Any launch failure, including a context that is not an Activity, is only recorded;
            // the floating help and the toast are then skipped.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows a confirmation dialog only when the rooted preference is "M", which is also the
     * default; any other value only shows a toast.
     */
    private void showRootedWarning() {
        boolean isRootedPopup = new SettingManager(context).getString(
                "preference_rooted_use", "M").equals("M");

        if(isRootedPopup)
        {
            CommonDialogs.showExitChoice(context, context.getString(R.string.COM_AMS_TTL_WARNING),
                    context.getString(R.string.SCAN_CARD_DES072_1), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Other buttons in the dialog change nothing here.
                            if (v.getId() == R.id.btnExit) {
                                new GuardGuideManager(context).applyRootState(false, false);
                                // Confirming the exit turns the root guard off and removes
                                // every type-110 card.
                                CardManager.getInstance().removeCardsByType(110, true);
                            }
                        }
                    });
        }
        else
        {
            Toast.makeText(context, R.string.SET_TOAST01, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Position given to the most recent bindCard call.
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * Animates expandLayout's layout height between the two values and writes it back on each
     * frame, so expandLayout must already be set. The animator is returned unstarted so that
     * callers can add listeners first.
     */
    protected ValueAnimator createHeightAnimator(int fromHeight, int toHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(fromHeight, toHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Object animationValue = valueAnimator.getAnimatedValue();
                if(animationValue != null)
                {
                    // ofInt yields Integer values, so the unboxing cast holds.
                    int value = (int) animationValue;
                    ViewGroup.LayoutParams layoutParams = expandLayout.getLayoutParams();
                    layoutParams.height = value;
                    expandLayout.setLayoutParams(layoutParams);
                }
            }
        });

        return animator;
    }

    /**
     * Returns true when an activity resolves for the explicit package/class pair under
     * MATCH_DEFAULT_ONLY; startDeviceAdminRequest uses it to pick a settings screen that exists on
     * this device.
     */
    public boolean isActivityAvailable(String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        PackageManager packageManager = context.getPackageManager();
        // An empty list means the component did not resolve, which gives false.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        switch (id)
        {
            // Only types 100 and 101 act here; for 102 and 103, inflateCard has hidden this
            // button.
            case R.id.rlBtnDelete:

                if (info.getType() == 100) {
                    // The literal string "null" is treated like a missing package name and sends
                    // the card to the file-delete branch.
                    if(info.getPackageName() != null && !info.getPackageName().equals("null")) {
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        intent.setData(Uri.fromParts("package", info.getPackageName(), null));
                        // Registered before the uninstall screen starts so that the removal
                        // broadcast cannot arrive first, and undone if the screen cannot be
                        // opened.
                        registerPackageRemovedReceiver();
                        try {
                            context.startActivity(intent);
                            FloatingHelpService.showOver(context, intent, FloatingHelpService.TYPE_TOAST02);
                        } catch (ActivityNotFoundException e) {
                            unregisterPackageRemovedReceiver();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        File file = new File(info.getPath());
                        // Counts as success when the delete works or the file is already gone, for
                        // example if it was removed earlier outside the app.
                        if(file.delete() || !file.exists()) {
                            CardManager.getInstance().deleteCard(info, true);
                            ScanLogWriter.updateFileState(1, info.getPath());

                            Toast.makeText(context, context.getResources().getString(R.string.SCAN_RESULT_INST_TOAST01), Toast.LENGTH_SHORT).show();
                        } else {
                            // Same failure handling as the removal receiver: saved as type 102 and
                            // state 103, the in-memory type restored, the log marked -1, and the
                            // error popup opened.
                            int oriType = info.getType();

                            info.setType(102);
                            info.setState(103);
                            CardManager.getInstance().updateCard(info, true);

                            info.setType(oriType);
                            ScanLogWriter.updateFileState(-1, info.getPath());

                            PopupNavigator.openFileDeleteError(context);
                        }
                    }
                } else if (info.getType() == 101) {
                    String packageName = info.getPackageName();
                    startDeviceAdminRequest(context, packageName);
                }

                break;

            case R.id.rlBtnResolve:

                // Each settings screen opens with its own request code for the Activity's result
                // handling. Types without a case here do nothing.
                switch (info.getType())
                {
                    case 112:
                    {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        Activity activity = (Activity)context;
                        activity.startActivityForResult(intent, 28);
                    }
                    break;
                    case 111:
                    {
                        Intent intent = new Intent("android.app.action.SET_NEW_PASSWORD");
                        Activity activity = (Activity)context;
                        activity.startActivityForResult(intent, 27);
                    }
                    break;
                    case 109:
                    {
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        Activity activity = (Activity)context;
                        activity.startActivityForResult(intent, 26);
                    }
                    break;
                    case 110:
                        showRootedWarning();
                    break;

                }

                break;

            case R.id.rlUpdateButton:

                // A network type of -1 opens the update popup with argument 1 instead of starting
                // the update directly.
                int networkType = com.telsarix.v3esandroid.utils.DeviceInfo.getNetworkType(getContext().getApplicationContext());

                if(networkType == -1)
                {
                    PopupNavigator.openUpdatePopup(getContext(), 1);
                }
                else
                {
                    PopupNavigator.startUpdate(getContext());
                }

                break;

            case R.id.rlSecScanButton:

                // The transition override follows the start call so that it applies to the screen
                // just launched.
                PopupNavigator.startScan(getContext(), 13);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

                break;
        }
    }

    /**
     * Entry point for each card: stores the position, rebuilds the layout, then wires the buttons
     * that layout contains. Listeners are attached only for the category/type pairs that
     * inflateCard builds.
     */
    public void bindCard(CardRecord info, int position)
    {
        this.position = position;
        inflateCard(info);

        switch (info.getCategory())
        {
            case 1:

                if(info.getType() == 203)
                {
                    findViewById(R.id.rlUpdateButton).setOnClickListener(this);
                }

                break;
            case 2:

                if(info.getType() == 801)
                {
                    findViewById(R.id.rlSecScanButton).setOnClickListener(this);
                }

                break;
            case 0:

                // The four malware card types, which all share card_scan_malware.
                if(info.getType() == 100
                        || info.getType() == 101
                        || info.getType() == 103
                        || info.getType() == 102)
                {
                    ScanController scanController = ScanController.getInstance(context);

                    ImageView icon = scanController.getPackageIcon(info.getPackageName());
                    // When no icon is returned, the layout's default image stays.
                    if(icon != null)
                    {
                        ((ImageView)findViewById(R.id.ivMalwareIcon)).setImageDrawable(icon.getDrawable());
                    }

                    String appLabel = scanController.getAppLabel(info.getPackageName());
                    // Falls back to the file name when no label is known, including the literal
                    // string "null"; for example, a path ending in x.apk shows "x.apk".
                    if(appLabel == null || appLabel.equals("null")) {
                        ((TextView)findViewById(R.id.tvMalwareName)).setText(new File(info.getPath()).getName());
                    } else {
                        ((TextView)findViewById(R.id.tvMalwareName)).setText(appLabel);
                    }
                    ((TextView)findViewById(R.id.tvScanResult)).setText(String.format(getResources().getString(R.string.SCAN_RESULT_DES031), info.getResult()));

                    // Both strings start empty, so a kind without a case below leaves the type and
                    // explanation lines blank.
                    String malwareType = "";
                    String malwareDesc = "";
                    String malwareDescFormat = getResources().getString(R.string.SCAN_RESULT_DES032);
                    String malwareTypeDesFormat = getResources().getString(R.string.SCAN_RESULT_DES011);

                    switch (info.getKind()) {
                        case 100:
                            malwareType = String.format(malwareDescFormat, getResources().getString(R.string.COM_THREAT_TXT01));
                            malwareDesc = String.format(malwareTypeDesFormat,
                                    getResources().getString(R.string.COM_THREAT_TXT01), getResources().getString(R.string.COM_THREAT_DES01));
                            break;
                        case 101:
                            malwareType = String.format(malwareDescFormat, getResources().getString(R.string.COM_THREAT_TXT02));
                            malwareDesc = String.format(malwareTypeDesFormat,
                                    getResources().getString(R.string.COM_THREAT_TXT02), getResources().getString(R.string.COM_THREAT_DES02));
                            break;
                        case 102:
                            malwareType = String.format(malwareDescFormat, getResources().getString(R.string.COM_THREAT_TXT03));
                            malwareDesc = String.format(malwareTypeDesFormat,
                                    getResources().getString(R.string.COM_THREAT_TXT03), getResources().getString(R.string.COM_THREAT_DES03));
                            break;
                        case 107:
                            malwareType = String.format(malwareDescFormat, getResources().getString(R.string.COM_THREAT_TXT05));
                            malwareDesc = String.format(malwareTypeDesFormat,
                                    getResources().getString(R.string.COM_THREAT_TXT05), getResources().getString(R.string.COM_THREAT_DES05));
                            break;
                        case 103:
                        // Kinds 103 and 105 share the same threat text.
                        case 105:
                            malwareType = String.format(malwareDescFormat, getResources().getString(R.string.COM_THREAT_TXT04));
                            malwareDesc = String.format(malwareTypeDesFormat,
                                    getResources().getString(R.string.COM_THREAT_TXT04), getResources().getString(R.string.COM_THREAT_DES04));
                            break;
                        case 104:
                            malwareType = String.format(malwareDescFormat, getResources().getString(R.string.COM_THREAT_TXT06));
                            malwareDesc = String.format(malwareTypeDesFormat,
                                    getResources().getString(R.string.COM_THREAT_TXT06), getResources().getString(R.string.COM_THREAT_DES06));
                            break;
                        case 106:
                            malwareType = String.format(malwareDescFormat, getResources().getString(R.string.COM_THREAT_TXT08));
                            malwareDesc = String.format(malwareTypeDesFormat,
                                    getResources().getString(R.string.COM_THREAT_TXT08), getResources().getString(R.string.COM_THREAT_DES08));
                            break;
                    }

                    ((TextView)findViewById(R.id.tvMalwareType)).setText(malwareType);
                    ((TextView)findViewById(R.id.tvExplain00)).setText(malwareDesc);

                    switch (info.getType()) {
                        case 100:
                            ((TextView)findViewById(R.id.tvExplain01)).setText(R.string.SCAN_RESULT_DES01);
                            break;
                        case 101:
                            ((TextView)findViewById(R.id.tvExplain01)).setText(R.string.SCAN_RESULT_DES022);
                            break;
                        case 102:
                            ((TextView)findViewById(R.id.tvExplain01)).setText(R.string.SCAN_RESULT_DEL_DES02);
                            break;
                        case 103:
                            ((TextView)findViewById(R.id.tvExplain01)).setText(R.string.SCAN_RESULT_DES023);
                            break;

                    }

                    String statusFormat = getResources().getString(R.string.SCAN_RESULT_DES033);
                    String statusText = "";
                    // States outside 100 to 104 leave the status line empty.
                    switch (info.getState())
                    {
                        case 100:
                            statusText = String.format(statusFormat, getResources().getString(R.string.LOG_SCAN_DES061));
                            break;
                        case 101:
                            statusText = String.format(statusFormat, getResources().getString(R.string.LOG_SCAN_DES062));
                            break;
                        case 102:
                            statusText = String.format(statusFormat, getResources().getString(R.string.LOG_SCAN_DES063));
                            break;
                        case 103:
                            statusText = String.format(statusFormat, getResources().getString(R.string.LOG_SCAN_DES064));
                            break;
                        case 104:
                            statusText = String.format(statusFormat, getResources().getString(R.string.LOG_SCAN_DES065));
                            break;
                    }
                    ((TextView)findViewById(R.id.tvMalwareStatus)).setText(statusText);
                    ((TextView)findViewById(R.id.tvMalwarePath)).setText(String.format(getResources().getString(R.string.SCAN_RESULT_DES034), info.getPath()));


                    ((ToggleButton)findViewById(R.id.tbExpand)).setOnCheckedChangeListener(null);
                    // A tap anywhere on the body flips the toggle, which reaches checkedListener
                    // and animates.
                    findViewById(R.id.rlBody).setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ToggleButton tb = (ToggleButton)findViewById(R.id.tbExpand);
                            tb.setChecked(!tb.isChecked());
                        }
                    });

                    findViewById(R.id.rlBtnDelete).setOnClickListener(this);

                    // The toggle listener was removed above, so restoring the saved state here
                    // only sets views and runs neither expand nor collapse.
                    if(info.isExpanded())
                    {
                        ((ToggleButton)findViewById(R.id.tbExpand)).setChecked(true);
                        findViewById(R.id.rlExpand01).setVisibility(VISIBLE);
                    }
                    else
                    {
                        ((ToggleButton)findViewById(R.id.tbExpand)).setChecked(false);
                        findViewById(R.id.rlExpand01).setVisibility(GONE);

                    }
                    ((ToggleButton)findViewById(R.id.tbExpand)).setOnCheckedChangeListener(checkedListener);
                    // Posted rather than run inline, so the measurement is set up after this
                    // binding returns; the pre-draw listener then measures once the card has been
                    // laid out.
                    handler.sendEmptyMessage(MSG_MEASURE_EXPAND);
                }
                break;
        }
    }

    /**
     * Refreshes the relative-time label from the card's UTC value and does nothing before a card
     * is bound. It is public so the label can be refreshed again later.
     */
    public void updateTime()
    {
        if(info!=null) {
            ((TextView) findViewById(R.id.tvTime)).setText(AppConstants.formatRelativeTime(info.getUtc(), context));
        }
    }
}
