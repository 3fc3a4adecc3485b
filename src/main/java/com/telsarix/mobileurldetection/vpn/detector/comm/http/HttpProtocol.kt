package com.telsarix.mobileurldetection.vpn.detector.comm.http

enum class HttpProtocol {
    HTTP_1_0,
    HTTP_1_1,
    HTTP_2,
    UNKNOWN
}
