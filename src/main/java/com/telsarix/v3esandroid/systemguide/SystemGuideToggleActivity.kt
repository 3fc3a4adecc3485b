package com.telsarix.v3esandroid.systemguide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telsarix.v3osandroid.R

/**
 * A guide shown over a system settings screen: which switch to turn on for this app. A tap
 * closes it.
 */
class SystemGuideToggleActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_LABELS = "extra_labels"

        @JvmStatic
        fun show(context: Context) {
            context.startActivity(createIntent(context, context.getString(R.string.app_name)))
        }

        /** [labels] names the settings to turn on, e.g. "Storage, Location". */
        @JvmStatic
        fun gotoSystemGuideActivity(activity: Activity, labels: String) {
            activity.startActivity(createIntent(activity, labels))
        }

        private fun createIntent(context: Context, labels: String): Intent =
            Intent(context, SystemGuideToggleActivity::class.java)
                .putExtra(EXTRA_LABELS, labels)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_system_guide)
        findViewById<TextView>(R.id.guide_text).text =
            getString(R.string.SYS_GUIDE_TOGGLE_TXT01, intent.getStringExtra(EXTRA_LABELS))
        findViewById<TextView>(R.id.guide_text).setOnClickListener { finish() }
    }
}
