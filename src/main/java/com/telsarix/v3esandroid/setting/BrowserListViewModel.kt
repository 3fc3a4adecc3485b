/*
 * Holds the web-filter browser list for a data-bound screen and supplies a binding adapter that
 * draws a browser's app icon. The list is read once from DatabaseRepository when the view model is
 * created and published through LiveData. The imageDrawableByPkg adapter turns a package name into
 * that installed app's icon.
 */
package com.telsarix.v3esandroid.setting

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telsarix.v3esandroid.database.DatabaseRepository
import com.telsarix.v3osandroid.R
import androidx.appcompat.content.res.AppCompatResources
import app.antivirus.db.BrowserItem

class BrowserListViewModel : ViewModel() {

    companion object {
        @JvmStatic
        @BindingAdapter("imageDrawableByPkg")
        fun setPackageIcon(view: ImageView, pkg: String) {
            // If the package is not installed or the lookup throws, the system error icon is
            // shown, so both outcomes replace whatever image the view held.
            val packageManager = view.context.packageManager
            try {
                val icon = packageManager.getApplicationIcon(pkg)
                view.setImageDrawable(icon)
            } catch (e: Exception) {
                view.setImageDrawable(
                    AppCompatResources.getDrawable(
                        view.context,
                        android.R.drawable.stat_notify_error
                    )
                )
            }
        }
    }


    /**
     * It is declared lazy but first touched in init, so it exists as soon as the view model is
     * constructed.
     */
    val browserList by lazy {
        MutableLiveData<List<BrowserItem>>()
    }


    init {
        // The value is assigned directly, so the view model must be built on the main thread, and
        // the database read runs there too.
        val la = DatabaseRepository().webFilterBrowsers
        // A null result becomes an empty list, so observers always get a non-null list.
        browserList.value = la ?: ArrayList<BrowserItem>()
    }
}
