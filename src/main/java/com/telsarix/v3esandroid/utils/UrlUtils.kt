/*
 * Encodes a string for use in a URL with URLEncoder in UTF-8.
 */
package com.telsarix.v3esandroid.utils

import android.text.TextUtils
import java.net.URLEncoder

class UrlUtils {
    companion object {
        fun encodeForUrl(str: String?): String {
            // Null, empty or failing input returns this single space, not an empty string; for
            // example, "a b" encodes to "a+b".
            var result = " "
            try {
                if (!TextUtils.isEmpty(str)) {
                    result = URLEncoder.encode(str, "UTF-8")
                }
            } catch (e: Exception) {
            }
            return result
        }

    }
}
