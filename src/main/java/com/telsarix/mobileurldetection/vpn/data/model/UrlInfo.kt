package com.telsarix.mobileurldetection.vpn.data.model

import com.telsarix.mobileurldetection.vpn.detector.comm.http.HttpId

/**
 * A URL seen in VPN traffic, with the HTTP/2 stream it came on, if any.
 */
class UrlInfo(val url: String, val httpId: HttpId?)
