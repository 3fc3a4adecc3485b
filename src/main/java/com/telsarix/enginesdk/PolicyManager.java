/*
 * Keeps one process-wide map of parsed policies by target. At construction it fills the map from
 * verified, decrypted .json files in the policy directory. A refresh downloads the remote .md5
 * text and compares it with the MD5 of the local file; only on a mismatch does it download to a
 * .json.tmp file, then verify, decrypt, parse, store and rename it over the local file. Callers
 * either queue a PolicyFetchCallback through requestPolicy, or start one background fetch for the
 * app's package and collect it later with a bounded wait. init must succeed before getInstance
 * returns non-null, and MmsvManager must be initialized before any download.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.atsc.AtscPolicy;
import com.telsarix.enginesdk.atsc.PolicyListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class PolicyManager {
    static final String TAG = "b";

    /**
     * Passed with decryptIv to Decryptor.decrypt for every policy file read, both at startup and
     * after each download.
     */
    private final byte[] decryptKey = new byte[]{
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    private final byte[] decryptIv = new byte[]{
            0x01, 0x02, 0x03, 0x04,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00
    };

    private static final String POLICY_DIR_NAME = "policy";
    private static final int CONNECT_TIMEOUT_MS = 2000;

    /**
     * Written by init under double-checked locking and cleared by reset; volatile so getInstance,
     * which reads it without a lock, sees a fully constructed manager.
     */
    private static volatile PolicyManager instance;

    private final String packageName;
    /**
     * Holds the <target>.json files loaded at startup and the <target>.json.tmp files written
     * during downloads.
     */
    private final String policyDir;

    /**
     * Background fetch for the app's own package; startAsyncFetch starts one only while this is
     * null, and getPolicyWithTimeout clears it after waiting.
     */
    private FutureTask<AtscPolicy> pendingTask = null;

    private final String policyPackageDir;

    /**
     * Keys are normalized targets (port removed, slashes turned into underscores) or local file
     * names without .json; it is read and written only inside this instance's monitor.
     */
    private final HashMap<String, AtscPolicy> policyMap = new HashMap<>();
    private final SDKVerify verifier = new SDKVerify();
    private final com.telsarix.enginesdk.Decryptor cipher = new com.telsarix.enginesdk.Decryptor();

    /**
     * Keyed by the raw target; each PolicyFetchCallback swaps in its own latch holder and waits on
     * the one it replaced.
     */
    final Map<String, Awaitable> pendingRequests;

    /**
     * pendingRequests is assigned before loadLocalPolicies, which may throw IOException out
     * through init and leave instance null.
     */
    private PolicyManager(@NonNull Context context) throws IOException {
        packageName = context.getPackageName();
        policyDir = BaseEngine.getFilesRootDir(context) + POLICY_DIR_NAME;
        policyPackageDir = policyDir + File.separator + packageName;
        pendingRequests = new HashMap<>();
        loadLocalPolicies();
    }

    /**
     * The value from findSignatureOffset is used as the content length: only the bytes before it
     * are read and decrypted, so 1024 decrypts bytes 0 to 1023. Zero or less raises
     * InvalidParameterException, and a single read returning fewer bytes raises IOException.
     */
    private byte[] readDecryptedFile(@NonNull String path) throws InvalidParameterException, IOException {

        if (path.contains("../"))
        {
            throw new InvalidParameterException("Invalid policy path : " + path);
        }

        FileInputStream fis = null;
        try {
            int size = this.verifier.findSignatureOffset(path);
            if (size <= 0) {
                throw new InvalidParameterException("content size is smaller than zero.");
            }

            byte[] data = new byte[size];
            fis = new FileInputStream(path);
            if (fis.read(data, 0, size) == size) {
                return this.cipher.decrypt(data, size, decryptIv, decryptKey);
            }
            else {
                throw new IOException("bytes read size is different from content size");
            }
        } finally {
            FileUtils.closeQuietly(fis);
        }
    }

    /**
     * Writes to <policyDir>/<target>.json.tmp with 2000 ms connect and read timeouts. It returns
     * that path when FileUtils reports 0, null for -18, and throws for any other code; the
     * connection is disconnected in finally.
     */
    @Nullable
    private String downloadPolicy(@NonNull String target) throws IOException {
        HttpsURLConnection connection = null;
        try {
            String urlString = buildPolicyUrl(target);
            if (urlString == null) {
                throw new MalformedURLException("fail to get atsc policy url");
            }

            connection = (HttpsURLConnection) new URL(urlString).openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);

            // fetchPolicy strips the four-character .tmp suffix from this path to get the final
            // .json name.
            String path = policyDir + File.separator + target + ".json.tmp";
            int downloadResult = FileUtils.downloadToFile(connection, path);
            switch (downloadResult) {
                case 0:
                    return path;

                case -18:
                    return null;

                default:
                    throw new IOException("fail to download polciy to " + path);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns the server's hash text, or null for a 404. A non-200 status raises ConnectException,
     * which the IOException handler below catches; it rechecks the status, so a 404 returns null
     * while a code such as 500 is logged and rethrown.
     */
    private String downloadPolicyHash(@NonNull String target) throws IOException {
        HttpsURLConnection connection = null;
        try {
            String urlString = buildHashUrl(target);
            if (urlString == null) {
                throw new MalformedURLException("fail to get atsc policy hash url");
            }

            connection = (HttpsURLConnection) new URL(urlString).openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);
            String policyHash = FileUtils.readResponse(connection);

            int response = connection.getResponseCode();
            if (response != HttpURLConnection.HTTP_OK) {
                throw new ConnectException("fail to download policy hash for " + target + ", http response("
                        + response + ")");
            }
            return policyHash;
        } catch (MalformedURLException | SocketTimeoutException e) {
            SDKLogger.writeLogEntry(TAG, "fail to download policy: " + e.toString());
            throw e;
        } catch (IOException e) {
            if (connection != null) {
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_NOT_FOUND) {
                    SDKLogger.writeLogEntry(TAG, "fail to download policyhash, http response: " + response);
                    return null;
                }
            }
            SDKLogger.writeLogEntry(TAG, "fail to download policy: " + e.toString());
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns null until init has succeeded, and again after reset.
     */
    public static PolicyManager getInstance() {
        return instance;
    }

    /**
     * Returns null only when the server has no hash or downloadPolicy returns null. Any exception
     * deletes the temp file and falls back to the cached or default policy. A remote hash equal to
     * the local file's MD5, ignoring case, skips the download.
     */
    final AtscPolicy fetchPolicy(@NonNull String target) {
        String policyTempPath = null;
        try {
            String remoteHash = downloadPolicyHash(target);
            if (remoteHash == null) {
                return null; // no policy file in server
            }

            String currentHash = readLocalHash(target);
            if (currentHash != null && remoteHash.equalsIgnoreCase(currentHash)) {
                SDKLogger.writeLogEntry(TAG, "already has the latest policy for " + target);
                return getPolicyOrDefault(target);
            }

            policyTempPath = downloadPolicy(target);
            if (policyTempPath == null) {
                return null;
            }

            if (!verifier.verifyFiles(new String[] { policyTempPath })) {
                throw new SDKVerify.IntegrityException("fail to verify " + policyTempPath);
            }

            byte[] policyBytes = readDecryptedFile(policyTempPath);
            JSONObject policyJson = new JSONObject(new String(policyBytes));

            AtscPolicy policy = AtscPolicy.parse(target, policyJson);
            // The policy is stored before the rename, so if the rename fails the catch block still
            // returns this new policy from the map.
            putPolicy(target, policy);

            // Drops .tmp: policy/com.example.json.tmp becomes policy/com.example.json, the file
            // readLocalHash hashes on the next fetch.
            String currentPolicyPath = policyTempPath.substring(0, policyTempPath.length() - 4);
            if (currentPolicyPath.contains("../"))
            {
                throw new InvalidParameterException("Invalid local policy path: " + currentPolicyPath);
            }

            File currentPolicy = new File(currentPolicyPath);
            // The old file is removed first, so the rename does not have to replace an existing
            // file, which File.renameTo may not do on every platform.
            currentPolicy.delete();
            if (new File(policyTempPath).renameTo(currentPolicy)) {
                SDKLogger.writeLogEntry(TAG, "succeed to download latest atsc policy ");
            }
            else {
                throw new IOException("fail to rename to policy file " + policyTempPath);
            }

            return policy;
        } catch (Exception e) {
            if (policyTempPath != null)
                new File(policyTempPath).delete();
            SDKLogger.writeLogEntry(TAG, e.getMessage() + ", use previous policy or default policy");
            return getPolicyOrDefault(target);
        }
    }

    /**
     * The unlocked check avoids the class lock once an instance exists; the second check stops two
     * threads from both constructing one.
     */
    static void init(@NonNull Context context) throws IOException {
        if (instance == null) {
            synchronized (PolicyManager.class) {
                if (instance == null) {
                    instance = new PolicyManager(context);
                }
            }
        }
    }

    /**
     * Creates the directory with mkdir when it is absent, so its parent must already exist. Files
     * that fail verification are skipped without logging, and decrypt or parse failures are logged
     * and skipped, so one bad file does not stop the rest from loading.
     */
    private synchronized void loadLocalPolicies() throws IOException {

        if(policyDir.contains("../"))
        {
            throw new InvalidParameterException("Invalid policy directory path");
        }

        File policyDirFile = new File(policyDir);
        if (!policyDirFile.exists()) {
            if (!policyDirFile.mkdir()) {
                throw new IOException("cannot make dir " + policyDir);
            }
        }

        File[] policyFiles = policyDirFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return null != name ? name.endsWith(".json") : false;
            }
        });

        if (policyFiles == null || policyFiles.length == 0) {
            SDKLogger.writeLogEntry(TAG, "no policy file to parse");
            return;
        }

        for (File policyFile : policyFiles) {
            String path = policyFile.getAbsolutePath();

            if (!verifier.verifyFiles(new String[] { path })) {
                continue;
            }

            try {
                byte[] policyBytes = readDecryptedFile(path);
                JSONObject json = new JSONObject(new String(policyBytes));
                String fullFileName = policyFile.getName();
                // Strips the five-character .json suffix: com.example.json gives the key
                // com.example.
                String fileName = fullFileName.substring(0,
                        fullFileName.length() - 5);
                AtscPolicy policy = AtscPolicy.parse(fileName, json);
                putPolicy(fileName, policy);
            } catch (Exception e) {
                SDKLogger.writeLogEntry(TAG, "fail to parse atsc json file : " + path);
            }
        }
    }

    /**
     * Null when the local file is missing or cannot be hashed, so fetchPolicy goes on to download
     * the policy.
     */
    @Nullable
    private String readLocalHash(@NonNull String target) {
        try {
            return FileDigest.md5(policyDir + File.separator + target + ".json");
        } catch (Exception e) {
            SDKLogger.writeLogEntry(TAG, "fail to get hash value of " + target + ": "
                    + e.toString());
            return null;
        }
    }

    /**
     * Appends target and .json directly to the address, so the address must already end with its
     * separator. A null address returns null, which downloadPolicy turns into
     * MalformedURLException; a missing MmsvManager throws IllegalStateException.
     */
    @Nullable
    private String buildPolicyUrl(@NonNull String target) {
        MmsvManager mman = MmsvManager.getInstance();
        if (mman == null) {
            throw new IllegalStateException(MmsvManager.class.getSimpleName() + " is not initialized");
        }

        if (mman.getAtscPolicyAddress() == null) {
            SDKLogger.writeLogEntry(TAG, "fail to get atsc address");
            return null;
        }
        return mman.getAtscPolicyAddress() + target + ".json";
    }

    /**
     * Same as buildPolicyUrl but with a .json.md5 suffix; a null result becomes
     * MalformedURLException in downloadPolicyHash.
     */
    @Nullable
    private String buildHashUrl(@NonNull String target) {
        MmsvManager mman = MmsvManager.getInstance();
        if (mman == null) {
            throw new IllegalStateException(MmsvManager.class.getSimpleName() + " is not initialized");
        }

        if (mman.getAtscPolicyAddress() == null) {
            SDKLogger.writeLogEntry(TAG, "fail to get atsc address");
            return null;
        }
        return mman.getAtscPolicyAddress() + target + ".json.md5";
    }

    /**
     * Falls back to AtscPolicy.forTarget(target) when no entry is cached; the lookup passes the
     * target through getCachedPolicy's normalization.
     */
    @NonNull
    final AtscPolicy getPolicyOrDefault(@NonNull String target) {
        AtscPolicy policy = getCachedPolicy(target);
        if (policy == null) {
            return AtscPolicy.forTarget(target);
        }
        return policy;
    }

    /**
     * Replaces any earlier policy under the same key; the key is stored exactly as given.
     */
    private synchronized void putPolicy(@NonNull String target, @NonNull AtscPolicy policy) {
        policyMap.put(target, policy);
        SDKLogger.writeLogEntry(TAG, "put to policMap target(" + target
                + "), categoryFlag(" + policy.getCategoryFlag() + ")");
    }

    /**
     * Locks on this instance, the same monitor used by the synchronized methods of this class.
     */
    void reset() {
        // Clearing the static instance makes getInstance return null until init runs again;
        // pendingTask is left as it is.
        synchronized (this) {
            this.policyMap.clear();
            this.pendingRequests.clear();
            this.instance = null;
        }
    }

    /**
     * Normalization example: host:8080/a/b loses its first colon-digit run and becomes host/a/b,
     * then host_a_b. Only the first port-like match is removed.
     */
    public synchronized AtscPolicy getCachedPolicy(@NonNull String target) {
        if (target == null) {
            throw new IllegalArgumentException("target string null");
        }
        target = target.replaceFirst(":\\d+", "").replace("/", "_");

        return policyMap.get(target);
    }

    /**
     * Normalizes the target for fetching in the same way as getCachedPolicy, but also passes the
     * raw target, which keys pendingRequests. The lock is held only while the job is built and
     * handed to AsyncTaskRunner.
     */
    public synchronized int requestPolicy(@NonNull final String target, @NonNull final PolicyListener listener,
                                          final CommandHistory commandHistory, boolean useCache) {

        String modifiedTarget = target.replaceFirst(":\\d+", "").replace("/", "_");

        if (listener == null){
            // 잘못된 인자대입
            throw new IllegalArgumentException("Invalid argument : callback is null");
        }

        return new AsyncTaskRunner().execute(
                null,
                new PolicyFetchCallback(this, useCache, commandHistory, target, listener, modifiedTarget),
                null);
    }

    /**
     * Reads pendingTask under the lock but waits outside it, so other synchronized methods are not
     * held for up to 2000 ms. With no task, a failure or a timeout, it returns the cached or
     * default policy for the package. A timed-out task keeps running: a 1500 ms hash request plus
     * a 1000 ms download misses the 2000 ms wait, yet the policy is still stored for later calls.
     */
    public AtscPolicy getPolicyWithTimeout() {
        final FutureTask<AtscPolicy> task;
        synchronized (this) {
            task = this.pendingTask;
        }
        if (task == null){
            return getPolicyOrDefault(this.packageName);
        }
        AtscPolicy policy = null;

        try {
            policy = task.get(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            SDKLogger.writeLogEntry(TAG, "fail to policy task. return existing policy or default policy: " + e.toString());
            policy = getPolicyOrDefault(this.packageName);
        } finally {
            // Clears the field only if it still holds the task this call waited on.
            synchronized (this) {
                if (this.pendingTask == task) {
                    this.pendingTask = null;
                }
            }
        }

        return policy;
    }

    /**
     * Does nothing while a task is pending; a successful fetch reaches policyMap through
     * fetchPolicy even if getPolicyWithTimeout is never called.
     */
    public synchronized void startAsyncFetch() {
        if (pendingTask != null) {
            return;
        }

        this.pendingTask = (FutureTask<AtscPolicy>) Executors.newSingleThreadExecutor().submit(new Callable<AtscPolicy>() {
            @Override
            public AtscPolicy call() {
                return fetchPolicy(packageName);
            }
        });
    }
}
