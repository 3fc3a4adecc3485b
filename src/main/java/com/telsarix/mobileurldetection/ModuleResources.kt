package com.telsarix.mobileurldetection

/**
 * String resources naming the accessibility mode's preference files.
 */
object ModuleResources {
    object Prefs {
        val PREF_FILE_NAME_RES: Int = R.string.ACCESSIBILITY_WHITELIST_PREF
    }
}
