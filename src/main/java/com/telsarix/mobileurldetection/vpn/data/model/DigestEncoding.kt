package com.telsarix.mobileurldetection.vpn.data.model

enum class DigestEncoding {
    BASE64,
    HEX,
    HEX_COLON
}
