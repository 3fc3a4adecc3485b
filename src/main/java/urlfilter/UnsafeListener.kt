package urlfilter

import android.content.Context

interface UnsafeListener {
    fun report(context: Context, request: BlockRequest, isVpn: Boolean)
}
