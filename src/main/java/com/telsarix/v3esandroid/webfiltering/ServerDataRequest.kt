package com.telsarix.v3esandroid.webfiltering

import android.content.Context
import com.telsarix.v3esandroid.apiserver.BaseApiHelper
import com.telsarix.v3esandroid.apiserver.UrlApiHelper
import com.telsarix.v3esandroid.apiserver.listener.UrlApiListener
import com.telsarix.v3esandroid.apiserver.url.UrlReqData
import com.telsarix.v3esandroid.settingmgr.SettingManager

/**
 * Asks the server (URL check, /v3/es/verify/url) about url; unsafe calls back with the page to
 * send the browser to and the URL's category. A safe URL, or no answer, calls nothing.
 */
class ServerDataRequest(
    context: Context,
    url: String,
    private val unsafe: (redirectUrl: String?, category: String?) -> Unit
) {
    init {
        val settings = SettingManager(context)
        val reqData = UrlReqData()
        settings.getString("preference_cust_seq", null)?.toLongOrNull()?.let { reqData.setCustSeq(it) }
        settings.getString("preference_device_seq", null)?.toLongOrNull()?.let { reqData.setDeviceSeq(it) }
        reqData.setUrls(listOf(url))
        UrlApiHelper(context).requestAsyncUrlScan(BaseApiHelper.REQ_URLSCAN, reqData, UrlApiListener { _, resData ->
            val data = resData?.data ?: return@UrlApiListener
            val verdict = data.verify?.firstOrNull { it.result == RESULT_UNSAFE } ?: return@UrlApiListener
            unsafe(data.redirectUrl, verdict.category)
        })
    }

    companion object {
        /** A verify entry's result for a URL the server calls unsafe. */
        const val RESULT_UNSAFE = 1
    }
}
