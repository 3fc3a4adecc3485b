/*
 * Adapts the four VpnDetectorListener setters into parameterless function slots that other code
 * can invoke. Each setter wraps its callback, which may be null, in a small private function
 * object and stores it in a field. The start and stop wrappers read detector.currentMode only when
 * invoked, so they pass on the mode current at that moment. setRejectListener and
 * setRejectCallback both write rejectVpnListener, so whichever runs last wins.
 */
package com.telsarix.mobileurldetection.vpn.detector

import android.content.Context
import com.telsarix.mobileurldetection.vpn.data.model.Action
import com.telsarix.mobileurldetection.vpn.data.model.FilteringMode
import com.telsarix.mobileurldetection.vpn.data.model.SingleCallback
import urlfilter.Packet
import urlfilter.BlockRequest

internal class VpnDetectorController(private val detector: DetectorController) : VpnDetectorListener {
    /**
     * Defaults to a no-op so callers can invoke it without a null check; urlListener and the event
     * slots start as null instead.
     */
    internal var setIsSafe: (Context, Packet) -> Unit = NoOpContextListener
    internal var rejectVpnListener: (() -> Unit)? = null
    internal var urlListener: ((Context, BlockRequest) -> Unit)? = null
    internal var stoppedEventListener: (() -> Unit)? = null
    internal var startedEventListener: (() -> Unit)? = null

    override fun setEventListener(listener: ((FilteringMode) -> Unit)?) {
        // A null listener still installs a wrapper, so the slot becomes non-null but invoking it
        // does nothing.
        startedEventListener = EventListenerDispatch(listener, this)
    }

    override fun setEventConsumer(consumer: SingleCallback<FilteringMode>?) {
        stoppedEventListener = EventConsumerDispatch(consumer, this)
    }

    override fun setRejectListener(listener: (() -> Unit)?) {
        rejectVpnListener = VoidCallbackAction(listener)
    }

    override fun setRejectCallback(callback: Action?) {
        rejectVpnListener = StopEventAction(callback)
    }

    private object NoOpContextListener : (Context, Packet) -> Unit {
        override fun invoke(context: Context, packet: Packet) {}
    }

    private class EventListenerDispatch(
        private val listener: ((FilteringMode) -> Unit)?,
        private val controller: VpnDetectorController
    ) : () -> Unit {
        override fun invoke() {
            listener?.invoke(controller.detector.currentMode)
        }
    }

    private class EventConsumerDispatch(
        private val consumer: SingleCallback<FilteringMode>?,
        private val controller: VpnDetectorController
    ) : () -> Unit {
        override fun invoke() {
            consumer?.accept(controller.detector.currentMode)
        }
    }

    private class VoidCallbackAction(private val callback: (() -> Unit)?) : () -> Unit {
        override fun invoke() {
            callback?.invoke()
        }
    }

    private class StopEventAction(private val action: Action?) : () -> Unit {
        override fun invoke() {
            action?.run()
        }
    }
}
