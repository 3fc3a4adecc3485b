package com.telsarix.mobileurldetection.vpn.data.model

enum class CreateResult {
    ALREADY_CREATED,
    SUCCEED_CREATE
}
