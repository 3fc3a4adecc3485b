package com.telsarix.mobileurldetection.vpn.data.model

enum class InstallState {
    EMPTY,
    NEED_MOVE,
    NEED_INSTALL,
    INSTALLED
}
