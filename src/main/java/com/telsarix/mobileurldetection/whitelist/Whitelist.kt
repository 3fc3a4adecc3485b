package com.telsarix.mobileurldetection.whitelist

import android.content.Context

interface Whitelist {
    fun isWhitelisted(context: Context, host: String): Boolean
}
