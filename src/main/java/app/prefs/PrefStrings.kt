/*
 * Validates and splits semicolon-separated preference strings.
 */
package app.prefs

object PrefStrings {
    @JvmStatic
    fun checkStatus(prefStr: String): PrefStatus {
        return when {
            prefStr.isEmpty() -> PrefStatus.EMPTY_ALL
            // Example: "a;;b" splits to "a", "", "b", so the blank part gives EMPTY_SOME_IP; a
            // trailing ";" does too.
            prefStr.split(";").any { it.trim().isEmpty() } -> PrefStatus.EMPTY_SOME_IP
            else -> PrefStatus.SUCCEED
        }
    }

    @JvmStatic
    fun splitNonEmpty(prefStr: String): List<String> {
        return prefStr.split(";").filter { it.trim().isNotEmpty() }.map { it.trim() }
    }
}
