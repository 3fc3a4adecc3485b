/*
 * Runs one registration or authentication request off the main thread, chosen by reqType, and
 * reports the result to the listener. onPreExecute may show a waiting dialog. doInBackground
 * builds a request from strdata plus live device details and calls the API helper synchronously.
 * onPostExecute closes the dialog and calls the listener. Registration types 0 and 13 continue
 * into requestAuth only when the reply code is 1000. requestAuth may then fetch and store an
 * access token.
 */
package com.telsarix.v3esandroid.auth.asynctask

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import com.telsarix.v3esandroid.apiserver.AuthApiHelper
import com.telsarix.v3esandroid.apiserver.TwilioApiHelper
import com.telsarix.v3esandroid.apiserver.auth.AuthReqData
import com.telsarix.v3esandroid.apiserver.auth.AuthResData
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData
import com.telsarix.v3esandroid.apiserver.auth.RegReqData
import com.telsarix.v3esandroid.apiserver.common.CommonResData
import com.telsarix.v3esandroid.apiserver.twilio.TokenReqData
import com.telsarix.v3esandroid.auth.DeviceInfo
import com.telsarix.v3esandroid.common.dialog.RegWaitingDialog
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper
import com.telsarix.v3esandroid.settingmgr.SettingManager
import listener.AuthRequestListener
import license.LicenseManager

/**
 * 사용자 인증 API 핸들러2
 */
class AuthAsyncTask2(val context: Context, val reqType: Int, val showProgress: Boolean, val listener: AuthRequestListener?) : AsyncTask<String?, Int?, AuthResData?>() {
    /**
     * Created only when showProgress is true; onPostExecute closes it with ?., so nothing happens
     * when no dialog was made.
     */
    private var progressDialog: RegWaitingDialog? = null

