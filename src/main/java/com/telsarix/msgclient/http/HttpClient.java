package com.telsarix.msgclient.http;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Network;
import com.android.volley.ServerError;
import com.android.volley.NoConnectionError;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Blocking HTTP calls of the message client, made through one Volley queue whose replies are
 * delivered on Volley's own threads, so the calling thread can wait for them. A client built with
 * a server URL sends every request to that server, keeping the request's path and query.
 */
public class HttpClient {

    private static RequestQueue queue;

    private final String serverUrl;

    public HttpClient() {
        this(null);
    }

    public HttpClient(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new ConnectionNetwork(), 4,
                    new ExecutorDelivery(Runnable::run));
            queue.start();
        }
        return queue;
    }

    private String resolve(String url) {
        if (serverUrl == null) return url;
        Uri uri = Uri.parse(url);
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        return base + path + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    /**
     * The reply of a request, or the error it ended with (which holds the reply of a non-2xx
     * status).
     */
    private NetworkResponse execute(int method, String url, String userAgent, String body, String authKey,
                                    int timeoutSec) throws VolleyError {
        RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
        RawRequest request = new RawRequest(method, resolve(url), userAgent, body, authKey, future);
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutSec * 1000, 0, 1f));
        future.setRequest(queue().add(request));
        try {
            return future.get(timeoutSec + 1, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof VolleyError) throw (VolleyError) e.getCause();
            throw new VolleyError(e);
        } catch (Exception e) {
            request.cancel();
            throw new VolleyError(e);
        }
    }

    public byte[] postForBytes(String url, String userAgent, String body, int timeoutSec) {
        try {
            return execute(Request.Method.POST, url, userAgent, body, null, timeoutSec).data;
        } catch (VolleyError e) {
            return null;
        }
    }

    public String postForString(String url, String userAgent, String body, int timeoutSec) {
        byte[] data = postForBytes(url, userAgent, body, timeoutSec);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Header names are matched without regard to case.
     */
    public Map<String, List<String>> postForHeaders(String url, String userAgent, int timeoutSec) {
        NetworkResponse response;
        try {
            response = execute(Request.Method.POST, url, userAgent, null, null, timeoutSec);
        } catch (VolleyError e) {
            return null;
        }
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (response.allHeaders != null) {
            for (Header header : response.allHeaders) {
                List<String> values = headers.get(header.getName());
                if (values == null) headers.put(header.getName(), values = new ArrayList<>());
                values.add(header.getValue());
            }
        }
        return headers;
    }

    /**
     * The HTTP status of the reply, or -1 when there was none.
     */
    public int postForStatus(String url, String userAgent, String body, String authKey, int timeoutSec) {
        try {
            return execute(Request.Method.POST, url, userAgent, body, authKey, timeoutSec).statusCode;
        } catch (VolleyError e) {
            return e.networkResponse == null ? -1 : e.networkResponse.statusCode;
        }
    }

    /**
     * The first two characters of the resource, trying up to the given number of times; null when
     * none of the tries gets them.
     */
    public char[] fetchChars(String url, String userAgent, int attempts, int timeoutSec) {
        for (int i = 0; i < attempts; i++) {
            try {
                byte[] data = execute(Request.Method.GET, url, userAgent, null, null, timeoutSec).data;
                if (data != null && data.length >= 2) return new char[]{(char) data[0], (char) data[1]};
            } catch (VolleyError e) {
                // try again
            }
        }
        return null;
    }

    /**
     * Volley's own networks are built on its Apache HTTP stack, which this platform lacks; this one
     * runs the request over HttpURLConnection and fails a non-2xx reply with a ServerError that
     * holds the reply.
     */
    private static class ConnectionNetwork implements Network {
        @Override
        public NetworkResponse performRequest(Request<?> request) throws VolleyError {
            long start = System.currentTimeMillis();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                conn.setConnectTimeout(request.getTimeoutMs());
                conn.setReadTimeout(request.getTimeoutMs());
                conn.setRequestMethod(request.getMethod() == Request.Method.GET ? "GET" : "POST");
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                byte[] body = request.getBody();
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", request.getBodyContentType());
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                int status = conn.getResponseCode();
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = stream.read(buf)) > 0) data.write(buf, 0, n);
                    }
                }
                List<Header> headers = new ArrayList<>();
                for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
                    if (field.getKey() == null) continue;
                    for (String value : field.getValue()) headers.add(new Header(field.getKey(), value));
                }
                NetworkResponse result = new NetworkResponse(status, data.toByteArray(), false,
                        System.currentTimeMillis() - start, headers);
                if (status < 200 || status > 299) throw new ServerError(result);
                return result;
            } catch (IOException e) {
                throw new NoConnectionError(e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }

    private static class RawRequest extends Request<NetworkResponse> {
        private final String userAgent;
        private final String body;
        private final String authKey;
        private final RequestFuture<NetworkResponse> listener;

        RawRequest(int method, String url, String userAgent, String body, String authKey,
                   RequestFuture<NetworkResponse> listener) {
            super(method, url, listener);
            this.userAgent = userAgent;
            this.body = body;
            this.authKey = authKey;
            this.listener = listener;
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            if (userAgent != null) headers.put("User-Agent", userAgent);
            if (authKey != null) headers.put("Authorization", authKey);
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }

        @Override
        public byte[] getBody() {
            return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
            return Response.success(response, null);
        }

        @Override
        protected void deliverResponse(NetworkResponse response) {
            listener.onResponse(response);
        }
    }
}
