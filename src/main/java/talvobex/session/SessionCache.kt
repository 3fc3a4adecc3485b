package talvobex.session

import android.content.Context
import app.detection.DetectionSession
import app.util.NetworkUtils
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import java.util.concurrent.ConcurrentHashMap
import packet.Protocol
import urlfilter.Packet

/**
 * 세션 캐시 관리
 */
object SessionCache {
    private const val SESSION_TIME_OUT_NS = 60000L
    private const val MAX_SESSION_COUNT = 100
    // 세션 캐시 전체를 ConcurrentHashMap 으로 사용
    private val portMap = ConcurrentHashMap<Short, DetectionSession>(MAX_SESSION_COUNT)

    /**
     * 일정 시간 업데이트가 되지 않은 세션을 캐시에서 삭제 (캐시 가득 찬 경우에만 체크)
     */
    private fun removeExpiredSessions() {
        val currentTime = System.currentTimeMillis()
        // ConcurrentHashMap iterators tolerate concurrent updates and support remove(), so entries
        // can be dropped while other threads use the map.
        val it = portMap.values.iterator()
        while (it.hasNext()) {
            val session = it.next()
            // A session is dropped once the time since its lastRefreshTime, measured with
            // currentTimeMillis, exceeds the timeout constant.
            if (currentTime - session.lastRefreshTime > SESSION_TIME_OUT_NS) {
                it.remove()
            }
        }
    }

    /**
     * 전체 세션 삭제
     */
    fun clear() {
        portMap.clear()
    }

    /**
     * 지정된 서비스 상태에 해당하는 검출 데이터를 초기화
     * 필요한 데이터만 삭제 - 세션 자체는 삭제하지 않음
     */
    fun handleServiceStatus(serviceStatusData: FilteringMode) {
        // Domain mode resets only the domain result. Sessions stay in the map, and other modes
        // leave the domain data untouched.
        if (serviceStatusData == FilteringMode.VPN_DOMAIN) {
            portMap.values.forEach { session ->
                session.domainSafeData.ip      = null
                session.domainSafeData.safeFlag = null
            }
        }
        if (serviceStatusData == FilteringMode.VPN_HTTPS || serviceStatusData == FilteringMode.VPN_HTTP) {
            portMap.values.forEach { session ->
                session.clearFullUrlSafeData()
            }
        }
    }

    /**
     * 세션 가져오기 (없거나 연결 정보가 다르면 새로 생성)
     */
    fun getOrCreateSession(protocol: Protocol, localPort: Short, remotePort: Short, remoteIp: Int): DetectionSession {
        // Expired sessions are purged only once the size passes 100. If none have expired, the map
        // keeps growing past that limit.
        if (MAX_SESSION_COUNT < portMap.size) {
            removeExpiredSessions()
        }

        // Sessions are keyed by local port only. A new connection reusing a port with a different
        // protocol, remote port or IP replaces the old entry.
        var session = portMap[localPort]
        if (session != null) {
            if (session.protocol != protocol
                    || session.localPort != localPort
                    || session.remotePort != remotePort
                    || session.remoteIp != remoteIp) {
                session = null
            }
        }
        if (session == null) {
            session = DetectionSession(protocol, localPort, remotePort, remoteIp)
            // Stamp the time at creation so the next purge does not treat a new session as
            // expired.
            session.lastRefreshTime = System.currentTimeMillis()
            portMap[localPort] = session
        }

        return session
    }

    /**
     * 로컬 포트로 세션 검색 - 결과가 없을 수 있음
     */
    fun findSession(localPort: Short): DetectionSession? {
        return portMap[localPort]
    }

    /**
     * 세션 개수 반환
     */
    fun sessionCount(): Int {
        return portMap.size
    }

    /**
     * packet 의 검출 데이터를 기존 세션에 업데이트
     */
    fun updateSessionsFromPacket(serviceStatusData: FilteringMode, data: Packet) {
        if (serviceStatusData == FilteringMode.VPN_DOMAIN) {
            // The packet host is normalized first so it compares equal to session.host.
            val host = NetworkUtils.extractHost(data.host)

            portMap.values.forEach { session ->
                if (session.host == host) {
                    session.domainSafeData.ip      = data.ip
                    session.domainSafeData.safeFlag = data.safeFlag
                }
            }
        }

        if (serviceStatusData == FilteringMode.VPN_HTTPS || serviceStatusData == FilteringMode.VPN_HTTP) {
            portMap.values.forEach { session ->
                val safeFlagData = session.getFullUrlSafeEntry(data.host)
                if (safeFlagData != null) {
                    safeFlagData.ip        = data.ip
                    safeFlagData.safeFlag = data.safeFlag
                }
            }
        }
    }

    /**
     * 현재 저장된 세션 전체를 대상으로 정책 업데이트
     */
    fun applyPolicies(context: Context) {
        portMap.values.forEach { session ->
            VpnPolicyApplier.applyPolicy(context, session)
        }
    }

}
