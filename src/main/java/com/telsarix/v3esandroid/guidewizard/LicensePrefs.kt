package com.telsarix.v3esandroid.guidewizard

import android.content.Context
import com.telsarix.v3esandroid.settingmgr.SettingManager
import kotlin.jvm.JvmStatic

/**
 * Each accessor builds a new SettingManager over the given context, so no state is held here
 * between calls; the key strings are the only link between a getter and its setter.
 */
@Suppress("UNUSED")
object LicensePrefs {
    /** get eula agreed states from settings */
    @JvmStatic
    fun isEulaAgreed(context: Context) =
        SettingManager(context).getBoolean("eula_agree_state", false)

    /** set eula agreed states in settings */
    @JvmStatic
    fun setEulaAgreed(context: Context, agreed: Boolean) {
        // Shares the key "eula_agree_state" with isEulaAgreed, which reads false until this has
        // been called.
        SettingManager(context).putBoolean("eula_agree_state", agreed)
    }

    /** get eula agreed filename(eng) from settings */
    @JvmStatic
    fun getEulaEngFileName(context: Context) =
        SettingManager(context).getString("eula_eng_filename", null)

    /** set eula agreed filename(eng) in settings */
    @JvmStatic
    fun setEulaEngFileName(context: Context, eulaFileName: String) {
        // The stored name is later compared by exact string equality in isDocumentMismatch, so it
        // must be the bare asset name that findEulaFile returns.
        SettingManager(context).putString("eula_eng_filename", eulaFileName)
    }

    /** get eula agreed filename(kor) from settings */
    @JvmStatic
    fun getEulaKorFileName(context: Context) =
        SettingManager(context).getString("eula_kor_filename", null)

    /** set eula agreed filename(kor) in settings */
    @JvmStatic
    fun setEulaKorFileName(context: Context, eulaFileName: String) {
        SettingManager(context).putString("eula_kor_filename", eulaFileName)
    }

    /** get privacy agreed filename(eng) from settings */
    @JvmStatic
    fun getPrivacyEngFileName(context: Context) =
        SettingManager(context).getString("privacy_eng_filename", null)

    /** set privacy agreed filename(eng) in settings */
    @JvmStatic
    fun setPrivacyEngFileName(context: Context, privacyFileName: String) {
        SettingManager(context).putString("privacy_eng_filename", privacyFileName)
    }

    /** get privacy agreed filename(kor) from settings */
    @JvmStatic
    fun getPrivacyKorFileName(context: Context) =
        SettingManager(context).getString("privacy_kor_filename", null)

    /** set privacy agreed filename(kor) in settings */
    @JvmStatic
    fun setPrivacyKorFileName(context: Context, privacyFileName: String) {
        SettingManager(context).putString("privacy_kor_filename", privacyFileName)
    }

    /** get eula agreed version from settings */
    @JvmStatic
    fun getEulaVersion(context: Context) =
        SettingManager(context).getString("eula_version", null)

    /** set eula agreed version in settings */
    @JvmStatic
    fun setEulaVersion(context: Context, version: String?) {
        // Unlike the file-name setters, this accepts null, which leaves getEulaVersion returning
        // null just as before anything was stored.
        SettingManager(context).putString("eula_version", version)
    }
}
