package util

import android.os.Build

object AndroidVersion {
    fun isAndroid10OrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
