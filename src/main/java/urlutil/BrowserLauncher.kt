package urlutil

import android.content.Context
import android.content.Intent
import android.net.Uri

object BrowserLauncher {
    /**
     * Opens url in the browser packageName, in a new task, replacing the page it showed.
     */
    fun launch(context: Context, url: String, packageName: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .setPackage(packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)
    }
}
