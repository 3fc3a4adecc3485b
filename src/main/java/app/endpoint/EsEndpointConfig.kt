/*
 * Supplies one set of server addresses and remote-config key strings by overriding properties of
 * EndpointConfig, each as a getter that returns a constant on every read. API server and block
 * addresses come in test, staging and real tiers, and the default API server address follows the
 * real one.
 */
package app.endpoint

//////////////////////////////////////////////////////////////////////////////////////////
//region EsEndpointConfig
/**
 * 서버 엔드포인트 및 원격 설정 키 구성 클래스
 */
class EsEndpointConfig : EndpointConfig() {
    /**
     * Reads REAL_APISERVER_URL on each access, so changing that value also changes this default.
     */
    override val DEFAULT_APISERVER_URL: String
        get() = REAL_APISERVER_URL

    override val RCONFIG_KEY_APISERVER_URL: String
        get() = "v3es_android_apiserver_url"

    override val TEST_APISERVER_URL: String
        get() = "https://test-agent.product-a.example"

    override val STG_APISERVER_URL: String
        get() = "https://stg-agent.product-a.example"

    override val REAL_APISERVER_URL: String
        get() = "https://agent.product-a.example"

    override val TEST_BLOCK_URL: String
        get() = "https://test.product-a.example"

    override val STG_BLOCK_URL: String
        get() = "https://stg.product-a.example"

    override val REAL_BLOCK_URL: String
        get() = "https://product-a.example"

    override val RCONFIG_KEY_PATCH_NOTICE_STATE: String
        get() = "v3es_android_patch_notice_state"

    override val RCONFIG_KEY_PATCH_NOTICE_URL: String
        get() = "v3es_android_patch_notice_url"

    override val RCONFIG_KEY_PATCH_NOTICE_VERSION: String
        get() = "v3es_android_patch_notice_version"

    override val RCONFIG_KEY_VPN_DNS_ADDRESS: String
        get() = "v3es_android_vpn_dns_address"
}
//endregion
