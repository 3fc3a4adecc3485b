package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import android.content.SharedPreferences
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode

object WebFilteringSettings2 {

    private const val SETTING_PREF = "setting_pref"
    private const val WEB_FILTERING_TYPE = "web_filtering_type"

    /**
     * The old boolean key name is kept declared so that a later merge does not reuse this name for
     * an unrelated entry.
     */
    @Deprecated("web_filtering_type 사용으로 대체, 이 변수를 제거하면 후에 앱들이 통합되며 잘못 추가될 것을 우려하여 남겨둠")
    private const val WEB_FILTERING_ON_OFF = "web_filtering_on_off"

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE)


    @JvmStatic
    fun setWebFilteringType(
        context: Context,
        enabled: FilteringMode,
    ) {
        getPreferences(context).edit().apply {
            putString(WEB_FILTERING_TYPE, enabled.name)
        }.apply()
    }

    fun getWebFilteringType(
        context: Context,
    ): FilteringMode = try {
        getPreferences(context).getString(WEB_FILTERING_TYPE, FilteringMode.NONE.toString()).let {
            // A stored name that matches no FilteringMode constant makes valueOf throw
            // IllegalArgumentException, which the catch below does not handle.
            FilteringMode.valueOf(it ?: FilteringMode.NONE.toString())
        }
    } catch (e: ClassCastException) {
        // A non-string value under this key makes getString throw ClassCastException; dropping the
        // key lets the retry return NONE.
        getPreferences(context).edit().remove(WEB_FILTERING_TYPE).apply()
        getWebFilteringType(context)
    }

    @Deprecated("setWebFilteringEnableType 사용으로 대체")
    fun setWebFilteringOnOff(
        context: Context,
        isOn: Boolean,
    ) {
        getPreferences(context).edit().apply {
            putBoolean(WEB_FILTERING_ON_OFF, isOn)
        }.apply()
    }
}
