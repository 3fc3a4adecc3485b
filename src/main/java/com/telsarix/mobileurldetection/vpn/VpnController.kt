/*
 * Starts, restarts and stops a VPN-based filtering session, and prepares the CA certificate that
 * some modes need. connect saves the DNS choice, skips certificate checks for VPN_DOMAIN and
 * VPN_HTTP, and otherwise creates, copies or asks the user to install the certificate before
 * reaching startVpn. startVpn asks for VPN permission if it is missing, then starts the detector,
 * restarts it in a new mode, or only reports completion. Certificate problems go to the
 * failedCertListener from the latest connect call, and success goes to completeListener.
 * updateSessions and clearVpnState pass the detector's current mode on to SessionCache.
 */
package com.telsarix.mobileurldetection.vpn

import android.content.Context
import app.logging.Logger
import com.telsarix.mobileurldetection.config.AppConfig
import dns.DnsPref
import com.telsarix.mobileurldetection.vpn.certification.CertificateManager
import com.telsarix.mobileurldetection.vpn.data.model.DetectionRequest
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.data.model.InstallState
import com.telsarix.mobileurldetection.vpn.data.model.InstallStatus
import com.telsarix.mobileurldetection.vpn.data.model.MessageType
import com.telsarix.mobileurldetection.vpn.data.model.VpnData
import com.telsarix.mobileurldetection.vpn.data.model.VpnMessage
import com.telsarix.mobileurldetection.vpn.detector.DetectorController
import com.telsarix.mobileurldetection.vpn.detector.VpnDetectorListener
import com.telsarix.mobileurldetection.vpn.options.VpnPermissionChecker
import talvobex.session.SessionCache
import hostcache.UrlWhitelist
import urlfilter.PackageFilterPrefs
import urlfilter.Packet
import urlfilter.UnsafeListener

