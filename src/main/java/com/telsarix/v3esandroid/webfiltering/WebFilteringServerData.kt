package com.telsarix.v3esandroid.webfiltering

/**
 * The server's answer for an unsafe URL: the page to send the browser to, and the URL's category.
 */
data class WebFilteringServerData(val redirectUrl: String?, val category: String?)
