/*
 * Declares two preferences that share one preference name and differ by field. One is a flag that
 * defaults to false. The other is a set of package names that defaults to seven BrowserPackage
 * entries.
 */
package app.config

import urlfilter.BrowserPackage

object AccessibilityConfig {

    val accEnable = BooleanPreference(
        name = "inner_url_detection_pref",
        field = "acc_enable",
        defaultValue = false
    )

    /**
     * The default set is built from each BrowserPackage's packageName(), so a change to that enum
     * changes the default here.
     */
    val accPackageNameSet = StringSetPreference(
        name = "inner_url_detection_pref",
        field = "acc_package_name_set",
        defaultValue = setOf(
            BrowserPackage.CHROME.packageName(),
            BrowserPackage.SAMSUNG_BROWER.packageName(),
            BrowserPackage.OPERA.packageName(),
            BrowserPackage.LINE.packageName(),
            BrowserPackage.INSTAGRAM.packageName(),
            BrowserPackage.FACEBOOK_MESSENGER.packageName(),
            BrowserPackage.FACEBOOK.packageName()
        )
    )
}
