/*
 * Fragment for the main safe screen. onCreateView inflates layout_main_safe and caches its
 * buttons, texts and banners; the host then pushes data in through setScanTimes and
 * updateAuthState and wires clicks through setClickListener. The last update and scan timestamps
 * are kept in fields and shown as relative times in two info texts. updateAuthState, setScanTimes
 * and setClickListener all use views found in onCreateView, so they rely on it having run first;
 * before that, the view fields are null.
 */
package com.telsarix.v3esandroid.main.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.main.AppConstants;
import com.telsarix.v3esandroid.main.Banner;
import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.main.WarningBannerView;
import com.telsarix.v3osandroid.R;

import java.util.Locale;

public class FragmentSafe extends Fragment {
    /**
     * Set in onCreateView. onDestroyView clears it after detaching the view from its parent.
     */
    private View rootView = null;

    private RelativeLayout scanButtonLayout;
    private RelativeLayout leftButtonLayout;
    private RelativeLayout rightButtonLayout;
    private RelativeLayout centerButtonLayout;
    private RelativeLayout appLockLayout;

    private TextView lastUpdateText;
    private TextView lastScanText;
    private TextView appLockCountText;
    private TextView updateButton;

    private ImageView iconLeft;
    private ImageView iconLeftOff;

    private Banner banner;
    private WarningBannerView warningBanner;

    //타임스탬프 값
    private long            lastUpdateTime  = 0;
    private long            lastScanTime    = 0;

    /**
     * 52, 70 and 71 are the codes updateAuthState acts on; any other value leaves the banner as
     * it was.
     */
    private int             resultCode      = 0; // 사용자 등급 변경 시 설정되는 값. ((Premium, Premium due, Free) 판별)
    /**
     * Days value from AuthManager.getDueDate, saved on each code-52 update. It is written into the
     * banner text only when it lies between 0 and 30.
     */
    private int             dueDate         = 0;

    // 최신 update, scan 정보를 반영.
    private void updateInfoTexts() {
        // Each text is a resource prefix, a space, and then the timestamp formatted by
        // AppConstants.formatRelativeTime for the current activity.
        String txtUpdate = getResources().getString(R.string.MAIN_SAFE_TXT02) + " " + AppConstants.formatRelativeTime(this.lastUpdateTime, getActivity());
        String txtScan = getResources().getString(R.string.MAIN_SAFE_TXT01) + " " + AppConstants.formatRelativeTime(this.lastScanTime, getActivity());
        lastUpdateText.setText(txtUpdate);
        lastScanText.setText(txtScan);
    }

    // resultCode에 해당하는 배너 정보를 설정하고, 배너를 출력한다.
    public void updateAuthState(Context context, int resultCode) {
        // Stored before the switch, so the last code is kept even when no case matches it and the
        // banner is left untouched.
        this.resultCode = resultCode;
        switch (resultCode) {
            case 52:
            {
                banner.setPremium(true);
                dueDate = AuthManager.getDueDate(context);
                DebugLog.logMessage( "dueDate = " + dueDate );

                // Example: a limited premium with dueDate 12 shows the banner with 12 in
                // PREM_FLAG_DES01. A dueDate of 45 or -1, or an unlimited premium, hides it.
                if (!AuthManager.isUnlimited(context) && dueDate <= 30 && dueDate >= 0) {
                    banner.setPremium(false);
                    String premDueStr = String.format(context.getResources().getString(R.string.PREM_FLAG_DES01), dueDate);
                    TextView tv = (TextView) (banner.findViewById(R.id.tvSub));
                    tv.setText(premDueStr);

                    banner.setVisibility(View.VISIBLE);
                } else {
                    banner.setVisibility(View.GONE);
                }
                break;
            }
            case 70:
            case 71:
            {
                banner.setVisibility(View.GONE);
                break;
            }
        }
        // Runs for every code, including ones the switch ignores, so the warning banner refreshes
        // its own visibility on each call.
        warningBanner.updateVisibility();
    }

    public void setScanTimes(long lastUpdateTime, long lastScanTime) {
        this.lastUpdateTime = lastUpdateTime;
        this.lastScanTime = lastScanTime;
        // The texts are refreshed immediately, which needs lastUpdateText and lastScanText from
        // onCreateView.
        updateInfoTexts();
    }

    public void setClickListener(View.OnClickListener listener) {
        // One listener serves all seven views, so it has to tell them apart by view id.
        scanButtonLayout.setOnClickListener(listener);
        rightButtonLayout.setOnClickListener(listener);
        centerButtonLayout.setOnClickListener(listener);
        banner.setOnClickListener(listener);
        warningBanner.setOnClickListener(listener);
        updateButton.setOnClickListener(listener);
        leftButtonLayout.setOnClickListener(listener);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated with a null parent, so the container's layout params are not applied; the
            // lint warning for this is suppressed above.
            rootView = inflater.inflate(R.layout.layout_main_safe, null);
            scanButtonLayout = (RelativeLayout) rootView.findViewById(R.id.rlScanBtn);
            leftButtonLayout = (RelativeLayout) rootView.findViewById(R.id.rlLeftBtn);
            rightButtonLayout = (RelativeLayout) rootView.findViewById(R.id.rlRightBtn);
            centerButtonLayout = (RelativeLayout) rootView.findViewById(R.id.rlCenterBtn);

            appLockLayout = (RelativeLayout) rootView.findViewById(R.id.rlAppLockCnt);
            lastUpdateText = (TextView) rootView.findViewById(R.id.tvLastUpdate);
            lastScanText = (TextView) rootView.findViewById(R.id.tvLastScan);

            appLockCountText = (TextView) rootView.findViewById(R.id.tvAppLockCnt);
            updateButton = (TextView) rootView.findViewById(R.id.btn_update);

            iconLeft = (ImageView) rootView.findViewById(R.id.iconL);
            iconLeftOff = (ImageView) rootView.findViewById(R.id.iconLOFF);

            banner = (Banner) rootView.findViewById(R.id.rlBanner);
            warningBanner = (WarningBannerView) rootView.findViewById(R.id.safe_warning_banner);

            // In a Japanese locale the three button labels are reduced to 12, which setTextSize
            // reads as scaled pixels.
            if (Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage())) {
                TextView tv = (TextView)rootView.findViewById(R.id.tvUpdateBtn);
                tv.setTextSize(12);
                tv = (TextView)rootView.findViewById(R.id.tvAppLockBtn);
                tv.setTextSize(12);
                tv = (TextView)rootView.findViewById(R.id.tvGalleryBtn);
                tv.setTextSize(12);
            }

        } catch (InflateException e) {
            // On an inflation error the stack trace is printed and whatever rootView holds is
            // returned; the view fields set later stay unset.
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes rootView from any parent it still has, then drops the reference, so the next
        // onCreateView inflates a fresh layout.
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(rootView);
            }
            rootView = null;
        }
    }
}
