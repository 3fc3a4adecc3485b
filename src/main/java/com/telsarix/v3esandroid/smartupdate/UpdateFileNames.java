/*
 * String and integer constants naming the asset, patch and update directories, the engine package
 * and configuration files, and the keys read from build and version information.
 */
package com.telsarix.v3esandroid.smartupdate;

public class UpdateFileNames {
    /**
     * The -1 default marks a version that has not been read yet, separate from VERSION_ZERO.
     */
    public static final int DEFAULT_VERSION = -1;
    public static final String DIR_ASSET = "asset";
    public static final String DIR_PATCH = "patch";
    public static final String DIR_UPDATE = "update";
    public static final String FILE_AMS_DSR = "ams.dsr";
    public static final String FILE_BUILD_INFO = "bldinfo.ini";
    public static final String FILE_DSC_SERVER = "dsc.svr";
    public static final String FILE_ENGINE_PACKAGE = "v3mobilep.v3d";
    public static final String KEY_BUILD = "Build";
    public static final String KEY_BUILD_NUMBER = "BuildNumber";
    public static final String KEY_PRODUCT_VERSION = "productversion";
    public static final String KEY_STATE = "State";
    public static final String KEY_VERSION_CODE = "versioncode";
    public static final int VERSION_ZERO = 0;
}
