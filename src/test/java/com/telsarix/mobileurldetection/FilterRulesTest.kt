package com.telsarix.mobileurldetection

import app.detection.DetectionSession
import app.detection.LruCache
import app.detection.VpnPolicy
import app.util.NetworkUtils
import com.telsarix.mobileurldetection.accessibility.UrlCache
import hostcache.UrlWhitelist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import packet.IcmpPacket
import packet.IpHeader
import packet.Protocol
import packet.UdpPacket
import talvobex.session.VpnPolicyApplier
import urlfilter.Packet
import java.nio.ByteBuffer

/** The rules web filtering rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FilterRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun whitelistMatchesWildcardDomainsAndPaths() {
        val whitelist = UrlWhitelist(R.string.ACCESSIBILITY_WHITELIST_PREF)
        whitelist.addHosts(context, listOf("*.shop.example", "news.example/sports/*"))
        assertTrue(whitelist.isWhitelisted(context, "https://m.shop.example/cart"))
        assertTrue(whitelist.isWhitelisted(context, "news.example/sports/today"))
        assertFalse(whitelist.isWhitelisted(context, "news.example/politics"))
        assertFalse(whitelist.isWhitelisted(context, "shop.example.evil"))
        assertEquals(listOf("news.example/politics"), whitelist.filterNonWhitelisted(context, listOf("m.shop.example", "news.example/politics")))
        whitelist.removeHost(context, "*.shop.example")
        assertFalse(whitelist.isWhitelisted(context, "m.shop.example"))
    }

    @Test
    fun whitelistTakesQueriesWithoutPathAndNewParentWildcards() {
        val whitelist = UrlWhitelist(R.string.ACCESSIBILITY_WHITELIST_PREF)
        assertFalse(whitelist.isWhitelisted(context, "https://login.example?next=/home"))
        assertFalse(whitelist.isWhitelisted(context, "m.shop.example"))
        whitelist.addHost(context, "*.shop.example")
        assertTrue(whitelist.isWhitelisted(context, "m.shop.example"))
    }

    @Test
    fun lruCacheKeepsReputKeysAndEvictsTheOldest() {
        val cache = LruCache<String, Int>(2)
        cache.put("a", 1)
        cache.put("b", 2)
        cache.put("a", 3)
        cache.put("c", 4)
        assertEquals(3, cache["a"])
        assertNull(cache["b"])
        assertEquals(2, cache.size())
    }

    @Test
    fun urlCacheForgetsExpiredVerdicts() {
        UrlCache.cacheResult(Packet("https://old.example/", false, null))
        assertEquals(listOf("https://new.example/"), UrlCache.partitionUrls(listOf("https://old.example/", "https://new.example/")).uncachedUrls)
        UrlCache.setBufferTime(0)
        try {
            assertEquals(2, UrlCache.partitionUrls(listOf("https://old.example/", "https://new.example/")).uncachedUrls.size)
        } finally {
            UrlCache.setBufferTime(10 * 60 * 1000L)
        }
    }

    private fun ipPacket(protocol: Int, data: ByteArray): ByteArray {
        val total = 20 + data.size
        return ByteBuffer.allocate(total)
            .put(0x45).put(0).putShort(total.toShort()).putInt(0).put(64).put(protocol.toByte()).putShort(0)
            .put(byteArrayOf(10, 0, 0, 2)).put(byteArrayOf(8, 8, 4, 4)).put(data).array()
    }

    @Test
    fun udpAndIcmpChecksums() {
        val udpData = ByteBuffer.allocate(13).putShort(53000.toShort()).putShort(53).putShort(13).putShort(0).put("hello".toByteArray()).array()
        val udpBytes = ipPacket(17, udpData)
        val udp = UdpPacket(IpHeader(udpBytes, 0), udpBytes, 20)
        udp.updateChecksum()
        assertEquals(0xd6b6.toShort(), udp.crc)
        assertEquals("hello", String(udp.payload().array()))

        val icmpData = ByteBuffer.allocate(12).put(8).put(0).putShort(0).putShort(1).putShort(1).put("ping".toByteArray()).array()
        val icmpBytes = ipPacket(1, icmpData)
        val icmp = IcmpPacket(IpHeader(icmpBytes, 0), icmpBytes, 20)
        icmp.updateChecksum()
        assertEquals(0x192d.toShort(), icmp.crc)
    }

    @Test
    fun sessionPolicyFollowsWhitelistThenHostSet() {
        val module = TalvoBexModule.getInstance()
        module.vpnModule.whiteList.addHost(context, "trusted.example")
        module.vpnModule.detector.settings.hostSet = com.telsarix.mobileurldetection.vpn.detector.VpnSettings.HostSet(setOf("watched.example", "9.9.9.9"))
        try {
            fun policyOf(host: String, ip: String): VpnPolicy {
                val session = DetectionSession(Protocol.TCP, 1, 443, NetworkUtils.ipToInt(ip))
                session.host = host
                VpnPolicyApplier.applyPolicy(context, session)
                return session.policy
            }
            assertEquals(VpnPolicy.DISALLOWED, policyOf("trusted.example", "9.9.9.9"))
            assertEquals(VpnPolicy.ALLOWED, policyOf("watched.example", "1.1.1.1"))
            assertEquals(VpnPolicy.ALLOWED, policyOf("other.example", "9.9.9.9"))
            assertEquals(VpnPolicy.DISALLOWED, policyOf("other.example", "1.1.1.1"))
        } finally {
            module.vpnModule.detector.settings.hostSet = com.telsarix.mobileurldetection.vpn.detector.VpnSettings.HostSet(emptySet())
        }
    }
}
