package com.telsarix.mobileurldetection.vpn.detector.gateway

import app.detection.DetectionSession

interface InterceptorFactory {
    fun createInterceptor(session: DetectionSession): Interceptor
}
