/*
 * Builds a full API URL in two steps. It takes a server base address either from the QA
 * server-type setting or from remote config, and appends the endpoint path. Before reading the
 * path it sets the device language on the endpoint, so the terms paths carry a language segment.
 */
package com.telsarix.v3esandroid.apiserver.common;

import android.content.Context;

import com.telsarix.v3esandroid.google.remoteconfig.RemoteConfigHelper;
import com.telsarix.v3esandroid.main.QaConfigPrefs;

public class AuthUrlInfo {

    /**
     * Server language values; getServerLangValue relies on this index order.
     */
    private final static String[] LANG_VALUE = {
            "kr","jp", "us"
    };

    /**
     * Server type 100 selects the remote config address, and any other type is mapped by
     * QaConfigPrefs. If either lookup throws, apiServer is null and the result starts with the
     * text null.
     */
    public static String getAPIUrl(Context context, APIServerUrl apiServUrl){
        String apiServer = null;
        try {
            // 100 이면 remote config 의 서버 주소 사용
            int apiServerType = QaConfigPrefs.getServerType(context);
            if (apiServerType != 100) {
                apiServer = QaConfigPrefs.getServerUrl(apiServerType);
            } else {
                apiServer = RemoteConfigHelper.loadApiServerUrl(context);
            }
        }catch (Exception e){
            apiServer = null;
        }

        apiServUrl.setDeviceLanguage(getServerLangValue(context));

        return apiServer + apiServUrl.getApiservurl();
    }

    private static String getServerLangValue(Context context){
        String language = context.getResources().getConfiguration().locale.getLanguage();
        String value = LANG_VALUE[0];
        // Maps ko to kr, ja to jp and en to us. Every other language, such as fr, falls to the
        // default and gets jp, so the initial kr value is always replaced.
        switch (language){
            case "ko":
                value = LANG_VALUE[0];
                break;
            case "ja":
                value = LANG_VALUE[1];
                break;
            case  "en":
                value = LANG_VALUE[2];
                break;
            default:
                value = LANG_VALUE[1];
                break;
        }
        return value;
    }

}
