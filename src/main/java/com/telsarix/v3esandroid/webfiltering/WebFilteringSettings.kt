/*
 * Keeps the web filtering mode in private shared preferences and turns it into start and stop
 * calls on WebFilteringController. Per-browser enablement lives in the detection module's browser
 * state, not in these preferences. The mode is written before any permission check, so a mode can
 * be stored while filtering is not running.
 */
package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import android.content.SharedPreferences
import com.telsarix.mobileurldetection.TalvoBexModule
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.v3esandroid.permission.PermissionChecker
import com.telsarix.v3esandroid.permission.PermissionType
import v2.WebFilterBrowser

object WebFilteringSettings {
	private const val SETTING_PREF = "setting_pref"
	private const val WEB_FILTERING_TYPE = "web_filtering_type"
	
	@Deprecated("web_filtering_type 사용으로 대체, 이 변수를 제거하면 후에 앱들이 통합되며 잘못 추가될 것을 우려하여 남겨둠")
	private const val WEB_FILTERING_ON_OFF = "web_filtering_on_off"
	
	private fun getPrefs(context: Context): SharedPreferences {
		return context.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE)
	}
	
	@JvmStatic
	fun setFilteringEnabled(context: Context, app: WebFilterBrowser, enabled: Boolean) {
		// Hands per-package state to the module; this object stores nothing for it.
		TalvoBexModule.getInstance().browserState.setPackageEnabled(context, app.packageName, enabled)
	}
	
	@JvmStatic
	fun isFilteringEnabled(context: Context, app: WebFilterBrowser): Boolean {
		return TalvoBexModule.getInstance().browserState.isPackageEnabled(context, app.packageName)
	}
	
	@JvmStatic
	fun disableFiltering(context: Context) {
		// Both preference writes happen only inside the stop callback, so getFilteringMode keeps
		// returning the old mode until the controller reports the stop.
		WebFilteringController.stopFilteringWithCallback(context) {
			getPrefs(context).edit().run {
				// Keeps the legacy key false; isWebFilteringOn reads the type, not this key.
				putBoolean(WEB_FILTERING_ON_OFF, false)
			}.apply()
			
			setWebFilteringType(context, FilteringMode.NONE)
		}
	}
	
	@JvmStatic
	@JvmOverloads
	fun enableAccessibilityFiltering(context: Context, completeListener: (() -> Unit)? = null) {
		// The mode is saved even when the permission is missing; in that case nothing starts and
		// completeListener is never called.
		setWebFilteringType(context, FilteringMode.ACCESSIBILITY)
		
		if (PermissionChecker.isGranted(context, PermissionType.ACCESSIBILITY)) {
			WebFilteringController.startAccessibility(context) {
				completeListener?.invoke()
			}
		}
	}
	
	@JvmStatic
	@JvmOverloads
	fun enableVpnFiltering(context: Context, completeListener: (() -> Unit)? = null) {
		// Follows the same rule as accessibility: VPN_HTTP is stored first, and both the start and
		// the listener depend on the VPN_PREPARE permission.
		setWebFilteringType(context, FilteringMode.VPN_HTTP)
		
		if (PermissionChecker.isGranted(context, PermissionType.VPN_PREPARE)) {
			WebFilteringController.startFilteringWithCallback(context) {
				completeListener?.invoke()
			}
		}
	}
	
	fun getFilteringMode(context: Context): FilteringMode {
		return getWebFilteringType(context)
	}
	
	fun isWebFilteringOn(context: Context): Boolean {
		// On while a filtering mode is kept: web_filtering_type replaced the on/off flag, which
		// nothing sets any more.
		return getFilteringMode(context) != FilteringMode.NONE
	}
	
	@JvmStatic
	fun setWebFilteringType(
		context: Context,
		enabled: FilteringMode,
	) {
		// Stores the enum name, which getWebFilteringType turns back into the enum with valueOf.
		// SharedPreferences.apply updates memory at once and writes to disk in the background.
		getPrefs(context).edit().apply {
			putString(WEB_FILTERING_TYPE, enabled.name)
		}.apply()
	}
	
	fun getWebFilteringType(
		context: Context,
	): FilteringMode = try {
		// A missing key falls back to NONE's name, which gives NONE.
		getPrefs(context).getString(WEB_FILTERING_TYPE, FilteringMode.NONE.toString()).let {
			FilteringMode.valueOf(it ?: FilteringMode.NONE.toString())
		}
	} catch (e: ClassCastException) {
		getPrefs(context).edit().remove(WEB_FILTERING_TYPE).apply()
		getWebFilteringType(context)
	}
	
	@Deprecated("setWebFilteringEnableType 사용으로 대체")
	fun setWebFilteringOnOff(
		context: Context,
		isOn: Boolean,
	) {
		// Writes only the legacy key; nothing in this object reads it.
		getPrefs(context).edit().apply {
			putBoolean(WEB_FILTERING_ON_OFF, isOn)
		}.apply()
	}
}
