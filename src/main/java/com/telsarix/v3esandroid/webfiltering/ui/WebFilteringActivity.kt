/*
 * Builds the web filter settings screen, seeding the browser table from installed packages when it
 * is empty and then showing whatever BrowserListViewModel emits. The toolbar on/off item reads and
 * writes the filtering mode through WebFilteringSettings. On the accessibility path, enabling can
 * wait for onActivityResult after the permission dialog. Each tap on a browser row stores that
 * browser's setting and, while the VPN is active, asks WebFilter to refresh.
 */
package com.telsarix.v3esandroid.webfiltering.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.antivirus.db.BrowserItem
import com.telsarix.mobileurldetection.accessibility.options.AccessibilityCheckerImpl
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.v3esandroid.database.DatabaseRepository
import com.telsarix.v3esandroid.databinding.ActivitySettingWebfilteringBinding
import com.telsarix.v3esandroid.databinding.ItemWebfilterBinding
import com.telsarix.v3esandroid.setting.AccessibilityDialog
import com.telsarix.v3esandroid.setting.BrowserListViewModel
import com.telsarix.v3esandroid.webfiltering.WebAccessibilityService
import com.telsarix.v3esandroid.webfiltering.WebFilter
import com.telsarix.v3esandroid.webfiltering.WebFilteringController
import com.telsarix.v3esandroid.webfiltering.WebFilteringSettings
import com.telsarix.v3osandroid.R
import v2.WebFilterBrowser

/**
 * The web filter settings screen: turns web filtering on or off in the serving mode it was opened
 * with (EXTRA_TYPE: 0 VPN, 1 accessibility; accessibility asks for its permission first) and lists
 * the installed browsers, each switched on or off for filtering by a tap.
 */
class WebFilteringActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingWebfilteringBinding
    /**
     * Defaults to 1 when EXTRA_TYPE is absent; only 0 selects VPN in onOptionsItemSelected, and
     * any other value takes the accessibility path.
     */
    private var servingMode = 1
    private val accessibilityChecker = AccessibilityCheckerImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingWebfilteringBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        servingMode = intent.getIntExtra("EXTRA_TYPE", 1)

        val repository = DatabaseRepository()
        // Seeding runs only while the table is null or empty, so once any row exists, browsers
        // installed later are not added here. Uninstalled browsers come back null and mapNotNull
        // drops them, so an empty seed leads to the empty-state view.
        if (repository.webFilterBrowsers.isNullOrEmpty()) {
            repository.insertWebFilterBrowsers(WebFilterBrowser.values().mapNotNull { installedBrowser(it) })
        }
        binding.list.layoutManager = LinearLayoutManager(this)
        // Each emission builds a new adapter over the latest list, and the two list views are
        // toggled as a pair so exactly one is visible.
        ViewModelProvider(this)[BrowserListViewModel::class.java].browserList.observe(this) { browsers ->
            binding.webFilterList.visibility = if (browsers.isEmpty()) View.GONE else View.VISIBLE
            binding.webFilterListEmpty.visibility = if (browsers.isEmpty()) View.VISIBLE else View.GONE
            binding.list.adapter = BrowserAdapter(browsers)
        }
    }

    /**
     * Returns null when getApplicationInfo throws NameNotFoundException; otherwise applyYn mirrors
     * the browser's current setting as "Y" or "N".
     */
    private fun installedBrowser(browser: WebFilterBrowser): BrowserItem? {
        val info = try {
            packageManager.getApplicationInfo(browser.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        return BrowserItem().apply {
            label = packageManager.getApplicationLabel(info).toString()
            packageName = browser.packageName
            applyYn = if (WebFilteringSettings.isFilteringEnabled(this@WebFilteringActivity, browser)) "Y" else "N"
        }
    }

    /**
     * Any mode other than NONE counts as on, whether VPN or accessibility.
     */
    private fun isFilteringOn() = WebFilteringSettings.getFilteringMode(this) != FilteringMode.NONE

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The checked state is read when the menu is built, so callers use invalidateOptionsMenu
        // to rebuild it after a change.
        menu.add(Menu.NONE, MENU_ON_OFF, Menu.NONE, R.string.web_filter_on_off)
            .setCheckable(true)
            .setChecked(isFilteringOn())
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != MENU_ON_OFF) return super.onOptionsItemSelected(item)
        // Branch order matters: when filtering is on, a tap disables it whatever the serving mode.
        // When it is off, mode 0 enables VPN filtering. Otherwise accessibility filtering is
        // enabled only if the service is already on; if not, the dialog is shown and nothing is
        // enabled here.
        when {
            isFilteringOn() -> WebFilteringSettings.disableFiltering(this)
            servingMode == 0 -> WebFilteringSettings.enableVpnFiltering(this)
            !accessibilityChecker.isAccessibilityEnabled(this, WebAccessibilityService::class.java) ->
                AccessibilityDialog().showAccessibilityDialog(this)
            else -> WebFilteringSettings.enableAccessibilityFiltering(this)
        }
        invalidateOptionsMenu()
        return true
    }

    /** Back from the accessibility settings: filtering starts once the service is on. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored; only whether the service is now enabled decides, so
        // returning without turning it on leaves filtering off.
        if (requestCode == AccessibilityDialog.ACCESSIBILITY_CODE
            && accessibilityChecker.isAccessibilityEnabled(this, WebAccessibilityService::class.java)) {
            WebFilteringSettings.enableAccessibilityFiltering(this)
            invalidateOptionsMenu()
        }
    }

    private inner class BrowserAdapter(private val browsers: List<BrowserItem>) : RecyclerView.Adapter<BrowserAdapter.Holder>() {
        inner class Holder(val row: ItemWebfilterBinding) : RecyclerView.ViewHolder(row.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemWebfilterBinding.inflate(layoutInflater, parent, false))

        override fun getItemCount() = browsers.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val browser = browsers[position]
            val version = WebFilterBrowser.parse(browser.packageName)
            holder.row.webFilterBrowser = browser
            holder.row.executePendingBindings()
            // Activation is read from WebFilteringSettings, not from applyYn; a package that
            // WebFilterBrowser.parse returns null for stays inactive and its taps do nothing.
            holder.row.root.isActivated = version != null && WebFilteringSettings.isFilteringEnabled(this@WebFilteringActivity, version)
            holder.row.root.setOnClickListener {
                if (version == null) return@setOnClickListener
                // The new value is the inverse of the stored one, so a browser that is currently
                // enabled becomes disabled; applyYn and the row are then updated without
                // rebinding.
                val enabled = !WebFilteringSettings.isFilteringEnabled(this@WebFilteringActivity, version)
                WebFilteringSettings.setFilteringEnabled(this@WebFilteringActivity, version, enabled)
                browser.applyYn = if (enabled) "Y" else "N"
                holder.row.root.isActivated = enabled
                if (WebFilteringController.isVpnActive(this@WebFilteringActivity)) WebFilter.refreshFilter(this@WebFilteringActivity)
            }
        }
    }

    companion object {
        private const val MENU_ON_OFF = 1
    }
}
