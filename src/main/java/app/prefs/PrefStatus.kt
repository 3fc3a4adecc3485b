package app.prefs

enum class PrefStatus {
    SUCCEED,
    EMPTY_ALL,
    EMPTY_SOME_IP
}