    /**
     * 사용자 인증 시도
     */
    private fun requestAuth(data1: CommonResData, helper: AuthApiHelper): AuthResData? {
        // 사용자 인증 요청
        val data2 = AuthReqData()
        // The ids and install key come from the registration reply, and the remaining fields are
        // read fresh from the device before request type 1 is sent.
        data2.custSeq = data1.custSeq
        data2.clientSeq = data1.clientSeq
        data2.deviceSeq = data1.deviceSeq

        data2.deviceName = DeviceInfo.getDeviceName()
        data2.modelName = DeviceInfo.getModel()
        data2.installKey = data1.installKey
        data2.pushToken = FcmTokenHelper.getStoredToken(context)
        data2.osVersion = Build.VERSION.RELEASE
        data2.cpu = DeviceInfo.getCpuAbi()
        data2.memory = DeviceInfo.getTotalMemoryGb(context)
        data2.storage = DeviceInfo.getStorageSize(Environment.getExternalStorageDirectory())
        data2.productVersion = DeviceInfo.getProductVersion(context)
        data2.engineVersion = DeviceInfo.getEngineVersion(context)
        data2.v3LastExecDate = DeviceInfo.getAppStartTime(context)
        data2.v3LastUpdateDate = DeviceInfo.getLastUpdateTime(context)
        data2.v3LastScanDate = DeviceInfo.getLastScanTime(context)
        data2.privacy = DeviceInfo.getPrivacy(context)
        data2.policyState = DeviceInfo.getPolicyState(context)

        // Every later return hands back this auth reply, so the token step below only adds a side
        // effect and never changes the result.
        val data3 = helper.requestSyncAuth(1, data2)
        if (data3 != null) {
            // 1000이 아닐 경우
            val code = data3.code
            // An empty, null or non-digit code stops here just like any numeric code other than
            // 1000; for example "1001" or "ok" return data3 at once without a token request.
            if (!TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code)) {
                if (code.toInt() != 1000) {
                    return data3
                }
            }
            else {
                return data3
            }

            // The token request is made only when the license enables it; otherwise the auth reply
            // alone is returned.
            if (!LicenseManager.isTwilioEnabled()) {
                return data3
            }

            // Accesstoken 요청
            val data4 = TokenReqData()
            data4.custSeq = data1.custSeq
            data4.deviceSeq = data1.deviceSeq
            data4.pushToken = FcmTokenHelper.getStoredToken(context)

            val data5 = TwilioApiHelper(context)
            // Sent with request type 7; a null token reply leaves the auth result as it is.
            val data6 = data5.requestSyncToken(7, data4) ?: return data3

            // 1000이 아닐 경우
            val code1 = data6.code
            // The token reply gets the same code check, and every failure still returns data3, so
            // the listener cannot tell whether a token was stored.
            if (!TextUtils.isEmpty(code1) && TextUtils.isDigitsOnly(code1)) {
                if (code1.toInt() != 1000) {
                    return data3
                }
            }
            else {
                return data3
            }

            // A token is stored only when the reply code is 1000 and the reply carries data; a
            // 1000 reply without data stores nothing.
            if (data6.data != null) {
                DeviceInfo.setTwilio(context, data6.data.accessToken)
            }
        }
        return data3
    }

    override fun onPreExecute() {
        if (showProgress) {
            progressDialog = RegWaitingDialog(context)
            progressDialog!!.init()
            progressDialog!!.show()
        }
    }

    /**
     * The strdata order depends on reqType: for 0 it is email, install key and enterprise id; for
     * 13 it is email and install key; for 1 and 4 it is custSeq, deviceSeq, installKey and
     * clientSeq.
     */
    override fun doInBackground(vararg strdata: String?): AuthResData? {
        val helper = AuthApiHelper(context)

        if (reqType == 0) {
            // 디바이스 등록 요청
            val data1 = RegReqData()
            data1.email = strdata[0]
            data1.installKey = strdata[1]

            data1.pushToken = FcmTokenHelper.getStoredToken(context)
            data1.deviceName = DeviceInfo.getDeviceName()
            data1.modelName = DeviceInfo.getModel()
            data1.mdmEnterpriseId = strdata[2]

            val setmgr = SettingManager(context)

            // 저장된 디바이스 시퀀스를 등록 요청에 포함
            val deviceSqeStr = setmgr.getString("preference_device_seq", "0")

            // The default "0" sends device sequence 0 when none has been saved.
            data1.deviceSeq = deviceSqeStr?.toLong()

            // A null reply ends the task with a null result, and no auth attempt is made.
            val data2 = helper.requestSyncReg(reqType, data1) ?: return null

            // 1000이 아닐 경우
            val code = data2.code?.toIntOrNull()
            // toIntOrNull turns a missing or non-numeric code into null, which also fails this
            // check. The reply's code and message are copied into an AuthResData, so the listener
            // always gets that one type.
            if (code != 1000) {
                val data3 = AuthResData()
                data3.code = data2.code
                data3.message = data2.message

                return data3
            }

            // 클라이언트 시퀀스 저장 후 자동 인증 요청
            setmgr.setString("preference_client_seq", data2.clientSeq?.toString())

            return requestAuth(data2, helper)
        } else if (reqType == 1) {
            // 자동 인증 요청
            val data1 = AuthReqData()

            // deviceSeq falls back to 0 when strdata[1] is null, but custSeq and clientSeq have no
            // fallback and must be present.
            data1.custSeq = strdata[0]?.toLong() as Long
            data1.deviceSeq = strdata[1]?.toLong()?:0L

            data1.deviceName = DeviceInfo.getDeviceName()
            data1.clientSeq = strdata[3]?.toLong() as Long
            data1.modelName = DeviceInfo.getModel()
            data1.installKey = strdata[2]

            data1.pushToken = FcmTokenHelper.getStoredToken(context)
            data1.osVersion = Build.VERSION.RELEASE
            data1.cpu = DeviceInfo.getCpuAbi()
            data1.memory = DeviceInfo.getTotalMemoryGb(context)
            data1.storage = DeviceInfo.getStorageSize(Environment.getExternalStorageDirectory())
            data1.productVersion = DeviceInfo.getProductVersion(context)
            data1.engineVersion = DeviceInfo.getEngineVersion(context)
            data1.v3LastExecDate = DeviceInfo.getAppStartTime(context)
            data1.v3LastUpdateDate = DeviceInfo.getLastUpdateTime(context)
            data1.v3LastScanDate = DeviceInfo.getLastScanTime(context)
            data1.privacy = DeviceInfo.getPrivacy(context)
            data1.policyState = DeviceInfo.getPolicyState(context)

            return helper.requestSyncAuth(reqType, data1)
        } else if (reqType == 4) {
            // 사용자 정보 수정 요청
            val data1 = InfoReqData()

            // Unlike type 1, a null custSeq here becomes 0.
            data1.custSeq = strdata[0]?.toLong()?:0L
            data1.deviceSeq = strdata[1]?.toLong()?:0L

            data1.deviceName = DeviceInfo.getDeviceName()
            data1.clientSeq = strdata[3]?.toLong() as Long
            data1.modelName = DeviceInfo.getModel()
            data1.installKey = strdata[2]

            data1.pushToken = FcmTokenHelper.getStoredToken(context)
            data1.osVersion = Build.VERSION.RELEASE
            data1.cpu = DeviceInfo.getCpuAbi()
            data1.memory = DeviceInfo.getTotalMemoryGb(context)
            data1.storage = DeviceInfo.getStorageSize(Environment.getExternalStorageDirectory())
            data1.productVersion = DeviceInfo.getProductVersion(context)
            data1.engineVersion = DeviceInfo.getEngineVersion(context)
            data1.v3LastExecDate = DeviceInfo.getAppStartTime(context)
            data1.v3LastUpdateDate = DeviceInfo.getLastUpdateTime(context)
            data1.v3LastScanDate = DeviceInfo.getLastScanTime(context)
            data1.privacy = DeviceInfo.getPrivacy(context)
            data1.policyState = DeviceInfo.getPolicyState(context)

            // Sent through the same synchronous auth call as type 1, with reqType 4.
            return helper.requestSyncAuth(reqType, data1)
        } else if (reqType == 13) {
            // 디바이스 등록 요청
            val data1 = RegReqData()

            // Unlike type 0, no push token, model name or enterprise id is set, and the client
            // sequence from the reply is not saved before requestAuth.
            data1.email = strdata[0]
            data1.installKey = strdata[1]
            data1.deviceName = DeviceInfo.getDeviceName()

            val setmgr = SettingManager(context)

            // 저장된 디바이스 시퀀스를 등록 요청에 포함
            val deviceSqeStr = setmgr.getString("preference_device_seq", "0")

            data1.deviceSeq = deviceSqeStr?.toLong()

            val data2 = helper.requestSyncReg(reqType, data1) ?: return null

            // 1000이 아닐 경우
            val code = data2.code?.toIntOrNull()
            if (code != 1000) {
                val data3 = AuthResData()
                data3.code = data2.code
                data3.message = data2.message

                return data3
            }

            return requestAuth(data2, helper)
        }
        // Any other reqType returns null without a network call.
        return null
    }

    override fun onPostExecute(data1: AuthResData?) {
        // Runs on the main thread after doInBackground, and the dialog is closed before the
        // listener is told.
        progressDialog?.dismiss()
        // The second argument is always null here, and the result is null for each null case
        // above.
        listener?.onAuthRequestCompleted(reqType, null, data1)
    }
}
