package stubs.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the anti-virus engine of libEngineManager (the natives of
 * com.telsarix.enginesdk.antivirus.EngineManagerWrapper). Loading reads the engine file's version
 * and the signature database v3mobilen.v3d beside it ("name=hex of pattern" lines). A scan reads the
 * file, or each entry of an app package, and reports the first signature whose pattern the
 * content holds; the shipped database holds the standard anti-malware test file (EICAR).
 */
public final class AvEngineManager {
    private static final String SIGNATURES = "v3mobilen.v3d";
    private static final String[] OTHER_FILES = {"v3mobiled.v3d", "v3mobiled2.v3d", "mdti.mtd"};

    private static String engineDir;
    private static String engineVersion;
    private static SignatureDb db;
    private static volatile boolean cancelled;
    private static volatile boolean running;
    private static volatile int total, completed, detected;
    private static Object currentResult;
    private static int networkMode = -1;
    private static final List<String> outbox = new ArrayList<>();

    private AvEngineManager() {
    }

    // ---- engine ----

    public static String o() {
        return NativeSupport.abi();
    }

    /** Loads the engine file at libPath; -401 when it is missing or damaged. */
    public static synchronized int p(int kind, String libPath) {
        File lib = new File(libPath);
        String version = SignatureDb.readValue(lib, "engine");
        if (version == null) {
            return -401;
        }
        SignatureDb loaded = SignatureDb.load(new File(lib.getParentFile(), SIGNATURES));
        if (loaded == null) {
            return -401;
        }
        engineDir = lib.getParent();
        engineVersion = version;
        db = loaded;
        cancelled = false;
        return 0;
    }

    /** Releases the engine. */
    public static synchronized int q(int kind) {
        engineDir = null;
        db = null;
        running = false;
        cancelled = false;
        return 0;
    }

    public static synchronized int s(int mode, TreeMap<String, String> map) {
        if (engineDir == null) return -17;
        if (mode == 5) {
            for (String name : OTHER_FILES) {
                String v = SignatureDb.readValue(new File(engineDir, name), "version");
                if (v != null) map.put(name, v);
            }
            return 0;
        }
        // an update may have replaced the signature database: read it again
        SignatureDb fresh = SignatureDb.load(new File(engineDir, SIGNATURES));
        if (fresh != null) db = fresh;
        map.put("libavengine.so", engineVersion);
        map.put(SIGNATURES, db.version);
        return 0;
    }

    public static synchronized int j(int mode, StringBuffer buffer) {
        if (engineDir == null) return -17;
        if (mode == 3) {
            for (String name : db.names()) buffer.append(name).append('\n');
        } else {
            buffer.append("engine ").append(engineVersion).append(", signatures ").append(db.version)
                    .append(", ").append(db.names().size()).append(" patterns");
        }
        return 0;
    }

    /** Starts the engine's worker. */
    public static int v(int kind) {
        if (engineDir == null) return -17;
        running = true;
        return 0;
    }

    /** Stops the engine's worker (and file sending). */
    public static int ae() {
        running = false;
        return 0;
    }

    public static int t(int kind) {
        return state();
    }

    public static int u(int kind) {
        return state();
    }

    private static int state() {
        return engineDir == null ? 0 : running ? 2 : 1;
    }

    /** The engine takes commands only through the calls above. */
    public static int sa(Object param, Object command) {
        return -18;
    }

    // ---- file sending ----

    public static int aa(int mode) {
        networkMode = mode;
        return 0;
    }

    /** Files waiting to be sent. */
    public static synchronized int ab() {
        return outbox.size();
    }

    public static synchronized int ac(Object properties) {
        String path = Fields.get(properties, "path");
        if (path == null || !new File(path).isFile()) return -15;
        outbox.add(path);
        return 0;
    }

