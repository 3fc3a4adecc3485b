/*
 * Holds fixed release build constants: debug off, the application id, the build type, and two
 * service base URLs.
 */
package com.telsarix.msgclient;

public final class MsgClientBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.telsarix.msgclient";
    public static final String BUILD_TYPE = "release";
    public static final String SCUBE_URL = "https://service-jp.example";
    public static final String SAFE_MESSAGE_URL = "https://service.example";
}
