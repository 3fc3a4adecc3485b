/*
 * Sends one blocking HTTP or HTTPS request described by an HttpReqData and returns the response
 * body as a UTF-8 string, or null. requestApiServer resolves the URL into httpReqData.reqapiuirl,
 * then picks one of two private senders that follow the same steps. Each opens the connection,
 * sets 30-second timeouts, the method and any non-null headers, writes the body for POST, then
 * reads the body only on status 200. Neither sender throws: every exception is printed and turns
 * into a null result, so callers see null for a failed connection, a non-200 status and bad input
 * alike.
 */
package com.telsarix.v3esandroid.apiserver.httpmgr;

import android.content.Context;

import com.telsarix.v3esandroid.apiserver.common.AuthUrlInfo;
import com.telsarix.v3esandroid.main.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnMgr {

    /**
     * Header names used by both senders; the value each header carries is taken from the matching
     * HttpReqData field.
     */
    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String CC_VALUE = "no-cache";

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CT_VALUE = "text/plain; charset=UTF-8";

    public static final String ACCEPT = "Accept";
    public static final String ACCEPT_VALUE = "text/plain";

    public static final String USER_AGENT = "User-Agent";
    public static final String USER_AGENT_VALUE = "android_v3_mobile";

    /**
     * In seconds; the senders multiply by 1000 because setConnectTimeout and setReadTimeout take
     * milliseconds, so 30 becomes 30000 ms.
     */
    public static final int CONN_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 30;

    /**
     * Compared with httpReqData.reqmethod by exact, case-sensitive equals, so only "POST" writes a
     * body.
     */
    public static final String REQ_METHOD_POST = "POST";
    public static final String REQ_METHOD_GET = "GET";

    /**
     * Blocks until the exchange ends or a timeout fires, so it runs off the main thread, as in
     * EulaAsyncTask.doInBackground.
     */
    public static String requestApiServer(Context context, HttpReqData httpReqData) {

        // Writes the resolved URL back into the shared HttpReqData; the senders read reqapiuirl
        // rather than taking a URL argument.
        httpReqData.reqapiuirl = AuthUrlInfo.getAPIUrl(context, httpReqData.apiserverurl);
        DebugLog.logMessage("Req url = " + httpReqData.reqapiuirl);
        String result = (httpReqData.reqapiuirl.contains("https") == true) ?
                requestHttpsApiServer(httpReqData) : requestHttpApiServer(httpReqData);
        return result;
    }

    /**
     * Plain HTTP sender; returns null at once for a null httpReqData, and otherwise returns the
     * body only when the status is 200.
     */
    private static String requestHttpApiServer(HttpReqData httpReqData) {

        String result = null;
        if(httpReqData == null) return result;
        HttpURLConnection httpURLConnection = null;
        OutputStream os = null;
        ByteArrayOutputStream baos = null;
        InputStream is = null;

        try {
            //URL 설정하고 접속하기
            URL url = new URL(httpReqData.reqapiuirl);	//URL 설정
            httpURLConnection = (HttpURLConnection) url.openConnection();	//접속

            httpURLConnection.setConnectTimeout(CONN_TIMEOUT * 1000);
            httpURLConnection.setReadTimeout(READ_TIMEOUT * 1000);
            httpURLConnection.setRequestMethod(httpReqData.reqmethod);

            // Each header is sent only when its field is non-null; for example, leaving accept
            // null omits the Accept header entirely.
            if(httpReqData.cachecontrol != null) {
                httpURLConnection.setRequestProperty(CACHE_CONTROL, httpReqData.cachecontrol);
            }
            if(httpReqData.contenttype != null) {
                httpURLConnection.setRequestProperty(CONTENT_TYPE, httpReqData.contenttype);
            }
            if(httpReqData.accept != null) {
                httpURLConnection.setRequestProperty(ACCEPT, httpReqData.accept);
            }
            if(httpReqData.useragent != null) {
                httpURLConnection.setRequestProperty(USER_AGENT, httpReqData.useragent);
            }

            if(httpReqData.reqmethod.equals(REQ_METHOD_POST) == true)
            {
                //output 설정 (POST로 데이터를 넘겨주겠다는 옵션)
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);

                // A null reqjsondata throws here and, through the catch, yields null; the bytes
                // sent are the UTF-8 encoding of the string.
                String jsondata = new String(httpReqData.reqjsondata);
                os = httpURLConnection.getOutputStream();
                os.write(jsondata.getBytes("UTF-8"));
                os.flush();
            }

            //대기 할 때까지 블럭됨
            int responseCode = httpURLConnection.getResponseCode();
            String responseMsg = httpURLConnection.getResponseMessage();
            DebugLog.logMessage("http res code = " + responseCode);
            DebugLog.logMessage("http res message = " + responseMsg);
            // Any status other than 200, including other 2xx codes such as 201 or 204, skips
            // reading and leaves result null.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                //STREAM 방식으로 읽어드리기
                //보낸 데이터 결과 값 읽기
                is = httpURLConnection.getInputStream();
                // Reads in 1024-byte chunks until read returns -1. A 2500-byte body takes at least
                // three reads (1024, 1024, 452), and the bytes are joined and decoded once, so a
                // multi-byte UTF-8 character split across chunks still decodes correctly.
                baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                int len = -1;
                while ((len = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    baos.write(byteBuffer, 0, len);
                }
                byte[] bytesWeGot = baos.toByteArray();
                result = new String(bytesWeGot, "UTF-8");
            }
        }
        catch (Exception e) {
            // Connection, timeout and I/O failures all end here and leave result null rather than
            // reaching the caller.
            e.printStackTrace();
        }
        finally {
            // Runs on success and failure alike; each close is guarded separately, so one failing
            // close does not skip the rest.
            if(httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if(os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Same steps as requestHttpApiServer on an HttpsURLConnection; a URL whose connection is not
     * HTTPS fails the cast below and returns null through the catch.
     */
    private static String requestHttpsApiServer(HttpReqData httpReqData) {

        String result = null;
        if(httpReqData == null) return result;
        HttpsURLConnection httpsURLConnection = null;
        OutputStream os = null;
        ByteArrayOutputStream baos = null;
        InputStream is = null;

        try {
            //URL 설정하고 접속하기
            URL url = new URL(httpReqData.reqapiuirl);	//URL 설정
            httpsURLConnection = (HttpsURLConnection)url.openConnection();  //접속
            httpsURLConnection.setConnectTimeout(CONN_TIMEOUT * 1000);
            httpsURLConnection.setReadTimeout(READ_TIMEOUT * 1000);
            httpsURLConnection.setRequestMethod(httpReqData.reqmethod);

            if(httpReqData.cachecontrol != null) {
                httpsURLConnection.setRequestProperty(CACHE_CONTROL, httpReqData.cachecontrol);
            }
            if(httpReqData.contenttype != null) {
                httpsURLConnection.setRequestProperty(CONTENT_TYPE, httpReqData.contenttype);
            }
            if(httpReqData.accept != null) {
                httpsURLConnection.setRequestProperty(ACCEPT, httpReqData.accept);
            }
            if(httpReqData.useragent != null) {
                httpsURLConnection.setRequestProperty(USER_AGENT, httpReqData.useragent);
            }

            if(httpReqData.reqmethod.equals(REQ_METHOD_POST) == true)
            {
                //output 설정 (POST로 데이터를 넘겨주겠다는 옵션)
                httpsURLConnection.setDoOutput(true);
                httpsURLConnection.setDoInput(true);

                String jsondata = new String(httpReqData.reqjsondata);
                os = httpsURLConnection.getOutputStream();
                os.write(jsondata.getBytes("UTF-8"));
                os.flush();
            }

            //대기 할 때까지 블럭됨
            int responseCode = httpsURLConnection.getResponseCode();
            String responseMsg = httpsURLConnection.getResponseMessage();
            DebugLog.logMessage("http res code = " + responseCode);
            DebugLog.logMessage("http res message = " + responseMsg);
            // HTTP_OK serves both connection types, since HttpsURLConnection extends
            // HttpURLConnection.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                //STREAM 방식으로 읽어드리기
                //보낸 데이터 결과 값 읽기
                is = httpsURLConnection.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                int len = -1;
                while ((len = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    baos.write(byteBuffer, 0, len);
                }
                byte[] bytesWeGot = baos.toByteArray();
                result = new String(bytesWeGot, "UTF-8");
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            if(os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
