package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.telsarix.v3esandroid.apiserver.auth.AuthAsyncTask;
import com.telsarix.v3esandroid.apiserver.auth.AuthReqData;
import com.telsarix.v3esandroid.apiserver.auth.AuthResData;
import com.telsarix.v3esandroid.apiserver.auth.InfoReqData;
import com.telsarix.v3esandroid.apiserver.auth.RegReqData;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.apiserver.listener.AuthApiListener;
import com.telsarix.v3esandroid.auth.DeviceInfo;
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

/**
 * Helper for registration, authentication and information requests. The asynchronous calls take
 * the device's sequences and install key from the preferences that registration and
 * authentication stored; a device without them is not registered, and its request is not sent.
 */
public class AuthApiHelper extends BaseApiHelper {
    private Context context = null;
    private AuthAsyncTask authAsyncTask = null;

    public AuthApiHelper(Context context) {
        super(context);
        this.context = context;
    }

    public AuthResData requestSyncAuth(int req_type, AuthReqData req_data) {
        return (AuthResData) requestSyncApiServer(req_type, req_data, AuthResData.class);
    }

    public CommonResData requestSyncReg(int req_type, RegReqData req_data) {
        return (CommonResData) requestSyncApiServer(req_type, req_data, CommonResData.class);
    }

    /**
     * Authenticates with the stored sequences; the listener gets request type 1 with the reply,
     * or with null when the device is not registered.
     */
    public void requestAsyncAuth(AuthApiListener listener) {
        AuthReqData reqData = new AuthReqData();
        if (!fillAuthReqData(context, reqData)) {
            if (listener != null) listener.onRequestCompleted(REQ_AUTH, null);
            return;
        }
        start(REQ_AUTH, reqData, listener);
    }

    /**
     * Sends the device information with the given scan summary (or none), without a listener.
     */
    public void simpleRequestAsyncInfo(InfoReqData reqData) {
        if (reqData == null) reqData = new InfoReqData();
        if (!fillAuthReqData(context, reqData)) return;
        start(REQ_INFO, reqData, null);
    }

    private void start(int reqType, Object reqData, AuthApiListener listener) {
        HttpReqData httpReqData = getHttpReqData(reqType, reqData);
        if (httpReqData == null) return;
        authAsyncTask = new AuthAsyncTask(context, httpReqData, listener);
        authAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the identity and device fields that AUTH and INFO share; false when the device has no
     * stored customer sequence, client sequence or install key (not registered).
     */
    public static boolean fillAuthReqData(Context context, AuthReqData reqData) {
        SettingManager settingManager = new SettingManager(context);
        String custSeq = settingManager.getString("preference_cust_seq", null);
        String clientSeq = settingManager.getString("preference_client_seq", null);
        String installKey = settingManager.getString("preference_install_key", null);
        if (TextUtils.isEmpty(custSeq) || TextUtils.isEmpty(clientSeq) || TextUtils.isEmpty(installKey)) {
            return false;
        }
        reqData.setCustSeq(Long.parseLong(custSeq));
        reqData.setDeviceSeq(Long.parseLong(settingManager.getString("preference_device_seq", "0")));
        reqData.setClientSeq(Long.parseLong(clientSeq));
        reqData.setInstallKey(installKey);
        reqData.setDeviceName(DeviceInfo.getDeviceName());
        reqData.setModelName(DeviceInfo.getModel());
        reqData.setPushToken(FcmTokenHelper.getStoredToken(context));
        reqData.setOsVersion(Build.VERSION.RELEASE);
        reqData.setCpu(DeviceInfo.getCpuAbi());
        reqData.setMemory(DeviceInfo.getTotalMemoryGb(context));
        reqData.setStorage(DeviceInfo.getStorageSize(Environment.getExternalStorageDirectory()));
        reqData.setProductVersion(DeviceInfo.getProductVersion(context));
        reqData.setEngineVersion(DeviceInfo.getEngineVersion(context));
        reqData.setV3LastExecDate(DeviceInfo.getAppStartTime(context));
        reqData.setV3LastUpdateDate(DeviceInfo.getLastUpdateTime(context));
        reqData.setV3LastScanDate(DeviceInfo.getLastScanTime(context));
        reqData.setPrivacy(DeviceInfo.getPrivacy(context));
        reqData.setPolicyState(DeviceInfo.getPolicyState(context));
        return true;
    }
}
