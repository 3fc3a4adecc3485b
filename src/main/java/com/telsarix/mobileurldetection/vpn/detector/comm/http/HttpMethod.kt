package com.telsarix.mobileurldetection.vpn.detector.comm.http

enum class HttpMethod {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE,
    CONNECT,
    UNKNOWN
}
