/*
 * Holds the screen ids and item names sent as ITEM_ID and ITEM_NAME parameters; ActivityTracker
 * reads both enums by position, in step with EventNames, so one index must describe the same
 * screen in all three.
 */
package app.analytics;

import java.util.Arrays;
import java.util.List;

public final class ItemIds
{
    public enum ScreenId
    {
        V3ES_ANDROID_1001("v3es_android_1001"),
        V3ES_ANDROID_1002("v3es_android_1002"),
        V3ES_ANDROID_1003("v3es_android_1003"),
        V3ES_ANDROID_1004("v3es_android_1004"),
        V3ES_ANDROID_1005("v3es_android_1005"),
        V3ES_ANDROID_1006("v3es_android_1006"),
        V3ES_ANDROID_1007("v3es_android_1007");

        /**
         * Mirrors declaration order, so ALL.get(i) equals values()[i]; its seven entries cap the
         * usable index at 6, and get throws IndexOutOfBoundsException beyond that.
         */
        public static List<ScreenId> ALL = Arrays.asList(
                ScreenId.V3ES_ANDROID_1001,
                ScreenId.V3ES_ANDROID_1002,
                ScreenId.V3ES_ANDROID_1003,
                ScreenId.V3ES_ANDROID_1004,
                ScreenId.V3ES_ANDROID_1005,
                ScreenId.V3ES_ANDROID_1006,
                ScreenId.V3ES_ANDROID_1007
        );

        private String value;
        ScreenId(String value)
        {
            this.value = value;
        }
        public String getValue()
        {
            return value;
        }
    }

    public enum ItemName
    {
        /**
         * Eight entries, one per EventName constant, with the same names in the same order.
         */
        ACTIVATION("v3es_item_android_activation"),
        SECSCAN("v3es_item_android_secscan"),
        MANUALSCAN("v3es_item_android_manualscan"),
        SCHEDULESCAN("v3es_item_android_schedulescan"),
        REMOTESCAN("v3es_item_android_remotescan"),
        MANUALUPDATE("v3es_item_android_manualupdate"),
        REMOTEUPDATE("v3es_item_android_remoteupdate"),
        AUTOUPDATE("v3es_item_android_autoupdate");

        private String itemId;

        ItemName(String itemId)
        {
            this.itemId = itemId;
        }

        public String getItemId()
        {
            return itemId;
        }
    }


}
