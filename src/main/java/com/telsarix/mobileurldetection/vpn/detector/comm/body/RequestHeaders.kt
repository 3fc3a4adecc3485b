package com.telsarix.mobileurldetection.vpn.detector.comm.body

import java.nio.ByteBuffer
import z1.Stream

class RequestHeaders(override val buffer: ByteBuffer) : Stream
