/*
 * Serves the app's stored account identifiers to other callers through ContentProvider.call, and
 * wipes them through delete. Each read or write builds a new SettingManager over the application
 * context, so callers always see the current stored values. Both call overloads return the same
 * bundle whatever method, arg or extras they receive. Query, insert, update and getType do nothing
 * and return null or 0. Every access goes through context!!, so it throws NullPointerException if
 * the provider has no context.
 */
package com.telsarix.v3esandroid.auth

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.telsarix.v3esandroid.settingmgr.SettingManager

/**
 * 계정 정보 제공 Provider
 */
class AutoAuthProvider : ContentProvider() {
    /**
     * Nothing is set up here; each member builds its SettingManager from context only when it is
     * called.
     */
    override fun onCreate(): Boolean = false
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /**
     * Ignores uri and selection, nulls the five keys that buildBundle reads, and always reports 0
     * rows. After it runs, call returns a null userEmail, installKey "0" and all three sequences
     * as 0.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        SettingManager(context!!.applicationContext).setString("preference_user_email", null)
        SettingManager(context!!.applicationContext).setString("preference_install_key", null)
        SettingManager(context!!.applicationContext).setString("preference_device_seq", null)
        SettingManager(context!!.applicationContext).setString("preference_cust_seq", null)
        SettingManager(context!!.applicationContext).setString("preference_client_seq", null)
        return 0
    }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun getType(uri: Uri): String? = null

    private fun getUserEmail(): String? {
        return SettingManager(context!!.applicationContext).getString("preference_user_email", null)
    }

    private fun getInstallKey(): String? {
        return SettingManager(context!!.applicationContext).getString("preference_install_key", null)
    }

    private fun getDeviceSeq(): String? {
        return SettingManager(context!!.applicationContext).getString("preference_device_seq", null)
    }

    private fun getCustomerSeq(): String? {
        return SettingManager(context!!.applicationContext).getString("preference_cust_seq", null)
    }

    private fun getClientSeq(): String? {
        return SettingManager(context!!.applicationContext).getString("preference_client_seq", null)
    }

    /**
     * Missing values get defaults: installKey becomes "0" and each sequence becomes 0L. A stored
     * sequence such as "1234" is parsed to 1234L, but a non-numeric string makes toLong throw
     * NumberFormatException out of call.
     */
    private fun buildBundle(): Bundle {
        val response = Bundle()
        response.putString("userEmail", getUserEmail())
        response.putString("installKey", getInstallKey() ?: "0")
        response.putLong("deviceSequence", getDeviceSeq()?.toLong() ?: 0)
        response.putLong("customerSequence", getCustomerSeq()?.toLong() ?: 0)
        response.putLong("clientSequence", getClientSeq()?.toLong() ?: 0)
        return response
    }

    /**
     * Both overloads ignore their arguments, so any method name yields the full identifier bundle.
     */
    override fun call(authority: String, method: String, arg: String?, extras: Bundle?): Bundle? {
        return buildBundle()
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        return buildBundle()
    }
}
