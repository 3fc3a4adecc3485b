/*
 * Sets a session's policy from its host, the whitelist and the detector's host set, logging the
 * reason for each outcome. Whitelisting is checked first and always gives DISALLOWED; otherwise an
 * empty host set allows every host, and a non-empty one allows only a matching host name or remote
 * IP.
 */
package talvobex.session

import android.content.Context
import app.detection.DetectionSession
import app.detection.VpnPolicy
import app.util.NetworkUtils
import com.telsarix.mobileurldetection.TalvoBexModule
import com.telsarix.mobileurldetection.whitelist.Whitelist

object VpnPolicyApplier {
    fun applyPolicy(context: Context, session: DetectionSession) {
        // A session with no host yet keeps its current policy unchanged.
        val host = session.host ?: return
        val hostSet = TalvoBexModule.getInstance().vpnModule.detector.settings.hostSet.hosts
        val whiteListModule: Whitelist = TalvoBexModule.getInstance().whitelistModule

        session.policy = when {
            whiteListModule.isWhitelisted(context, host) -> {
                session.log("[VpnPolicy.DISALLOWED] white list 에 domain 이 존재함") // 허용안함
                VpnPolicy.DISALLOWED
            }
            hostSet.isEmpty() -> {
                session.log("[VpnPolicy.ALLOWED] white list 에 존재하지 않으므로 검사 허용")// 허용
                VpnPolicy.ALLOWED
            }
            hostSet.contains(host) -> {
                session.log("[VpnPolicy.ALLOWED] 허용 Host 에 domain 이 존재함 : $host" )// 허용
                VpnPolicy.ALLOWED
            }
            // Falls back to the remote address as IP text, so a host set entry holding an IP
            // matches even when the host name does not.
            hostSet.contains(NetworkUtils.intToIp(session.remoteIp)) -> {
                session.log("[VpnPolicy.ALLOWED] 허용 Host 에 domain 이 존재함 : ${NetworkUtils.intToIp(session.remoteIp)}") // 허용
                VpnPolicy.ALLOWED
            }
            else -> {
                session.log("[VpnPolicy.DISALLOWED] 허용 Host 에 domain 이 존재하지 않음 : $host") // 허용안함
                VpnPolicy.DISALLOWED
            }
        }
    }
}
