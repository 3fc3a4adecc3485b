package com.telsarix.msgclient

import android.os.Build
import callback.ClientResultHolder
import com.android.volley.RequestQueue
import com.telsarix.msgclient.http.HttpRequest
import com.telsarix.msgclient.parser.MessageParser
import com.telsarix.msgclient.parser.ParsedMessage
import com.telsarix.msgclient.security.CipherUtil
import model.AdInfo
import model.AppInfo
import model.Item
import model.ItemInfo
import msgclient.ResultCallback
import java.util.concurrent.Executors

/**
 * The client behind MsgClient. Every call is a request of the analysis protocol MsgAnalyzer
 * speaks; calls that return a result run on the caller's thread (never the main thread), calls
 * that answer through a callback run on a worker thread and return its handle. The session key is
 * the SHA-1 of the client key; debugServer, when given, is the server every request goes to.
 */
class MsgInterface @Throws(java.security.NoSuchAlgorithmException::class) constructor(
    productCode: String,
    clientKey: String,
    appInfo: AppInfo,
    pv: String?,
    debugServer: String?,
) {
    private val sessionKey = CipherUtil.toHex(CipherUtil.sha1(clientKey))
    private val analyzer = MsgAnalyzer(productCode, sessionKey, debugServer)
    private val worker = Executors.newSingleThreadExecutor()

    init {
        analyzer.setUserAgent(appInfo.name + "/" + appInfo.version + (pv?.let { " ($it)" } ?: ""))
    }

    private fun async(block: () -> Unit): HttpRequest = HttpRequest(worker.submit(block))

    private fun toScanResult(urls: List<String>, result: AnalysisResult?): UrlScanResult {
        val scan = UrlScanResult(result?.errorCode ?: -1)
        result?.codes?.forEachIndexed { i, code -> if (i < urls.size) scan.addResult(urls[i], code) }
        return scan
    }

    private fun scanMessage(parsed: ParsedMessage): UrlScanResult {
        val urls = parsed.items ?: emptyList()
        return toScanResult(urls, analyzer.analyzeBatch(listOf(parsed))?.firstOrNull()).also {
            it.setContentHash(parsed.label)
        }
    }

    fun fetchWithCallback(callback: ClientResultHolder): HttpRequest = async {
        val version = analyzer.bulletinVersion
        callback.onResult(if (version == null) -1 else 0, version)
    }

    fun requestUrls(urls: List<String>, callback: ResultCallback?): HttpRequest = async {
        val parsed = ParsedMessage()
        parsed.items = urls
        parsed.label = CipherUtil.toHex(CipherUtil.sha1(urls.joinToString("\n")))
        callback?.onResult(scanMessage(parsed))
    }

    /**
     * Null when the content holds no URL.
     */
    fun checkContent(content: String, queue: RequestQueue): UrlScanResult? {
        val parsed = MessageParser().extractContacts(content)
        if (parsed.items.isNullOrEmpty()) return null
        return scanMessage(parsed)
    }

    /**
     * The product's black-list count and bulletin version, -1 for what the server does not give.
     */
    fun queryInfoCounts(info: ItemInfo, queue: RequestQueue): Pair<Int, Int> {
        return Pair(MsgUtil.parseIntOrDefault(analyzer.blackCount), MsgUtil.parseIntOrDefault(analyzer.bulletinVersion))
    }

    fun checkUrl(url: String, source: String?, label: String?, queue: RequestQueue): UrlScanResult {
        return toScanResult(listOf(url), analyzer.analyzeMessage(url, source, label))
    }

    fun sendMessage(content: String, pkgName: String, number: String?, time: Long, queue: RequestQueue,
                    callback: ClientResultHolder?) {
        async {
            val result = analyzer.analyzeMessageInfo(content, MsgUtil.formatTime("yyyyMMddHHmmss", time), number ?: pkgName)
            callback?.onResult(result.errorCode, result.codes?.firstOrNull()?.toString())
        }
    }

    /**
     * The code of the ad's link (or of the given ad URL), -1 when there is none.
     */
    fun getItemResult(item: AdInfo, ad: String?, queue: RequestQueue): Int {
        val result = analyzer.analyzeMessage(ad ?: item.url, null, null)
        return if (result == null || result.errorCode != 0) -1 else ResultCodes.parseCode(result.codes?.firstOrNull())
    }

    fun sendItem(item: AdInfo, ad: String?, callback: ClientResultHolder): HttpRequest = async {
        val result = analyzer.analyzeMessage(ad ?: item.url, null, null)
        callback.onResult(result?.errorCode ?: -1, result?.codes?.firstOrNull()?.toString())
    }

    /**
     * Reports the device with the agreement ("Y"/"N") as its request id; the callback gets the
     * HTTP status.
     */
    fun requestAgreement(agreement: Boolean, callback: ClientResultHolder?): HttpRequest = async {
        val status = analyzer.reportDevice("Android", Build.MODEL, Build.VERSION.RELEASE, sessionKey,
            if (agreement) "Y" else "N")
        callback?.onResult(status, null)
    }

    fun submitItem(item: Item, queue: RequestQueue, callback: ClientResultHolder?) {
        async {
            callback?.onResult(analyzer.reportFile(item.hash, item.version, item.size), item.hash)
        }
    }

    companion object {
        @JvmStatic
        fun convertCode(code: String): String {
            return ResultCodes.mapCode(MsgUtil.parseIntOrDefault(code)).toString()
        }
    }
}
