package app.config

import android.content.Context

/**
 * One string set stored under field in the SharedPreferences file name.
 */
class StringSetPreference(val name: String, val field: String, val defaultValue: Set<String>) {
    fun load(context: Context): Set<String> =
        context.getSharedPreferences(name, Context.MODE_PRIVATE).getStringSet(field, defaultValue)?.toSet() ?: defaultValue

    fun save(context: Context, value: Set<String>) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putStringSet(field, value).apply()
    }
}
