package server

import app.endpoint.EsEndpointConfig

/**
 * The API servers the QA server types select (QaConfigPrefs): 200 test, 300 staging, 400 real.
 */
class ServerConfig {
    companion object {
        private val endpoint = EsEndpointConfig()

        fun getServerUrl200(): String = endpoint.TEST_APISERVER_URL

        fun getServerUrl300(): String = endpoint.STG_APISERVER_URL

        fun getServerUrl400(): String = endpoint.REAL_APISERVER_URL
    }
}
