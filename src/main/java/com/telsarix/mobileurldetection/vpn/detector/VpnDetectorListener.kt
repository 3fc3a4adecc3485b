package com.telsarix.mobileurldetection.vpn.detector

import com.telsarix.mobileurldetection.vpn.data.model.Action
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.data.model.SingleCallback

/**
 * setEventListener is told when the VPN starts, setEventConsumer when it stops; the two reject
 * setters share one slot, so the later replaces the earlier.
 */
interface VpnDetectorListener {
    fun setEventListener(listener: ((FilteringMode) -> Unit)?)
    fun setEventConsumer(eventConsumer: SingleCallback<FilteringMode>?)
    fun setRejectListener(rejectVpnListener: (() -> Unit)?)
    fun setRejectCallback(callback: Action?)
}
