package com.telsarix.mobileurldetection.vpn.detector

import com.telsarix.mobileurldetection.vpn.data.model.Action
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.data.model.SingleCallback

/**
 * Each pair shares one slot in the implementation, so the later setter replaces the earlier one.
 */
interface VpnDetectorListener {
    fun setEventListener(listener: ((FilteringMode) -> Unit)?)
    fun setEventConsumer(eventConsumer: SingleCallback<FilteringMode>?)
    fun setRejectListener(rejectVpnListener: (() -> Unit)?)
    fun setRejectCallback(callback: Action?)
}