class VpnController(
    targetBrowser: PackageFilterPrefs,
    unSafeListener: UnsafeListener
) {
    /**
     * The single certificate manager used for state checks, creation, copy or export, install, and
     * the config read when the VPN starts.
     */
    private var certInstaller = CertificateManager()
    private val vpnPermission = VpnPermissionChecker()

    internal val whiteList = UrlWhitelist(AppConfig.WHITELIST_PREF_RES)
    private val dnsPref = DnsPref(AppConfig.DNS_PREF_RES)
    /**
     * Replaced on every connect and null before the first one, so certificate messages are only
     * delivered once connect has set it.
     */
    private var failedCertListener: ((VpnMessage) -> Unit)? = null

    /**
     * Gets the same whiteList and vpnPermission instances this controller holds, so the permission
     * checks in startVpn and the detector see the same objects.
     */
    internal val detector = DetectorController(
        targetBrowser,
        whiteList,
        unSafeListener,
        vpnPermission
    )

    /**
     * With no exportDir it opens the copy activity, otherwise it exports into that directory; both
     * paths finish in handleStatus with the resulting install status.
     */
    private fun ensureCertificate(data: VpnData, setIsSafe: (context: Context, data: Packet) -> Unit, completeListener: (() -> Unit)?) {
        if (data.exportDir == null) {
            certInstaller.startCopyActivity(
                data.context
            ) { statusData: InstallStatus ->
                handleStatus(data, statusData, setIsSafe, completeListener)
            }
        } else {
            // If the export throws, the install status is read again, so the caller still gets a
            // message or a VPN start.
            try {
                certInstaller.exportToDirectory(
                    data.context,
                    data.exportDir
                ) { statusData: InstallStatus ->
                    handleStatus(data, statusData, setIsSafe, completeListener)
                }
            } catch (e: Exception) {
                // 실패 시 현재 상태를 알림
                handleStatus(data, certInstaller.getInstallStatus(data.context), setIsSafe, completeListener)
            }
        }
    }

    private fun handleStatus(data: VpnData, statusData: InstallStatus, setIsSafe: (context: Context, data: Packet) -> Unit, completeListener: (() -> Unit)?) {
        // EMPTY and NEED_MOVE both send the same copy-needed message; nothing is retried here.
        when(statusData.state) {
            InstallState.EMPTY, InstallState.NEED_MOVE -> {
                failedCertListener?.invoke(
                    VpnMessage(
                        "인증서 복사가 필요합니다",
                        MessageType.NEED_MOVE
                    )
                )
            }
            InstallState.NEED_INSTALL -> {
                failedCertListener?.invoke(
                    VpnMessage(
                        "사용자가 단말의 설정에서 인증서를 설치해야 합니다",
                        MessageType.NEED_INSTALL,
                        statusData.certFile,
                        statusData.storageType
                    )
                )
            }
            // INSTALLED goes straight to startVpn without returning to connect's state check.
            InstallState.INSTALLED -> {
                startVpn(data, setIsSafe, completeListener)
            }
        }
    }

    /**
     * Hands the detector's current mode to SessionCache; the detector itself is not stopped here.
     */
    internal fun clearVpnState() {
        val currentMode = detector.currentMode
        SessionCache.handleServiceStatus(currentMode)
    }

    fun getCertInstaller(): CertificateManager = certInstaller

    fun getDetectorListener(): VpnDetectorListener = detector.listener

    fun getVpnPermission(): VpnPermissionChecker = vpnPermission

    internal fun connect(
        data: VpnData,
        setIsSafe: (context: Context, data: Packet) -> Unit,
        completeListener: (() -> Unit)? = null
    ) {
        // Saved before any branch, so the DNS choice is kept even when a certificate step ends the
        // flow.
        dnsPref.save(data.context, data.dnsData)

        failedCertListener = data.failedCertListener

        // These two modes start without any certificate check; every other mode goes through the
        // install state below.
        if (data.requestedMode == FilteringMode.VPN_DOMAIN
            || data.requestedMode == FilteringMode.VPN_HTTP) {
            startVpn(data, setIsSafe, completeListener)
            return
        }

        val installStatus = certInstaller.getInstallStatus(data.context)
        when(installStatus.state) {
            InstallState.NEED_MOVE -> {
                // Only NEED_MOVE goes to ensureCertificate here; an EMPTY state is handled by
                // creating a certificate instead.
                ensureCertificate(data, setIsSafe, completeListener)
            }
            InstallState.NEED_INSTALL -> {
                failedCertListener?.invoke(
                    VpnMessage(
                        "The user must install the certificate from the settings on the device",
                        MessageType.NEED_INSTALL,
                        installStatus.certFile,
                        installStatus.storageType
                    )
                )
            }
            // Creates a certificate valid for data.certType days and then installs it. On success
            // connect runs again, so the state is read anew and the matching branch runs; a
            // cancelled install reports NEED_INSTALL.
            InstallState.EMPTY -> {
                certInstaller.createCertificate(
                    context = data.context,
                    validityDays = data.certType,
                    complete = {
                        certInstaller.installCertificate(
                            context = data.context,
                            complete = { succeed: Boolean ->
                                if (succeed) connect(data, setIsSafe, completeListener)
                                else failedCertListener?.invoke(
                                    VpnMessage(
                                        "Installation canceled by user",
                                        MessageType.NEED_INSTALL
                                    )
                                )
                            }
                        )
                    }
                )
            }
            InstallState.INSTALLED -> {
                startVpn(data, setIsSafe, completeListener)
            }
        }
    }

    private fun startVpn(
        data: VpnData,
        setIsSafe: (context: Context, data: Packet) -> Unit,
        completeListener: (() -> Unit)?
    ) {
        // Read on every startVpn call, so a retry after the permission prompt reads it again.
        val certConfig = certInstaller.getCertificateConfig(data.context)

        detector.listener.apply {
            // completeListener becomes the reject listener; the permission-denied path below calls
            // rejectVpnListener.
            setRejectListener(completeListener)
            // Without VPN permission the user is asked first, and when permission is granted this
            // method runs again from the top.
            if (vpnPermission.isVpnPrepared(data.context)) {
                this.setIsSafe = setIsSafe
                // For example, if the current mode is VPN_DOMAIN and VPN_HTTP is requested,
                // neither NONE nor the requested mode matches, so the else branch stops and
                // restarts the detector.
                when(val currentMode = detector.currentMode) {
                    FilteringMode.NONE -> {
                        // The package whitelist only comes from a DetectionRequest; any other
                        // VpnData starts with an empty list.
                        detector.start(
                            context = data.context,
                            certConfig = certConfig,
                            requestedMode = data.requestedMode,
                            activeMode = data.activeMode,
                            host = data.host,
                            vpnConfig = data.vpnConfig,
                            dnsServers = data.dnsData,
                            packages = (data as? DetectionRequest)?.whitelist ?: emptyList()
                        )
                        completeListener?.invoke()
                    }
                    // Reached only when the running mode equals the requested one, since NONE was
                    // matched above.
                    data.requestedMode -> {
                        Logger.info("이미 실행중이므로 다시 실행하지 않습니다")

                        // 이미 실행 중이므로 중복으로 설정할 필요 없다.
                        completeListener?.invoke()
                    }
                    else -> {
                        Logger.info("다른 VPN 방식으로 실행 중이므로 종료하고 재시작합니다 : " +
                            "${currentMode.name} -> ${data.requestedMode}")
                        // The new session is started inside the stop callback, so it begins only
                        // after the old VPN has stopped.
                        detector.stopCurrentVpn(data.context) {
                            detector.start(
                                context = data.context,
                                certConfig = certConfig,
                                requestedMode = data.requestedMode,
                                activeMode = data.activeMode,
                                host = data.host,
                                vpnConfig = data.vpnConfig,
                                dnsServers = data.dnsData,
                                packages = (data as? DetectionRequest)?.whitelist ?: emptyList()
                            )
                            completeListener?.invoke()
                        }
                    }
                }
            } else {
                // Once permission is granted, the VPN is started as above.
                vpnPermission.ensureVpnPrepared(data.context) { succeed: Boolean ->
                    if (succeed) startVpn(data, setIsSafe, completeListener) else detector.listener.rejectVpnListener?.invoke()
                }
            }
        }
    }

    /**
     * The mode is read before putVerdict runs, and SessionCache receives that value together with
     * the packet.
     */
    internal fun updateSessions(data: Packet) {
        val currentMode = detector.currentMode
        detector.putVerdict(data)
        SessionCache.updateSessionsFromPacket(currentMode, data)
    }

    /**
     * completeListener is called in both cases, right away when no VPN is running, and otherwise
     * once the stop finishes.
     */
    internal fun disconnect(context: Context, completeListener: (() -> Unit)? = null) {
        if (detector.currentMode != FilteringMode.NONE) {
            detector.stopCurrentVpn(context) {
                completeListener?.invoke()
            }
        } else {
            completeListener?.invoke()
        }
    }

}
