package stubs.msgserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telsarix.msgclient.security.CipherUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the message analysis server that com.telsarix.msgclient talks to (MsgAnalyzer:
 * msg_analyze.do, NOTICE, BV), which can't be had. A plain HTTP server on 127.0.0.1; the client
 * reaches it through the server URL it is built with (SafeMessageClient's url, MsgClient's
 * debugServer). Verdicts are computed from the request: a URL whose host is on the server's small
 * unsafe list gets code 201 (detected), any other 100 (safe). Reports (RT 4, 5, 6) are kept in
 * memory. Encrypted payloads are read with the key the protocol carries (the first 32 characters
 * of the request's RN). Also serves /dl/{name} (a file that starts "PK") and /r/{n}/{path} (a
 * redirect chain of n hops ending at /{path}) for UrlChecker.
 */
public class MsgAnalysisServer {
    public static final int CODE_SAFE = 100;
    public static final int CODE_DETECTED = 201;
    private static final Pattern HOST = Pattern.compile("^(?:[A-Za-z][A-Za-z0-9+.-]*://)?([^/:?#@\\s]+)");

    private final HttpServer server;
    private final Set<String> unsafeHosts;
    private final String fileTypeVersion;
    private final List<String> fileTypes;
    private final String noticeRevision = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    private final List<JsonObject> reports = Collections.synchronizedList(new ArrayList<>());

