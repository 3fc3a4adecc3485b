package com.telsarix.enginesdk.antivirus;

import android.content.Context;
import android.os.Handler;

import com.telsarix.enginesdk.AvEngine;
import com.telsarix.enginesdk.FileUtils;

import java.util.TreeMap;

/**
 * This class is a wrapper of EngineManager.
 * JNI function is declared to communicate between the Java layer and C layer.
 */
public class EngineManagerWrapper {
    /**
     * Load EngineManager library
     */
    static {
        // The native library loads when the class initializes, before any of the native methods
        // below can run.
        System.loadLibrary("EngineManager");
    }

    /**
     * Constructor of EngineManagerWrapper
     * @param object AvEngine or ListScanTask
     * @throws UnsupportedOperationException Thrown if object is not AvEngine and ListScanTask
     */
    public EngineManagerWrapper(Object object) {
        // The check is by exact class, so subclasses of AvEngine or ListScanTask are rejected; a
        // null object throws NullPointerException.
        if ((object.getClass() != AvEngine.class) && (object.getClass() != ListScanTask.class)) {
            throw new UnsupportedOperationException("Cannot create EngineManagerWrapper instance.");
        }
    }

    /**
     * Release resources
     */
    private void release() {
        NetworkTypeChanger.getInstance().release();
    }

    /**
     * Releases resources after a request whose cloud scan type is not 0.
     * @param object Instance of CloudScanRequest
     */
    private void releaseIfFailed(CloudScanRequest object) {
        // Cloud scan type 0 never initializes, so it is not released either, matching
        // initIfSucceeded.
        if (object.getCloudScanType() != 0) {
            release();
        }
    }

    /**
     * Returns the sdk version.
     * @return SDK version string
     */
    public static String getVersion() {
        return o();
    }

    /**
     * Initializes resources before a request whose cloud scan type is not 0.
     * @param object Instance of CloudScanRequest
     */
    private void initIfSucceeded(CloudScanRequest object) {
        if (object.getCloudScanType() != 0) {
            init(object.getContext());
        }
    }

    /**
     * Initialize resources
     * @param context Application context
     */
    private void init(Context context) {
        setMode(FileUtils.getNetworkType(context));
        // Sets the upload mode for the current network before attaching, so the engine starts with
        // the right mode.
        NetworkTypeChanger.getInstance().attach(this);
    }

    /**
     * Releases the loaded engine.
     * @return release result
     */
    public int releaseEngine() {
        return q(0);
    }

    /**
     * Returns the scan result by file id.
     * @param ids Target file ids
     * @return file detection result
     */
    public int scanByIds(int[] ids) {
        return af(ids);
    }

    /**
     * Cancels the running scan.
     * @return cancel result
     */
    public int cancelScan() {
        return y();
    }

    /**
     * Returns information describing current state of engine.
     * @param buffer Place to save engine information
     * @return information describing current state of engine
     */
    public int getInfo(StringBuffer buffer) {
        return j(0, buffer);
    }

    /**
     * Returns engine status in the legacy format.
     * @return engine status
     */
    @Deprecated
    public int getLegacyStatus() {
        return u(0);
    }

    /**
     * Returns engine info in the legacy format.
     * @return engine info
     */
    @Deprecated
    public int getLegacyInfo() {
        return t(0);
    }

    /**
     * Returns the number of files waiting to be sent.
     * @return pending file count, or a negative error code
     */
    public int getPendingUploadCount() {
        return ab();
    }

    /**
     * Copies the running list scan's counters into the result.
     * @param result Place to save the total, completed and detected counts
     * @return result code
     */
    public int getScanProgress(ListScanResult result) {
        return z(result);
    }

    /**
     * Returns the file details.
     * @param buffer Place to save the details
     * @return File details
     */
    public int getDetails(StringBuffer buffer) {
        return j(3, buffer);
    }

    /**
     * Inserts the versions of the engine and its files into the treemap.
     * @param map Map to save version information
     * @return result code
     * @see TreeMap
     */
    public int fillVersionMap(TreeMap<String, String> map) {
        // Calls mode 5 first and returns only the result of mode 0; the mode 5 result is
        // discarded.
        s(5, map);
        return s(0, map);
    }

    /**
     * Loads the engine library.
     * @param libPath engine library path
     * @return load result
     */
    public int loadEngine(String libPath) {
        return p(0, libPath);
    }

    /**
     * Processes command to engine.
     * @param param Details of parameter determined upon the operation type
     * @param command Command to be processed by engine
     * @return command processing result
     */
    public int process(Object param, Object command) {
        return sa(param, command);
    }

    /**
     * Scans whether the file is infected.
     * @param object Instance of ScanTarget
     * @param detection Instance of ScanDetection
     * @return file detection result
     */
    public int runScan(ScanTarget object, ScanDetection detection) {
        // Network setup happens only around cloud scans and is released after the native scan
        // returns.
        initIfSucceeded(object);
        int value = w(object, detection);
        releaseIfFailed(object);
        return value;
    }

    /**
     * Runs a check on a list scan element.
     * @param object Instance of ListScanElement
     * @param result Instance of ListScanResult
     * @return check result
     */
    public int runCheck(ListScanElement object, ListScanResult result) {
        initIfSucceeded(object);
        int value = x(object, result);
        releaseIfFailed(object);
        return value;
    }

    /**
     * Thread process function of engine.
     * @param context Application context
     * @param handler Handler passed to the engine
     * @return result
     */
    public int startScan(Context context, Handler handler) {
        // Unlike runScan, this always sets up and releases the network, whatever the scan type.
        init(context);
        int value = ad(handler);
        release();
        return value;
    }

    /**
     * Submits file properties to the engine.
     * @param object Instance of SendingFileProperties
     * @return result
     */
    public int submit(SendingFileProperties object) {
        return ac(object);
    }

    /**
     * Enable engine internal thread.
     * @return result
     */
    public int startEngine() {
        return v(0);
    }

    /**
     * Set upload mode according to the network status.
     * @param type Network type
     * @return result
     */
    public int setMode(int type) {
        return aa(type);
    }

    /**
     * Disable engine.
     * @return result
     */
    public int stopEngine() {
        return ae();
    }

    private native int aa(int mode);
    private native int ab();
    private native int ac(Object object);
    private native int ad(Object object);
    private native int ae();
    private native int af(int[] ids);
    private native int j(int a, StringBuffer buffer);
    private native static String o();
    private native int p(int a, String param);
    private native int q(int a);
    private native int s(int a, TreeMap<String, String> map);
    private native int sa(Object object, Object obj);
    private native int t(int a);
    private native int u(int a);
    private native int v(int a);
    private native int w(Object object, Object obj);
    private native int x(Object object, Object obj);
    private native int y();
    private native int z(Object object);
}
