package stubs.apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telsarix.v3esandroid.apiserver.common.NBABase64;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stands in for the management (API) server the app's apiserver client talks to, which can't be
 * had. A plain HTTP server on 127.0.0.1; the app reaches it through its settings (the remote
 * config value v3es_android_apiserver_url, or a QA server type). Bodies are JSON in the code's own
 * NBABase64 wire encoding, both ways. Replies are computed from the request:
 * - registration and verification (install key) and authentication carry the licence and are
 *   always refused: an empty install key gives 2008, a malformed e-mail 3001, any other key 2001
 *   (no such key); authentication with a key gives 2003 (expired), without one 5003 (device not
 *   registered); the access token, a licensed feature, gives 5003;
 * - device information, remote-command feedback and registration results are stored and
 *   answered 1000; app-lock lists get an appSeq per package (remembered) and the apps whose icon
 *   the server does not yet hold; URL checks mark hosts on a small unsafe list;
 * - terms: versions and texts from a data folder terms/{kr,us,jp}/{termId}/*.txt;
 * - under /twilio, the voice service the Twilio stand-in posts to (plain JSON): /registrations
 *   and /unregistrations are stored and answered 200 when they carry an access token and an FCM
 *   token (400 otherwise), /calls/{sid}/reject is stored and answered 200.
 */
public class ApiReplacementServer {
    private static final Pattern EMAIL = Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$");

    private final HttpServer server;
    private final File dataDir;
    private final Set<String> unsafeHosts = new HashSet<>(Arrays.asList("malware.test", "phish.test"));
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    private final Map<String, Integer> appSeqs = new HashMap<>();
    private final Set<Integer> icons = new HashSet<>();

    public ApiReplacementServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** A server on a free port with the terms of stubs/data/apiserver. */
    public static ApiReplacementServer start() throws IOException {
        ApiReplacementServer s = new ApiReplacementServer(0, new File("stubs/data/apiserver"));
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        ApiReplacementServer s = new ApiReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                new File(args.length > 1 ? args[1] : "stubs/data/apiserver"));
        s.server.start();
        System.out.println("API server on " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The decoded requests received on a path, oldest first. */
    public synchronized List<JsonObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean twilio = path.startsWith("/twilio/");
        JsonObject req;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!twilio) body = body.isEmpty() ? body : NBABase64.decode(body);
            req = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            if (twilio) {
                ex.sendResponseHeaders(400, -1);
                ex.close();
                return;
            }
            reply(ex, 200, result(1102, "request not readable"));
            return;
        }
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(req);
        if (twilio) {
            boolean registration = path.equals("/twilio/registrations") || path.equals("/twilio/unregistrations");
            int status = registration ? (str(req, "accessToken").isEmpty() || str(req, "token").isEmpty() ? 400 : 200)
                    : path.matches("/twilio/calls/[^/]+/reject") ? 200 : 404;
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        JsonObject res;
        if (path.equals("/v3/es/andr/install") || path.equals("/v3/es/andr/install/verify")) {
            String key = str(req, "installKey");
            String email = decode(str(req, "email"));
            if (key.isEmpty()) res = result(2008, "install key is empty");
            else if (!EMAIL.matcher(email).matches()) res = result(3001, "invalid e-mail");
            else res = result(2001, "install key does not exist");
        } else if (path.equals("/v3/es/andr/authentication")) {
            res = str(req, "installKey").isEmpty() ? result(5003, "device not registered") : result(2003, "licence expired");
        } else if (path.equals("/v2/es/andr/twilio/access-token")) {
            res = result(5003, "device not registered");
        } else if (path.equals("/v1/es/andr/apps")) {
            res = appList(req);
        } else if (path.equals("/v1/es/andr/app/icons")) {
            for (JsonElement app : array(req, "apps")) icons.add(app.getAsJsonObject().get("appSeq").getAsInt());
            res = result(1000, "ok");
        } else if (path.equals("/v3/es/verify/url")) {
            res = urlScan(req);
        } else if (path.startsWith("/v2/es/andr/terms/versions/")) {
            res = terms(path.substring(path.lastIndexOf('/') + 1), false);
        } else if (path.startsWith("/v2/es/andr/terms/")) {
            res = terms(path.substring(path.lastIndexOf('/') + 1), true);
        } else if (path.equals("/v3/es/andr/inform") || path.equals("/v2/es/andr/controls/feedback")
                || path.equals("/v2/es/andr/twilio/regist")) {
            res = result(1000, "stored");
            copy(req, res, "custSeq");
            copy(req, res, "deviceSeq");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        reply(ex, 200, res);
    }

    private JsonObject appList(JsonObject req) {
        JsonArray noIcons = new JsonArray();
        for (JsonElement e : array(req, "apps")) {
            JsonObject app = e.getAsJsonObject();
            String pkg = str(app, "package");
            Integer seq = appSeqs.get(pkg);
            if (seq == null) appSeqs.put(pkg, seq = appSeqs.size() + 1);
            if (!icons.contains(seq)) {
                JsonObject n = new JsonObject();
                n.addProperty("package", pkg);
                n.addProperty("activityName", str(app, "activityName"));
                n.addProperty("appSeq", seq);
                noIcons.add(n);
            }
        }
        JsonObject res = result(1000, "ok");
        res.add("noIcons", noIcons);
        return res;
    }

    private JsonObject urlScan(JsonObject req) {
        JsonArray verify = new JsonArray();
        for (JsonElement e : array(req, "urls")) {
            String url = decode(e.getAsString());
            String host = url.replaceFirst("^[a-zA-Z]+://", "").split("[/:?#]", 2)[0].toLowerCase();
            boolean unsafe = unsafeHosts.contains(host);
            JsonObject v = new JsonObject();
            v.addProperty("category", unsafe ? "malware" : "safe");
            v.addProperty("result", unsafe ? 1 : 0);
            v.addProperty("serverTime", System.currentTimeMillis());
            v.addProperty("url", url);
            verify.add(v);
        }
        JsonObject data = new JsonObject();
        data.addProperty("redirectUrl", url() + "/blocked");
        data.add("verify", verify);
        JsonObject res = result(1000, "ok");
        res.add("data", data);
        return res;
    }

    /** The newest termId folder of a nation; with texts, its provisions. */
    private JsonObject terms(String nation, boolean texts) throws IOException {
        File[] versions = new File(dataDir, "terms/" + nation).listFiles(File::isDirectory);
        if (versions == null || versions.length == 0) return result(1001, "no terms for " + nation);
        File newest = versions[0];
        for (File v : versions) if (Integer.parseInt(v.getName()) > Integer.parseInt(newest.getName())) newest = v;
        JsonObject item = new JsonObject();
        item.addProperty("nation", nation);
        item.addProperty("termId", newest.getName());
        if (texts) {
            for (String part : new String[]{"serviceTerm", "privacyStat", "personalInfo", "softwareTerm"}) {
                File f = new File(newest, part + ".txt");
                item.addProperty(part, f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "");
            }
        }
        JsonObject data = new JsonObject();
        data.add(texts ? "provisions" : "versions", item);
        JsonObject res = result(1000, "ok");
        res.add("data", data);
        return res;
    }

    private static JsonObject result(int code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("code", String.valueOf(code));
        res.addProperty("message", message);
        return res;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static void copy(JsonObject from, JsonObject to, String key) {
        if (from.has(key)) to.add(key, from.get(key));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void reply(HttpExchange ex, int status, JsonObject res) throws IOException {
        byte[] body = NBABase64.encode(res.toString()).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }
}
