/*
 * Runs a callback on Android's main thread, calling it directly when already there and otherwise
 * posting it to the main looper.
 */
package app.util

import android.os.Handler
import android.os.Looper

object MainThread {
    fun runOnMainThread(main: () -> Unit) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) main()
        else Handler(Looper.getMainLooper()).post{main()}
    }
}
