package com.telsarix.mobileurldetection.vpn.data.model

enum class MessageType {
    NEED_MOVE,
    NEED_INSTALL
}
