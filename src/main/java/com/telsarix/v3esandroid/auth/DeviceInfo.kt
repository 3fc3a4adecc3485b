/*
 * Gathers device, settings and permission facts as strings, numbers and the policyState and
 * privacy objects that the auth layer uses. Most values are SettingManager keys read with fallback
 * defaults. The object holds no state, and each call builds its own SettingManager from the given
 * context. Yes/no facts are encoded as "Y" or "N". Several methods turn read failures into
 * placeholders such as " ", "0" or "0.00 GB" instead of throwing.
 */
package com.telsarix.v3esandroid.auth

import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Build
import android.os.StatFs
import com.telsarix.v3esandroid.antitheft.AntiTheftUtils
import com.telsarix.v3esandroid.apiserver.auth.array.policyState
import com.telsarix.v3esandroid.apiserver.auth.array.privacy
import com.telsarix.v3esandroid.settingmgr.SettingManager
import com.telsarix.v3esandroid.webfiltering.WebFilterSettings
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

object DeviceInfo {
    private val REGEXP_EMAIL = Pattern.compile(
        "^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$"
    )

    const val KR = "KR"
    const val JP = "JP"
    const val US = "US"

    /**
     * 블루투스 기기 이름을, 없으면 단말모델명을 반환한다.
     *
     * @return Device Name
     */
    @JvmStatic
    fun getDeviceName(): String {
        // Build.MODEL is returned when there is no adapter, when the adapter's name is null, or
        // when reading it throws any exception.
        val btDeviceName = Build.MODEL
        try {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            return if (bluetoothAdapter?.name != null) bluetoothAdapter.name else btDeviceName
        } catch (e: Exception) {
            return btDeviceName
        }
    }
    /**
     * @param context
     * @return SettingManager(context).getString(preference_twilio)
     */
    @JvmStatic
    fun getTwilio(context: Context): String {
        return SettingManager(context).getString("preference_twilio", "")
    }
    /**
     * @param context
     * @param token 저장할 값 (null이면 빈 문자열)
     */
    @JvmStatic
    fun setTwilio(context: Context, token: String?) {
        // A null token is stored as an empty string, so getTwilio never has to tell an unset value
        // from a cleared one.
        SettingManager(context).setString("preference_twilio", token ?: "")
    }

    @JvmStatic
    fun getCpuAbi(): String {
        return try {
            // Takes the first and most preferred ABI; an empty array or any other failure yields a
            // single space.
            Build.SUPPORTED_ABIS[0]
        } catch (e: Exception) {
            " "
        }

    }

    @JvmStatic
    fun getEngineVersion(context: Context): String {
        return SettingManager(context).getString("msdk_engine_version", " ")
    }

    @JvmStatic
    fun getLastScanTime(context: Context): Long {
        return SettingManager(context).getLong("lastscan", 0L)
    }

    @JvmStatic
    fun getLastUpdateTime(context: Context): Long {
        return SettingManager(context).getLong("lastupdate", 0L)
    }

    @JvmStatic
    fun getModel(): String {
        return Build.MODEL
    }

    @JvmStatic
    fun getAppStartTime(context: Context): Long {
        return SettingManager(context).getLong("preference_app_start_time", 0L)
    }

    @JvmStatic
    fun getPolicyState(context: Context): policyState {
        val state = policyState()
        val settingManager = SettingManager(context)
        // Boolean keys default to true, so a fresh install reports "Y" for real-time scan, auto
        // update, rooting check and both app-control flags.
        if (settingManager.getBoolean("preference_noti_icon_state", true)) {
            state.realtimeScanYn = "Y"
        } else {
            state.realtimeScanYn = "N"
        }
        // Any stored value other than exactly "N" counts as reserved update on, including an empty
        // string.
        if (settingManager.getString("preference_reserv_update_mod_on", "N") == "N") {
            state.reserveUpdateYn = "N"
        } else {
            state.reserveUpdateYn = "Y"
        }
        if (settingManager.getBoolean("preference_smart_update", true)) {
            state.autoUpdateYn = "Y"
        } else {
            state.autoUpdateYn = "N"
        }
        // Same rule as reserved update: only the exact string "N", or a missing key, gives "N".
        if (settingManager.getString("preference_reserv_scan_mod_on", "N") == "N") {
            state.reserveScanYn = "N"
        } else {
            state.reserveScanYn = "Y"
        }
        if (settingManager.getBoolean("preference_rooted", true)) {
            state.rootingCheckYn = "Y"
        } else {
            state.rootingCheckYn = "N"
        }

        // App Control
        if (settingManager.getBoolean("preference_app_control_use_yn", true)) {
            state.appControlYn = "Y"
        } else {
            state.appControlYn = "N"
        }
        if (settingManager.getBoolean("preference_app_control_white_list_yn", true)) {
            state.appControlWhiteListYn = "Y"
        } else {
            state.appControlWhiteListYn = "N"
        }

        state.webFilterYn = WebFilterSettings.getFilterUseYn(context)
        state.webFilterType = WebFilterSettings.getFilterType(context)

        return state
    }

