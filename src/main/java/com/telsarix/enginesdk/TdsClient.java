/*
 * Posts a URL-encoded form over HTTPS, trusting only a CA certificate read from a given file, and
 * returns the response through a StringBuffer plus an int status. sendRequest runs up to two
 * attempts on a single-thread executor, records a CommandHistory entry around them and waits a
 * bounded time. The pending Future is kept in a field so cancel can interrupt it from another
 * thread. buildRequest produces the query string that sendRequest sends.
 */
package com.telsarix.enginesdk;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

class TdsClient {
    private static final String TAG = "TDSClient";
    /**
     * Each attempt may wait up to 30 s to connect and 30 s to read, but sendRequest stops waiting
     * after RESULT_TIMEOUT_MS for both attempts together.
     */
    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final int RESULT_TIMEOUT_MS = 30000;
    /**
     * Set only while sendRequest waits; cleared on every exit so cancel sees null afterwards.
     */
    private Future future = null;
    Context context = null;

    /**
     * sendRequest checks keyStoreCertFile before calling this. A non-https URL fails the cast and
     * returns -1 through the catch-all.
     */
    private int sendHttpsRequest(String TDSO_URL, String keyStoreCertFile, String query, StringBuffer stringBuffer) {
        if (TDSO_URL == null || query == null || stringBuffer == null) {
            return -15;
        }
        HttpURLConnection conn = null;
        try {
            URL url = new URL(TDSO_URL);
            conn = (HttpsURLConnection) url.openConnection();
            if (conn == null) {
                throw new ConnectException("Cannot connect server.");
            }
            ((HttpsURLConnection) conn).setSSLSocketFactory(createSslContext("Amazon", keyStoreCertFile).getSocketFactory());
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            SDKLogger.writeTaggedLog(TAG, "request: " + query);
            FileUtils.writeBody(conn, query);
            String response = FileUtils.readResponse(conn);
            SDKLogger.writeTaggedLog(TAG, "response: " + response);
            // An interrupt from cancel or the timeout drops the response, leaves stringBuffer
            // untouched and returns -1.
            if (Thread.currentThread().isInterrupted()) {
                return -1;
            }
            stringBuffer.append(response);
            SDKLogger.writeTaggedLog(TAG, "sendHttpsRequest done.");
            return 0;
        } catch (SocketTimeoutException ste) {
            SDKLogger.writeTaggedLog(TAG, "sendHttpsRequest error. " + ste.toString());
            return -4;
        } catch (ConnectException ce) {
            SDKLogger.writeTaggedLog(TAG, "sendHttpsRequest error. " + ce.toString());
            return -19;
        } catch (MalformedURLException me) {
            SDKLogger.writeTaggedLog(TAG, "sendHttpsRequest error. " + me.toString());
            return -231;
        } catch (Throwable t) {
            SDKLogger.writeTaggedLog(TAG, "sendHttpsRequest error. " + t.toString());
            return -1;
        } finally {
            // Runs on every path, including the early return after an interrupt.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds an empty key store of the default type, adds the one certificate under alias and
     * gives TLS a trust manager built only from it; no key managers are set, so no client
     * certificate is offered.
     */
    private SSLContext createSslContext(String alias, String keyStoreCertFile) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, IOException {
        InputStream caInput = null;
        SSLContext sslContext;
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            caInput = new BufferedInputStream(new FileInputStream(keyStoreCertFile));
            Certificate caCert = factory.generateCertificate(caInput);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry(alias, caCert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Throwable th) {
            // The stream is closed on both paths; if the FileInputStream constructor throws,
            // caInput is still null and nothing is closed.
            if (caInput != null) {
                caInput.close();
            }
            throw th;
        }
        caInput.close();
        return sslContext;
    }

    /**
     * Example: names {"id","q"} and values {"7","a b"} give id=7&q=a+b. A null value is sent
     * empty; null arrays, empty arrays or mismatched lengths throw IllegalArgumentException, which
     * is logged and rethrown.
     */
    String buildRequest(String[] names, String[] values) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        SDKLogger.writeTaggedLog(TAG, "buildRequest start.");
        try {
            if (names == null || values == null || names.length != values.length || names.length == 0) {
                throw new IllegalArgumentException("Cannot build requests - invalid key or value.");
            }
            for (int i = 0; i < names.length; i++) {
                builder.append(URLEncoder.encode(names[i], "UTF-8"));
                builder.append("=");
                String s = values[i];
                if (s == null) {
                    builder.append(URLEncoder.encode("", "UTF-8"));
                } else {
                    builder.append(URLEncoder.encode(s, "UTF-8"));
                }
                if (i < names.length - 1) {
                    builder.append("&");
                }
            }
            return builder.toString();
        } catch (Throwable t) {
            SDKLogger.writeTaggedLog(TAG, "buildRequest error. " + t.toString());
            throw t;
        }
    }

    /**
     * Returns 0 when nothing is pending or the cancel succeeded, and 2 when Future.cancel returns
     * false, as for a task already completed.
     */
    int cancel() {
        Future current = future;
        if (current == null || current.cancel(true)) {
            return 0;
        }
        return 2;
    }

    int sendRequest(final String TDSO_URL, final String keyStoreCertFile, final String query, final StringBuffer stringBuffer) {
        if (TDSO_URL == null || keyStoreCertFile == null || query == null || stringBuffer == null) {
            return -15;
        }
        ExecutorService es = null;
        try {
            es = Executors.newSingleThreadExecutor();
            // A new executor per call keeps each request on its own thread; it is shut down on
            // every exit.
            future = es.submit(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // The CommandHistory entry exists only while the attempts run and is deleted
                    // after both.
                    CommandHistory.CommandFile ret = CommandHistory.newCommand(47, RootCheckEngine.getRcFilePath(context));
                    int result = sendHttpsRequest(TDSO_URL, keyStoreCertFile, query, stringBuffer);
                    // One retry on any non-zero result unless interrupted; since the buffer is
                    // appended only on success, it receives at most one response.
                    if (result != 0 && !Thread.currentThread().isInterrupted()) {
                        result = sendHttpsRequest(TDSO_URL, keyStoreCertFile, query, stringBuffer);
                    }
                    CommandHistory.deleteCommand(ret);
                    return result;
                }
            });
            // Waits at most 30 s in total, covering both attempts. On a timeout, the task is
            // cancelled and -4 is returned. A cancel gives -100.
            int intValue = ((Integer) future.get(RESULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)).intValue();
            if (es != null) {
                es.shutdown();
            }
            future = null;
            return intValue;
        } catch (InterruptedException | CancellationException e) {
            if (es != null) {
                es.shutdown();
            }
            future = null;
            return -100;
        } catch (TimeoutException t) {
            t.printStackTrace();
            future.cancel(true);
            if (es != null) {
                es.shutdown();
            }
            future = null;
            return -4;
        } catch (Throwable t2) {
            // An ExecutionException, from an error thrown inside the task, lands here and gives
            // -1.
            SDKLogger.writeTaggedLog(TAG, "sendHttpsRequest error. " + t2.toString());
            if (es != null) {
                es.shutdown();
            }
            future = null;
            return -1;
        } finally {
            // Repeats the shutdown done in each branch; a second call has no further effect.
            if (es != null) {
                es.shutdown();
            }
            future = null;
        }
    }
}
