package app.config

import android.content.Context

/**
 * One boolean stored under field in the SharedPreferences file name.
 */
class BooleanPreference(val name: String, val field: String, val defaultValue: Boolean) {
    fun isEnabled(context: Context): Boolean =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(field, defaultValue)

    fun setEnabled(context: Context, value: Boolean) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(field, value).apply()
    }
}
