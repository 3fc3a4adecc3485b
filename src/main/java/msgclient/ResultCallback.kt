/*
 * Declares a single-method callback that receives a URL scan result.
 */
package msgclient

import com.telsarix.msgclient.UrlScanResult

interface ResultCallback {
    fun onResult(result: UrlScanResult)
}
