package com.telsarix.v3esandroid.webfiltering.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * The activity only runs the AppCompatActivity creation step and sets no content view of its own.
 */
class WebFilteringActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
