package com.telsarix.v3esandroid.apiserver;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;
import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpConnMgr;
import com.telsarix.v3esandroid.apiserver.httpmgr.HttpReqData;
import com.telsarix.v3esandroid.main.DebugLog;

/**
 * Base of the API helpers: turns a request type and its data object into an HttpReqData (the
 * endpoint, the fixed headers, POST, and the request JSON encoded with NBABase64), and runs a
 * blocking request whose reply is decoded the same way and parsed into the given class.
 */
public class BaseApiHelper {
    public static final int REQ_REG = 0;
    public static final int REQ_AUTH = 1;
    public static final int REQ_EULA_VERSION = 2;
    public static final int REQ_EULA_DATA = 3;
    public static final int REQ_INFO = 4;
    public static final int REQ_FEEDBACK = 5;
    public static final int REQ_URLSCAN = 6;
    public static final int REQ_TOKEN = 7;
    public static final int REQ_REGIST_RESULT = 8;
    public static final int REQ_APP_LOCK_LIST = 9;
    public static final int REQ_APP_LOCK_ICON = 10;
    public static final int REQ_APP_LOCK_INQ_LIST = 11;
    public static final int REQ_APP_LOCK_BLOCK_LOG = 12;
    public static final int REQ_VERIFY = 13;

    private Context context;

    public BaseApiHelper(Context context) {
        this.context = context;
    }

    /**
     * The request types are the callers' own numbers, not APIServerUrl ordinals; null for a type
     * with no endpoint.
     */
    public static APIServerUrl getApiServerUrl(int reqType) {
        switch (reqType) {
            case REQ_REG: return APIServerUrl.REG;
            case REQ_AUTH: return APIServerUrl.AUTH;
            case REQ_EULA_VERSION: return APIServerUrl.EULA_VERSION;
            case REQ_EULA_DATA: return APIServerUrl.EULA_GET_DATA;
            case REQ_INFO: return APIServerUrl.INFO;
            case REQ_FEEDBACK: return APIServerUrl.FEEDBACK;
            case REQ_URLSCAN: return APIServerUrl.URLSCAN;
            case REQ_TOKEN: return APIServerUrl.REQUEST_TOKEN;
            case REQ_REGIST_RESULT: return APIServerUrl.SEND_REGIST_RESULT;
            case REQ_APP_LOCK_LIST: return APIServerUrl.APP_LOCK_INSERT_LIST;
            case REQ_APP_LOCK_ICON: return APIServerUrl.APP_LOCK_ICON;
            case REQ_APP_LOCK_INQ_LIST: return APIServerUrl.APP_LOCK_INQ_LIST;
            case REQ_APP_LOCK_BLOCK_LOG: return APIServerUrl.APP_LOCK_BLOCK_LOG;
            case REQ_VERIFY: return APIServerUrl.VERIFY;
            default: return null;
        }
    }

    /**
     * Null when the type has no endpoint or the data is null.
     */
    public HttpReqData getHttpReqData(int reqType, Object reqData) {
        APIServerUrl url = getApiServerUrl(reqType);
        if (url == null || reqData == null) return null;
        HttpReqData httpReqData = new HttpReqData();
        httpReqData.reqtype = reqType;
        httpReqData.apiserverurl = url;
        httpReqData.contenttype = HttpConnMgr.CT_VALUE;
        httpReqData.cachecontrol = HttpConnMgr.CC_VALUE;
        httpReqData.accept = HttpConnMgr.ACCEPT_VALUE;
        httpReqData.useragent = HttpConnMgr.USER_AGENT_VALUE;
        httpReqData.reqmethod = HttpConnMgr.REQ_METHOD_POST;
        String json = new GsonBuilder().create().toJson(reqData);
        DebugLog.logMessage("req json = " + json);
        httpReqData.reqjsondata = NBABase64.encode(json);
        return httpReqData;
    }

    /**
     * Blocking: must not run on the main thread. Null when the request cannot be built, the
     * server gives no 200 reply, or the reply does not decode and parse.
     */
    public Object requestSyncApiServer(int reqType, Object reqData, Class<?> resClass) {
        HttpReqData httpReqData = getHttpReqData(reqType, reqData);
        if (httpReqData == null) return null;
        String result = HttpConnMgr.requestApiServer(context, httpReqData);
        if (TextUtils.isEmpty(result)) return null;
        try {
            String json = NBABase64.decode(result);
            DebugLog.logMessage("res json = " + json);
            if (json.contains("\"data\":\"\"")) {
                json = json.replace("\"data\":\"\"", "\"data\":{}");
            }
            return new GsonBuilder().setLenient().create().fromJson(json, resClass);
        } catch (Exception e) {
            return null;
        }
    }
}
