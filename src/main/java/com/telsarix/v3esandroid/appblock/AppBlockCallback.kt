package com.telsarix.v3esandroid.appblock

import android.content.Context

/**
 * 결과 콜백 리스너
 *
 */
interface AppBlockCallback {
    /**
     * 결과
     * @param ctx Context
     * @param result 결과 코드
     */
    fun onResult(ctx: Context, result: Int)
}
