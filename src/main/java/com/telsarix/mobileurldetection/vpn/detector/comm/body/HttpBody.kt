package com.telsarix.mobileurldetection.vpn.detector.comm.body

import java.nio.ByteBuffer
import z1.Stream

class HttpBody(override val buffer: ByteBuffer) : Stream