    public MsgAnalysisServer(int port, Set<String> unsafeHosts, String fileTypeVersion, List<String> fileTypes) throws IOException {
        this.unsafeHosts = new HashSet<>(unsafeHosts);
        this.fileTypeVersion = fileTypeVersion;
        this.fileTypes = fileTypes;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** A server on a free port with "malware.test" and "phish.test" as its unsafe hosts. */
    public static MsgAnalysisServer start() throws IOException {
        MsgAnalysisServer s = new MsgAnalysisServer(0, new HashSet<>(Arrays.asList("malware.test", "phish.test")),
                "3", Arrays.asList("apk", "zip", "exe"));
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The decoded payloads of the reports received (RT 4, 5 and 6), oldest first. */
    public List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        MsgAnalysisServer s = new MsgAnalysisServer(port, new HashSet<>(Arrays.asList("malware.test", "phish.test")),
                "3", Arrays.asList("apk", "zip", "exe"));
        s.server.start();
        System.out.println("message analysis server on " + s.url());
    }

    public int codeOf(String url) {
        Matcher m = HOST.matcher(url);
        return m.find() && unsafeHosts.contains(m.group(1).toLowerCase(Locale.US)) ? CODE_DETECTED : CODE_SAFE;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/msg_analyze.do")) {
                Map<String, String> form = parseForm(body);
                analyze(ex, form);
            } else if (path.startsWith("/NOTICE/")) {
                ex.getResponseHeaders().add("notice_revision", noticeRevision);
                ex.getResponseHeaders().add("black_count", String.valueOf(unsafeHosts.size()));
                reply(ex, 200, new byte[0]);
            } else if (path.startsWith("/BV/")) {
                reply(ex, 200, (path.substring(4) + ":" + unsafeHosts.size()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/dl/")) {
                reply(ex, 200, "PK\u0003\u0004stub".getBytes(StandardCharsets.ISO_8859_1));
            } else if (path.startsWith("/r/")) {
                String[] parts = path.substring(3).split("/", 2);
                int hops = Integer.parseInt(parts[0]);
                String rest = parts.length > 1 ? parts[1] : "";
                ex.getResponseHeaders().add("Location", hops > 1 ? "/r/" + (hops - 1) + "/" + rest : "/" + rest);
                reply(ex, 302, new byte[0]);
            } else {
                reply(ex, 200, "<html><body>page</body></html>".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void analyze(HttpExchange ex, Map<String, String> form) throws Exception {
        String rn = form.getOrDefault("RN", "");
        int rt = Integer.parseInt(form.getOrDefault("RT", "-1"));
        String md = form.get("MD");
        String key = rn.length() >= 32 ? rn.substring(0, 32) : null;
        switch (rt) {
            case 0: {
                JsonArray ja = new JsonArray();
                for (String ft : fileTypes) {
                    JsonObject o = new JsonObject();
                    o.addProperty("FT", ft);
                    ja.add(o);
                }
                JsonObject json = new JsonObject();
                json.add(fileTypeVersion, ja);
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CipherUtil.toKeyBytes(fileTypeVersion), "AES"));
                byte[] enc = cipher.doFinal(json.toString().getBytes(StandardCharsets.UTF_8));
                reply(ex, 200, Base64.getUrlEncoder().encode(enc));
                return;
            }
            case 1: {
                JsonArray items = JsonParser.parseString(md).getAsJsonObject().getAsJsonArray("MI");
                Map<String, Integer> perMessage = new HashMap<>();
                for (JsonElement e : items) perMessage.merge(e.getAsJsonObject().get("MH").getAsString(), 1, Integer::sum);
                StringBuilder data = new StringBuilder();
                boolean anyUnsafe = false;
                Map<String, Integer> seen = new HashMap<>();
                for (JsonElement e : items) {
                    JsonObject o = e.getAsJsonObject();
                    String mh = o.get("MH").getAsString();
                    int code = codeOf(o.get("MU").getAsString());
                    anyUnsafe |= code != CODE_SAFE;
                    int idx = seen.merge(mh, 1, Integer::sum);
                    data.append(entry(code, perMessage.get(mh) > 1, idx));
                }
                // status|serverTime|flag|data; flag 2 = nothing found in this round
                replyText(ex, "1|" + System.currentTimeMillis() + "|" + (anyUnsafe ? 1 : 2) + "|" + data);
                return;
            }
            case 3: {
                JsonObject o = JsonParser.parseString(md).getAsJsonObject();
                replyText(ex, "1|" + entry(codeOf(o.get("LU").getAsString()), false, 1));
                return;
            }
            case 2: {
                JsonObject o = decrypt(md, key);
                if (o == null) {
                    replyText(ex, "0|401");
                    return;
                }
                int code = CODE_SAFE;
                for (String word : o.get("OM").getAsString().split("\\s+")) {
                    if (codeOf(word) != CODE_SAFE) code = CODE_DETECTED;
                }
                replyText(ex, "1|" + code);
                return;
            }
            case 4: {
                JsonObject o = decrypt(md, key);
                if (o == null || ex.getRequestHeaders().getFirst("Authorization") == null) {
                    reply(ex, 401, new byte[0]);
                    return;
                }
                reports.add(o);
                reply(ex, 200, new byte[0]);
                return;
            }
            case 5: {
                JsonObject o = decrypt(md, key);
                if (o == null) {
                    replyText(ex, "0|401");
                    return;
                }
                reports.add(o);
                StringBuilder data = new StringBuilder();
                int i = 0;
                for (JsonElement e : o.getAsJsonArray("DI")) {
                    data.append(entry(codeOf(e.getAsJsonObject().get("DU").getAsString()), false, ++i));
                }
                replyText(ex, "1|" + data);
                return;
            }
            case 6: {
                JsonObject o = decrypt(md, key);
                if (o != null) reports.add(o);
                replyText(ex, o == null ? "0|401" : "1|");
                return;
            }
            default:
                replyText(ex, "0|400");
        }
    }

    /** One 7-character entry: code, part flag, value (the URL's position within its message). */
    private static String entry(int code, boolean part, int value) {
        return String.format(Locale.US, "%03d%d%03d", code, part ? 1 : 0, value % 1000);
    }

    private static JsonObject decrypt(String md, String key) {
        if (md == null || key == null) return null;
        try {
            byte[] data = Base64.getUrlDecoder().decode(md.replaceAll("\\s", ""));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return JsonParser.parseString(new String(cipher.doFinal(data), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void replyText(HttpExchange ex, String text) throws IOException {
        reply(ex, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
