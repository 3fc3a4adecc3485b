/*
 * Reads or clears authentication data kept by another installed app through its content provider.
 * Each public method first checks that the package is installed, and any failure ends as a null
 * result or a quiet no-op.
 */
package com.telsarix.v3esandroid.auth

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle

/**
 *  ESA에 저장된 인증 정보 가져오기
 */
object EsaAutoAuth {
    private const val ESA_PACKAGE = "com.telsarix.esaforandroid"
    private const val ESA_AUTHORITIES = "$ESA_PACKAGE.autoauth"

    /**
     * Both methods address this authority-only URI, which has no path segment.
     */
    private val ESA_CONTENTS_URI = Uri.parse("content://$ESA_AUTHORITIES")

    const val USER_EMAIL : String = "userEmail"
    const val INSTALL_KEY : String = "installKey"

    const val DEVICE_SEQUENCE : String = "deviceSequence"
    const val CUSTOMER_SEQUENCE : String = "customerSequence"
    const val CLIENT_SEQUENCE : String = "clientSequence"

    @JvmStatic
    fun clearAutoAuth(context: Context) {
        if (isEsaInstalled(context)) {
            try {
                // Passing null selection and args deletes whatever the provider maps to this URI;
                // any exception is caught and dropped, so the method returns normally either way.
                context.contentResolver.delete(ESA_CONTENTS_URI, null, null)
            } catch (e: Exception){}
        }
    }

    @JvmStatic
    fun queryInstallKey(context: Context): Bundle? {
        if (isEsaInstalled(context)) {
            try {
                // INSTALL_KEY is passed as the provider method name with no arg or extras, and the
                // provider's Bundle is returned as is.
                return context.contentResolver.call(ESA_CONTENTS_URI, INSTALL_KEY, null, null)
            } catch (e: Exception){
                return null
            }
        }
        return null
    }

    private fun isEsaInstalled(context : Context) : Boolean{
        try {
            // Only whether this throws matters; the flag and the returned info are not used.
            context.packageManager.getPackageInfo(ESA_PACKAGE, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return true
    }
}
