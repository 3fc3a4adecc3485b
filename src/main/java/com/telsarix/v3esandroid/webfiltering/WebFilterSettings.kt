/*
 * Stores the web filter type as an integer and the filter on/off flag as a "Y"/"N" string through
 * SettingManager. Each getter and setter builds its own SettingManager from the given context.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import com.telsarix.v3esandroid.settingmgr.SettingManager

object WebFilterSettings {
    private val PREF_WEB_FILTER_TYPE = "preference_web_filter_type"
    private val PREF_WEB_FILTER_USE_YN = "preference_web_filter_use_yn"

    @JvmStatic
    fun isFilterTypeStrict(context: Context) = getFilterType(context) == 1

    @JvmStatic
    fun isFilterTypeDefault(context: Context) = getFilterType(context) == 0

    @JvmStatic
    fun isFilterUseYes(context: Context): Boolean {
        // The comparison is case-sensitive, so only an exact "Y" enables filtering; an unset flag
        // reads as "N".
        return getFilterUseYn(context).equals("Y")
    }

    @JvmStatic
    fun getFilterType(context: Context, defaultValue: Int = -1): Int {
        return SettingManager(context).getInt(PREF_WEB_FILTER_TYPE, defaultValue)
    }

    @JvmStatic
    fun getFilterUseYn(context: Context): String? {
        return SettingManager(context).getString(PREF_WEB_FILTER_USE_YN, "N")
    }

    @JvmStatic
    fun setFilterType(context: Context, value: Int = -1) {
        SettingManager(context).setInt(PREF_WEB_FILTER_TYPE, value)
    }

    @JvmStatic
    fun setFilterUseYn(context: Context, value: String) {
        SettingManager(context).setString(PREF_WEB_FILTER_USE_YN, value)
    }
}
