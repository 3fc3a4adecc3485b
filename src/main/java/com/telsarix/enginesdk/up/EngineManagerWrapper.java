/*
 * Thin Java facade over a native library that is loaded once when the class initialises. Most
 * public methods forward to a single private native method, sometimes adding a fixed int type
 * argument, and return its int status unchanged. Results beyond that status come back in a
 * caller-supplied StringBuffer or TreeMap, or as a byte array from getSignatureBytes. Only an
 * UpdaterEngine or an UpdateAsyncTask may construct an instance, while getEngineVersion is static
 * and needs no instance.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.UpdaterEngine;

import java.util.TreeMap;

public class EngineManagerWrapper {

    static {
        // If the library cannot be loaded, class initialisation fails, and no method of this type
        // can be used afterwards.
        System.loadLibrary("EngineManager");
    }
    private native int bv(String profileFileName);

    private native int j(int type, StringBuffer detail);
    private native int bj();
    private native int p(int type, String query);
    private native int bg(String[] fileList, String path);
    private native int bw(String path, StringBuffer out);
    private native int by(String engineFilePath, StringBuffer version);
    private native int bm();
    private native int bo();
    private native int q(int runStateType);
    private native int u(int type);
    private native int t(int type);

    private native int s(int type, TreeMap<String, String> treeMap);

    private native int ro(String key, StringBuffer out);
    private native int bk(Object callbackInfo);

    private native int be(String key, int value);

    private native int bf(String configPath, String path);
    private native int bt(String path);
    private native int v(int type);
    private native int bi(Object requestor, Object licenseInfo);

    private native int bh(Object updateRequest, Object licenseInfo);

    private native int bn(String fileName);
    private native byte[] dscc(String fileName);
    private native int wo(int type, String option);

    public static String getEngineVersion() {
        return o();
    }
    private static native String o();

    public EngineManagerWrapper(Object wrapperHolder) {
        // The classes are compared exactly, so subclasses of the two allowed holders are rejected
        // as well. A null holder fails with a NullPointerException from getClass before this check
        // can throw.
        if (wrapperHolder.getClass() != UpdaterEngine.class && wrapperHolder.getClass() != UpdateAsyncTask.class) {
            throw new UnsupportedOperationException("Cannot create EngineManagerWrapper instance.");
        }
    }
    public int applyOption(int type, String option) {
        return wo(type, option);
    }

    public int initEngine() {
        return bj();
    }
    public int scanFileList(String[] scanList, String strCachePath) {
        return bg(scanList, strCachePath);
    }

    public int setConfigPath(String configPath, String path) {
        return bf(configPath, path);
    }

    public byte[] getSignatureBytes(String fileFullPath) {
        return dscc(fileFullPath);
    }


    public int getEngineInfo(String engineFilePath, StringBuffer versionString) {
        return by(engineFilePath, versionString);
    }
    public int checkFile(String fileFullPath) {
        return bn(fileFullPath);
    }

    public int getDetailInfo(StringBuffer detailInfo) {
        // getLicenseInfo (2), getEngineDetail (6) and this method (7) all share the native j call.
        // Only the type argument selects what is written into the buffer.
        return j(7, detailInfo);
    }
    public int getFileInfo(String fileFullPath, StringBuffer out) {
        return bw(fileFullPath, out);
    }

    public int loadProfile(String profileFileName) {
        return bv(profileFileName);
    }

    /**
     * @deprecated do not use.
     *
     * @return getLegacyStatus
     */
    @Deprecated
    public int getLegacyStatus() {
        // The fixed type 2 is passed in the same way here, to t, and to v, q and p below.
        return u(2);
    }
    /**
     * @deprecated do not use.
     *
     * @return getLegacyCode
     */
    @Deprecated
    public int getLegacyCode() {
        return t(2);
    }

    public int getLastError() {
        return bm();
    }
    public int getEngineState() {
        return bo();
    }

    public int getEngineDetail(StringBuffer engineDetail) {
        return j(6, engineDetail);
    }

    protected int handleRequest(CallbackInfo callbackInfo) {
        return bk(callbackInfo);
    }

    public int getLicenseInfo(StringBuffer licenseInfo) {
        return j(2, licenseInfo);
    }

    public int collectStatus(TreeMap<String, String> status) {

        // Both calls fill the same map in this order, but the status of the type 5 call is
        // discarded. Only the status of the type 2 call reaches the caller.
        s(5, status);
        return s(2, status);
    }

    public int setOption(String optionType, int optionValue) {
        return be(optionType, optionValue);
    }

    public int queryEngine(String query) {
        return p(2, query);
    }

    public int readResult(String optionType, StringBuffer out) {
        return ro(optionType, out);
    }

    public int setUpdateServer(String updateServer) {
        return bt(updateServer);
    }

    public int getUpdateStatus() {
        return v(2);
    }

    /**
     * Both scan entry points hand their two objects straight to native code. This one takes a
     * Requestor and LicenseInfo, while startScanWithConfig takes an UpdateRequest and
     * LicenseInfo2.
     */
    public int startScan(Requestor requestor, LicenseInfo licenseInfo) {
        return bi(requestor, licenseInfo);
    }

    public int startScanWithConfig(UpdateRequest updateRequest, LicenseInfo2 licenseInfo) { return bh(updateRequest, licenseInfo); }


    public int getRunState() {
        return q(2);
    }

}
