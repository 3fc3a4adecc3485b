package com.telsarix.v3esandroid.systemguide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telsarix.v3osandroid.R

/**
 * A short guide shown over a system screen that asks the user to activate this app (device
 * admin); it closes itself after a moment or on a tap.
 */
class SystemGuideToastActivity : AppCompatActivity() {

    companion object {
        private const val SHOW_MILLIS = 3500L

        @JvmStatic
        fun show(context: Context) {
            context.startActivity(Intent(context, SystemGuideToastActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_guide)
        findViewById<TextView>(R.id.guide_text).text = getString(R.string.SYS_GUIDE_TOAST_TXT01, getString(R.string.app_name))
        findViewById<TextView>(R.id.guide_text).setOnClickListener { finish() }
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, SHOW_MILLIS)
    }
}