    /**
     * Sends the waiting files: each is copied to the engine's upload folder, where a run can read
     * it, and the handler gets one message per file (what = files left).
     */
    public static int ad(Object handler) {
        List<String> files;
        synchronized (AvEngineManager.class) {
            if (engineDir == null) return -17;
            if (networkMode < 0) return -19;
            files = new ArrayList<>(outbox);
            outbox.clear();
        }
        File upload = new File(engineDir, "upload");
        if (!upload.isDirectory() && !upload.mkdirs()) return -1;
        int left = files.size();
        for (String path : files) {
            try {
                NativeSupport.copy(new File(path), new File(upload, new File(path).getName()));
            } catch (IOException e) {
                return -1;
            }
            left--;
            if (handler instanceof Handler) {
                ((Handler) handler).sendEmptyMessage(left);
            }
        }
        return 0;
    }

    // ---- scans ----

    /** Scans one file or installed app; fills the detection when a signature matches. */
    public static int w(Object target, Object detection) {
        SignatureDb current = db;
        if (current == null) return -17;
        String path = Fields.get(target, "path");
        String pkg = Fields.get(target, "packageName");
        int fd = Fields.<Integer>get(target, "fd");
        try (InputStream in = path != null ? new FileInputStream(path)
                : new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.adoptFd(fd))) {
            Match match = current.scan(in);
            if (match != null) {
                fill(detection, path != null ? path : String.valueOf(Fields.<Uri>get(target, "uri")), pkg, match);
            }
            return 0;
        } catch (IOException e) {
            return -4;
        }
    }

    /**
     * List scan: the installed apps (application scope 1 leaves out system apps, 2 takes all),
     * the files under the target path, or the target URIs through the storage access manager.
     * Progress is kept for z(); y() cancels (-100).
     */
    public static int x(Object element, Object result) {
        SignatureDb current = db;
        if (current == null) return -17;
        Context context = Fields.get(element, "context");
        int kind = Fields.<Integer>get(element, "scanMode");
        int appScope = Fields.<Integer>get(element, "applicationScope");
        boolean malware = Fields.<Integer>get(element, "scanMal") != 0;

        List<String[]> targets = new ArrayList<>();
        if (appScope > 0) {
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                if (appScope == 1 && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
                if (info.sourceDir != null) targets.add(new String[]{info.sourceDir, info.packageName});
            }
        }
        if (kind == 1) {
            collect(new File((String) Fields.get(element, "targetPath")), targets);
        }
        synchronized (AvEngineManager.class) {
            currentResult = result;
            total = targets.size();
            completed = 0;
            detected = 0;
        }
        try {
            if (kind == 2) {
                Object access = Fields.get(element, "scanOptions");
                Object tracker = Fields.get(element, "tracker");
                for (Uri uri : Fields.<Uri[]>get(element, "targetUris")) {
                    total += ((Long) NativeSupport.call(access, "getFilesCount", uri)).intValue();
                    NativeSupport.call(access, "traverse", uri, tracker);
                    if (cancelled) return -100;
                }
            }
            for (String[] t : targets) {
                if (cancelled) return -100;
                try (InputStream in = new FileInputStream(t[0])) {
                    Match match = malware ? current.scan(in) : null;
                    if (match != null) addDetection(result, t[0], t[1], match);
                } catch (IOException ignored) {
                    // unreadable entries count as scanned
                }
                completed++;
            }
            return cancelled ? -100 : 0;
        } finally {
            z(result);
            synchronized (AvEngineManager.class) {
                currentResult = null;
                cancelled = false;
            }
        }
    }

    /** Scans the file descriptors that the storage traversal hands over (-1 pads the batch). */
    public static int af(int[] fds) {
        SignatureDb current = db;
        Object result = currentResult;
        if (current == null) return -17;
        for (int fd : fds) {
            if (fd < 0) continue;
            if (cancelled) return -100;
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.adoptFd(fd))) {
                Match match = current.scan(in);
                if (match != null && result != null) addDetection(result, "fd:" + fd, null, match);
            } catch (IOException ignored) {
            }
            completed++;
        }
        return 0;
    }

    /** Cancels the running list scan. */
    public static int y() {
        cancelled = true;
        return 0;
    }

    /** Copies the running scan's counters into the given result. */
    public static int z(Object result) {
        Fields.set(result, "totalCount", total);
        Fields.set(result, "completedCount", completed);
        Fields.set(result, "detectedCount", detected);
        return 0;
    }

    private static void collect(File file, List<String[]> targets) {
        File[] children = file.listFiles();
        if (children == null) {
            if (file.exists()) targets.add(new String[]{file.getAbsolutePath(), null});
            return;
        }
        for (File child : children) collect(child, targets);
    }

    private static synchronized void addDetection(Object result, String path, String pkg, Match match) {
        try {
            ArrayList<Object> detections = Fields.get(result, "detections");
            Class<?> type = Class.forName("com.telsarix.enginesdk.antivirus.ScanDetection", true,
                    result.getClass().getClassLoader());
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object detection = ctor.newInstance();
            fill(detection, path, pkg, match);
            detections.add(detection);
            detected++;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fill(Object detection, String path, String pkg, Match match) {
        Fields.set(detection, "filePath", path);
        Fields.set(detection, "signatureId", match.id);
        Fields.set(detection, "signatureName", match.name);
        Fields.set(detection, "signatureNameId", (long) match.id);
        Fields.set(detection, "malwareType", 1);
        Fields.set(detection, "detectDepth", match.entry == null ? 0 : 1);
        Fields.set(detection, "fileType", match.entry == null ? 0 : 1);
        Fields.set(detection, "pkgName", pkg);
    }

    static final class Match {
        final int id;
        final String name;
        final String entry;

        Match(int id, String name, String entry) {
            this.id = id;
            this.name = name;
            this.entry = entry;
        }
    }

    /** The "name=hex of pattern" lines of a signature file (its signature block left out). */
    static final class SignatureDb {
        final String version;
        private final Map<String, byte[]> patterns;

        private SignatureDb(String version, Map<String, byte[]> patterns) {
            this.version = version;
            this.patterns = patterns;
        }

        List<String> names() {
            return new ArrayList<>(patterns.keySet());
        }

        static SignatureDb load(File file) {
            Map<String, String> lines = NativeSupport.readLines(file);
            if (lines == null || lines.get("version") == null) return null;
            Map<String, byte[]> patterns = new TreeMap<>();
            try {
                for (Map.Entry<String, String> e : lines.entrySet()) {
                    if (!e.getKey().equals("version")) {
                        patterns.put(e.getKey(), hex(e.getValue()));
                    }
                }
            } catch (NumberFormatException e) {
                return null;   // a damaged database
            }
            return new SignatureDb(lines.get("version"), patterns);
        }

        /** Patterns are kept as hex, so that the database itself holds none of them. */
        private static byte[] hex(String text) {
            byte[] out = new byte[text.length() / 2];
            for (int i = 0; i < out.length; i++) {
                out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            return out;
        }

        static String readValue(File file, String key) {
            Map<String, String> lines = NativeSupport.readLines(file);
            return lines == null ? null : lines.get(key);
        }

        /** Reads the content (and, for a zip, each entry) and returns the first match. */
        Match scan(InputStream in) throws IOException {
            byte[] content = in.readAllBytes();
            Match match = match(content, null);
            if (match != null || content.length < 4 || content[0] != 'P' || content[1] != 'K') {
                return match;
            }
            try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(content))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    match = match(zip.readAllBytes(), entry.getName());
                    if (match != null) return match;
                }
            }
            return null;
        }

        private Match match(byte[] content, String entry) {
            int id = 0;
            for (Map.Entry<String, byte[]> p : patterns.entrySet()) {
                id++;
                if (indexOf(content, p.getValue()) >= 0) return new Match(id, p.getKey(), entry);
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern) {
            outer:
            for (int i = 0; i + pattern.length <= data.length; i++) {
                for (int k = 0; k < pattern.length; k++) {
                    if (data[i + k] != pattern[k]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
