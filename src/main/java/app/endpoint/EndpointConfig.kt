package app.endpoint

/**
 * The server addresses and remote-config keys of one product (EsEndpointConfig, OsEndpointConfig).
 */
abstract class EndpointConfig {
    abstract val DEFAULT_APISERVER_URL: String
    abstract val RCONFIG_KEY_APISERVER_URL: String
    abstract val TEST_APISERVER_URL: String
    abstract val STG_APISERVER_URL: String
    abstract val REAL_APISERVER_URL: String
    abstract val TEST_BLOCK_URL: String
    abstract val STG_BLOCK_URL: String
    abstract val REAL_BLOCK_URL: String
    abstract val RCONFIG_KEY_PATCH_NOTICE_STATE: String
    abstract val RCONFIG_KEY_PATCH_NOTICE_URL: String
    abstract val RCONFIG_KEY_PATCH_NOTICE_VERSION: String
    abstract val RCONFIG_KEY_VPN_DNS_ADDRESS: String
}
