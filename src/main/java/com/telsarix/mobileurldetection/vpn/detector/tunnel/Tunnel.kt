package com.telsarix.mobileurldetection.vpn.detector.tunnel

import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.channels.SocketChannel

/**
 * The outgoing side of one connection: a socket to the remote end, opened on the first write and
 * kept out of the VPN by protect.
 */
class Tunnel(private val remote: InetSocketAddress, private val protect: (Socket) -> Boolean) {
    private var channel: SocketChannel? = null

    @Synchronized
    fun write(buffer: ByteBuffer) {
        val out = channel ?: SocketChannel.open().also {
            protect(it.socket())
            it.connect(remote)
            channel = it
        }
        while (buffer.hasRemaining()) out.write(buffer)
    }

    @Synchronized
    fun close() {
        channel?.close()
        channel = null
    }
}
