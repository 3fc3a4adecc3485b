package com.telsarix.mobileurldetection.accessibility.data

import urlfilter.Packet

data class CachedResult(val packet: Packet, val timestamp: Long)