    @JvmStatic
    fun getPrivacy(context: Context): privacy {
        val privacy = privacy()
        privacy.location =
            if (AntiTheftUtils.hasLocationPermission(context)) "Y" else "N"              // 위치 정보
        privacy.deviceMng =
            if (AntiTheftUtils.isDeviceAdminActive(context)) "Y" else "N"              // 기기 관리자 권한
        privacy.disturb =
            if (AntiTheftUtils.isNotificationPolicyGranted(context)) "Y" else "N"                         // 방해 금지 모드 접근
        privacy.overlay =
            if (AntiTheftUtils.canDrawOverlays(context)) "Y" else "N"               // 다른 앱 위에 표시
        privacy.alert =
            if (AntiTheftUtils.hasRecordAudioPermission(context)) "Y" else "N"         // 스마트 알림창
        privacy.record =
            if (AntiTheftUtils.hasRecordAudioPermission(context)) "Y" else "N"         // 녹음 권한
        privacy.access =
            if (AntiTheftUtils.isAccessibilityServiceEnabled(context)) "Y" else "N"    // 접근성 권한
        privacy.vpn = if (AntiTheftUtils.hasVpnPermission(context)) "Y" else "N"               // 웹 필터링 VPN 권한
        privacy.usageInfo =
            if (AntiTheftUtils.hasUsageStatsPermission(context)) "Y" else "N"        // 사용정보 접근

        return privacy
    }

    @JvmStatic
    fun getProductVersion(context: Context): String {
        // A missing key returns a single space. For "3.1(105)", splitting on "(" gives "3.1" and
        // "105)", the first digit run is 105, and the result is "3.1.105".
        val version = SettingManager(context).getString("productversion", null) ?: return " "
        var currentVersion = " "
        try {
            val token = version.split("\\(".toRegex()).toTypedArray()
            // This prefix is kept as the result if token[1] is absent; a version with no "(" makes
            // token[1] throw, and the whole string is returned.
            currentVersion = token[0]
            val pattern = Pattern.compile("\\d+")
            val matcher = pattern.matcher(token[1])
            if (matcher.find()) {
                currentVersion = token[0] + "." + matcher.group()
            }

        } catch (e: Exception) {
            // 형식이 다르면 지금까지 구한 값을 반환한다
        }

        return currentVersion
    }

    @JvmStatic
    fun getStorageSize(file: File?): String {
        if (file == null) {
            return "0"
        }
        try {
            val stat = StatFs(file.path)
            val blockSize = stat.blockSizeLong.toDouble()
            val totalBlocks = stat.blockCountLong.toDouble()
            var value = totalBlocks * blockSize
            // The total is bytes (blocks × block size), and the division by 1024³ is skipped when
            // it is 0. For example, 16777216 blocks of 4096 bytes give 68719476736 bytes, which is
            // 64.00 GB.
            if (value > 0) {
                value = value / (1024 * 1024 * 1024)
            }
            // Formats with the default locale, so some locales produce a comma decimal such as
            // "64,00 GB".
            return String.format(Locale.getDefault(), "%.2f", value) + " GB"
        } catch (e: Exception) {
            // 용량을 구하지 못하면 0.00 GB
        }

        return "0.00 GB"
    }

    @JvmStatic
    fun getTotalMemoryGb(context: Context): Double {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(info)
        // Converts bytes to GiB and rounds to three decimals. For example, 3900000000 bytes /
        // 1073741824 ≈ 3.6322, times 1000 rounds to 3632, giving 3.632.
        return Math.round(info.totalMem.toDouble() / (1024 * 1024 * 1024) * 1000) / 1000.0
    }

    /**
     * check profile owner mode
     * @param context
     */
    @JvmStatic
    fun isProfileOwner(context: Context): Boolean {
        // Only an exact "PROFILE_OWNER" match counts; a missing key falls back to "" and gives
        // false.
        return SettingManager(context).getString(
            "preference_mdm_mode",
            ""
        ) == "PROFILE_OWNER"
    }

    @JvmStatic
    fun isValidEmail(emailAddress: String?): Boolean {
        // Null returns false rather than throwing; any other string must match REGEXP_EMAIL in
        // full.
        if(emailAddress == null)
            return false;
        return REGEXP_EMAIL.matcher(emailAddress).matches();
    }
}
