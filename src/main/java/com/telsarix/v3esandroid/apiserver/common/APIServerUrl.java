/*
 * Enumerates the API server endpoints, each constant holding a relative path, a Korean label and
 * an access-token flag, and every constant here passes false for that flag. Callers set a device
 * language on a constant and then read its path. Only the two terms endpoints append that language
 * to the path.
 */
package com.telsarix.v3esandroid.apiserver.common;

public enum APIServerUrl {
    REG("/v3/es/andr/install", "등록", false),
    AUTH("/v3/es/andr/authentication", "인증", false),
    INFO("/v3/es/andr/inform", "정보수집", false),
    FEEDBACK("/v2/es/andr/controls/feedback", "원격실행로그", false),  //  feedback info 서버 전송
    URLSCAN("/v3/es/verify/url", "URL검사", false),
    // access token 요청
    REQUEST_TOKEN("/v2/es/andr/twilio/access-token", "accessToken요청", false),
    SEND_REGIST_RESULT("/v2/es/andr/twilio/regist", "twilio등록결과", false),
    //사용약관버전조회
    EULA_VERSION("/v2/es/andr/terms/versions", "사용약관버전조회", false),
    //사용약관정보조회
    EULA_GET_DATA("/v2/es/andr/terms", "사용약관정보조회", false),

    /*##################### app lock - S ######################*/
    APP_LOCK_INSERT_LIST("/v1/es/andr/apps", "앱정보수집", false),
    APP_LOCK_ICON("/v1/es/andr/app/icons", "앱아이콘수집", false),
    APP_LOCK_INQ_LIST("/v1/es/andr/apps/app-control", "앱정보조회", false),
    APP_LOCK_BLOCK_LOG("/v1/es/andr/verify/app/logs", "앱제어차단로그수집", false),

    //제품 설치 인증 정보 검증
    VERIFY("/v3/es/andr/install/verify", "제품 설치 인증 정보 검증", false),
    ;
    private String apiServUrl;
    private String description;
    private boolean accesstokenState;
    /**
     * Mutable and stored on the enum constant itself, so a value set through setDeviceLanguage
     * stays for every later caller of that same constant until it is set again.
     */
    private String deviceLanguage;

    /**
     * These must stay constant string expressions so they can serve as case labels in
     * getApiservurl. They repeat the paths given to EULA_VERSION and EULA_GET_DATA, so a path
     * changed in one place but not the other no longer gets the language suffix.
     */
    private final String EULA_VERSION_URL = "/v2/es/andr/terms/versions";
    private final String EULA_GET_DATA_URL = "/v2/es/andr/terms";

    APIServerUrl(String url, String description, boolean accesstokenState){
        apiServUrl = url;
        this.description = description;
        this.accesstokenState = accesstokenState;
    }

    public boolean getAccessTokenState(){
        return accesstokenState;
    }

    // 약관 url 에는 단말 언어값을 붙임
    public String getApiservurl() {
        // For EULA_VERSION with language jp this returns /v2/es/andr/terms/versions/jp. If no
        // language was set, string concatenation appends the text null instead.
        switch (apiServUrl){
            case EULA_VERSION_URL:
                return apiServUrl + "/" + deviceLanguage;

            case EULA_GET_DATA_URL:
                return apiServUrl + "/" + deviceLanguage;

            default:
                return apiServUrl;
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDeviceLanguage(String str){
        deviceLanguage = str;
    }
}
