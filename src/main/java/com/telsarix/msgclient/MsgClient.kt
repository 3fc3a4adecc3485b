/*
 * Thin facade over MsgInterface: the constructor builds one MsgInterface from the product code,
 * client key, app info and the optional pv and debugServer values, and every method passes its
 * arguments on unchanged. Methods taking a ClientResultHolder or ResultCallback return an
 * HttpRequest and deliver their outcome through that callback. Methods taking a Volley
 * RequestQueue either return a value directly (scan results, counts, an item code) or send and
 * pass on the optional callback. The companion's convertCode needs no instance.
 */
package com.telsarix.msgclient

import callback.ClientResultHolder
import msgclient.ResultCallback
import com.android.volley.RequestQueue
import com.telsarix.msgclient.http.HttpRequest
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import model.AdInfo
import model.AppInfo
import model.Item
import model.ItemInfo

/**
 * The only work at construction is creating MsgInterface, so the NoSuchAlgorithmException declared
 * here for Java callers comes from that step.
 */
class MsgClient @Throws(NoSuchAlgorithmException::class) constructor(
    productCode: String,
    clientKey: String,
    appInfo: AppInfo,
    pv: String? = null,
    debugServer: String? = null,
) {
    /**
     * One MsgInterface holds the configuration shared by every call made through this client.
     */
    private var msgInterface = MsgInterface(productCode, clientKey, appInfo, pv, debugServer)

    fun fetchWithCallback(callback: ClientResultHolder): HttpRequest {
        return msgInterface.fetchWithCallback(callback)
    }

    fun requestUrls(urls: List<String>, callback: ResultCallback?): HttpRequest {
        return msgInterface.requestUrls(urls, callback)
    }

    /**
     * Unlike checkUrl, the result here is nullable, so callers must handle a missing scan result.
     */
    fun checkContent(content: String, queue: RequestQueue): UrlScanResult? {
        return msgInterface.checkContent(content, queue)
    }

    /**
     * The pair is returned exactly as MsgInterface builds it; this class gives no meaning to first
     * or second.
     */
    fun queryInfoCounts(info: ItemInfo, queue: RequestQueue): Pair<Int, Int> {
        return msgInterface.queryInfoCounts(info, queue)
    }

    fun checkUrl(url: String, source: String?, label: String?, queue: RequestQueue): UrlScanResult {
        return msgInterface.checkUrl(url, source, label, queue)
    }

    fun sendMessage(content: String, pkgName: String, number: String?, time: Long, queue: RequestQueue, callback: ClientResultHolder? = null) {
        msgInterface.sendMessage(content, pkgName, number, time, queue, callback)
    }

    fun getItemResult(item: AdInfo, ad: String?, queue: RequestQueue): Int {
        return msgInterface.getItemResult(item, ad, queue)
    }

    /**
     * sendItem is the only forwarded call that declares these cryptographic exceptions, so Java
     * callers must catch them, while Kotlin callers see them unchecked.
     */
    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun sendItem(item: AdInfo, ad: String?, callback: ClientResultHolder): HttpRequest {
        return msgInterface.sendItem(item, ad, callback)
    }

    fun requestAgreement(agreement: Boolean, callback: ClientResultHolder?): HttpRequest {
        return msgInterface.requestAgreement(agreement, callback)
    }

    /**
     * Sends through the given queue and returns nothing; any outcome reaches the caller only
     * through the optional callback.
     */
    fun submitItem(item: Item, queue: RequestQueue,callback: ClientResultHolder? = null):Unit{
        msgInterface.submitItem(item, queue, callback)
    }

    companion object {
        fun convertCode(code: String): String {
            return MsgInterface.convertCode(code)
        }
    }

}
