/*
 * Maps an Activity to its analytics names by position: the activity's fully qualified class name
 * is looked up in TRACKED_NAMES, and the index found selects the same slot in EventName,
 * ScreenId.ALL and ItemName, so MainActivity at index 0 yields ACTIVATION, V3ES_ANDROID_1001 and
 * item ACTIVATION.
 */
package app.analytics;

import android.app.Activity;

import com.telsarix.v3esandroid.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

public final class ActivityTracker
{
    /**
     * Order here is the contract with the three enums; a second entry would map to SECSCAN,
     * V3ES_ANDROID_1002 and item SECSCAN.
     */
    private static final String[] TRACKED_ACTIVITIES = new String[]
    {
        MainActivity.class.getName()    // 앱의 시작
    };

    private static final ArrayList<String> TRACKED_NAMES = new ArrayList<>(Arrays.asList(TRACKED_ACTIVITIES));

    public static boolean isTracked(final Activity activity)
    {
        String activityName = activity.getClass().getName();
        if (TRACKED_NAMES.contains(activityName))
        {
            return true;
        }
        return false;
    }

    public static String getScreenEventName(final Activity activity, final boolean isPremium)
    {
            int index = findIndex(activity);
        if (index != -1)
        {
            return EventNames.EventName.values()[index].getEventName();
        }
        return null;
    }

    private static int findIndex(final Activity activity)
    {
        // Matches the exact runtime class name, so a subclass of a tracked activity gets -1 and
        // every getter returns null; a null activity throws here.
        String activityName = activity.getClass().getName();
        return TRACKED_NAMES.indexOf(activityName);
    }

    public static String getScreenItemName(final Activity activity, final boolean isPremium)
    {
            int index = findIndex(activity);
        if (index != -1)
        {
            return ItemIds.ScreenId.ALL.get(index).getValue();
        }
        return null;
    }

    public static String getItemName(final Activity activity)
    {
            int index = findIndex(activity);
        if (index != -1)
        {
            return ItemIds.ItemName.values()[index].getItemId();
        }
        return null;
    }
}
