/*
 * Provides a second set of server addresses and remote-config key strings through EndpointConfig's
 * overridable properties, each getter returning a fixed value. Its keys use a prefix different
 * from EsEndpointConfig's, and addresses are split into test, staging and real tiers for both API
 * server and block hosts.
 */
package app.endpoint

//////////////////////////////////////////////////////////////////////////////////////////
//region OsEndpointConfig
/**
 * 서버 엔드포인트 및 원격 설정 키 구성 클래스
 */
class OsEndpointConfig : EndpointConfig() {
    /**
     * Delegates to REAL_APISERVER_URL, so the default tracks the real tier unless this override is
     * changed.
     */
    override val DEFAULT_APISERVER_URL: String
        get() = REAL_APISERVER_URL

    override val RCONFIG_KEY_APISERVER_URL: String
        get() = "v3os_android_apiserver_url"

    override val TEST_APISERVER_URL: String
        get() = "https://dev-agent.product-b.example"

    override val STG_APISERVER_URL: String
        get() = "https://stg-agent.product-b.example"

    override val REAL_APISERVER_URL: String
        get() = "https://agent.product-b.example"

    override val TEST_BLOCK_URL: String
        get() = "https://dev.product-b.example"

    override val STG_BLOCK_URL: String
        get() = "https://stg.product-b.example"

    override val REAL_BLOCK_URL: String
        get() = "https://product-b.example"

    override val RCONFIG_KEY_PATCH_NOTICE_STATE: String
        get() = "v3os_android_patch_notice_state"

    override val RCONFIG_KEY_PATCH_NOTICE_URL: String
        get() = "v3os_android_patch_notice_url"

    override val RCONFIG_KEY_PATCH_NOTICE_VERSION: String
        get() = "v3os_android_patch_notice_version"

    override val RCONFIG_KEY_VPN_DNS_ADDRESS: String
        get() = "v3os_android_vpn_dns_address"
}
//endregion
