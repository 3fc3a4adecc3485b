package com.telsarix.v3esandroid.apiserver.listener

import com.telsarix.v3esandroid.apiserver.applock.AppLockResData

/**
 *
 * 잠금앱 api 서버 호출 리스너 인터페이스
 */
interface AppLockApiListener {

    /**
     * 1. api 서버응답 콜백 메소드.
     * @param reqType
     * @param response 응답 데이터 AppLockResData
     */
    fun onRequestCompleted(reqType: Int, response: AppLockResData?)
}
