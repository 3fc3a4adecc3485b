package com.telsarix.v3esandroid.antitheft;

import com.sun.net.httpserver.HttpServer;
import com.telsarix.v3esandroid.apiserver.common.NBABase64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The API server on 127.0.0.1 for tests: records each request (path and decoded JSON body) and
 * answers with the reply set for the path (NBA-encoded, as the server does), or {"code":"1000"}.
 */
public class LocalApiServer implements AutoCloseable {
    public final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> replies = new HashMap<>();
    private final HttpServer server;

    public LocalApiServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            String body = buf.toString(StandardCharsets.UTF_8);
            String json = body.startsWith("{") || body.isEmpty() ? body : NBABase64.decode(body);
            requests.add(new String[]{path, json});
            String reply = replies.getOrDefault(path, "{\"code\":\"1000\"}");
            byte[] out = (path.startsWith("/twilio") ? reply : NBABase64.encode(reply)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void reply(String path, String json) {
        replies.put(path, json);
    }

    /** Bodies received on the path, oldest first. */
    public List<String> bodies(String path) {
        List<String> result = new ArrayList<>();
        synchronized (requests) {
            for (String[] r : requests)
                if (r[0].equals(path)) result.add(r[1]);
        }
        return result;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
