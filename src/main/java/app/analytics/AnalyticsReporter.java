/*
 * Sends one Firebase Analytics event per tracked screen and keeps the collection choice in app
 * settings. logScreenView checks registration, asks ActivityTracker for the event, screen and item
 * names, and logs only when all three exist; setCollectionEnabled writes and isCollectionEnabled
 * reads the same analytics_collection_enabled key.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.settingmgr.SettingManager;
import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsReporter
{
    /**
     * 프로그램 구분을 위한 액티비티 체크
     */
    public static boolean isTrackedActivity(final Activity activity)
    {
        return ActivityTracker.isTracked(activity);
    }

    /**
     * 구글로 전송이 가능한 상태인지 체크
     */
    public static boolean isCollectionEnabled(final Context context)
    {
        SettingManager settingManager = new SettingManager(context);
        // Passes true as the default and reads the key that setCollectionEnabled writes, so the
        // two strings must stay identical.
        return settingManager.getBoolean("analytics_collection_enabled",true);
    }

    /**
     * 제품 등록 유무 체크
     */
    private static boolean isAuthorized(Activity activity)
    {
        boolean isPremium = false;
        int success = AuthManager.getAuthCode(activity);
        // Only auth code 52 counts as registered; any other code leaves isPremium false.
        if (success == 52) isPremium = true;
        return isPremium;
    }

    public static void logScreenView(Activity activity)
    {
        boolean isPremium = isAuthorized(activity);

        String eventName = ActivityTracker.getScreenEventName(activity, isPremium);
        String screenName = ActivityTracker.getScreenItemName(activity, isPremium);
        String itemName = ActivityTracker.getItemName(activity);

        // Untracked activities make all three lookups return null, so nothing is logged;
        // logScreenView does not read isCollectionEnabled itself.
        if (eventName != null && screenName != null && itemName != null)
        {
            Bundle bundle = buildItemBundle(screenName, itemName);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    public static void setCollectionEnabled(Context context, boolean enabled)
    {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled);

        // The choice is both applied to Firebase and persisted, so isCollectionEnabled reports it
        // later.
        SettingManager settingManager = new SettingManager(context);
        settingManager.putBoolean("analytics_collection_enabled", enabled);
    }

    private static Bundle buildItemBundle(final String screenName, final String itemName)
    {
        Bundle bundle = new Bundle();
        // For MainActivity this puts v3es_android_1001 under ITEM_ID and
        // v3es_item_android_activation under ITEM_NAME.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, screenName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        return bundle;
    }
}
