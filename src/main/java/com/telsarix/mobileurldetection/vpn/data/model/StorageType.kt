package com.telsarix.mobileurldetection.vpn.data.model

enum class StorageType {
    FILE,
    SAF
}
