package com.telsarix.mobileurldetection.vpn.data.model

enum class LogLevel(val value: Int) {
    LOW(0),
    HIGH(1)
}
