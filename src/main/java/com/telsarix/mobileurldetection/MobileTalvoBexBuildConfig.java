/*
 * Holds fixed release build constants for this module: debug off, application id, build type.
 */
package com.telsarix.mobileurldetection;

public final class MobileTalvoBexBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.telsarix.mobileurldetection";
    public static final String BUILD_TYPE = "release";
}
