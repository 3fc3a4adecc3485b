package stubs.engine;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the updater engine of libEngineManager (the natives of
 * com.telsarix.enginesdk.up.EngineManagerWrapper). An update reads the update server from the
 * updater's setting SUarez/share/ds.svr ("server=" a local folder, or a file: URL of one); the
 * engine files there whose "version=" is newer than the installed ones are copied over the
 * installed ones (they keep their signature block, which the engines check when they load).
 * Without a server, or with nothing newer, it reports that the engine is current (2). The licence
 * check and licence authentication have no licence server to ask and are always refused; no
 * licence data means no operation flags (every licence-gated feature stays off).
 */
public final class UpEngineManager {
    private static final String[] ENGINE_FILES = {"v3mobilen.v3d", "v3mobiled.v3d", "v3mobiled2.v3d", "mdti.mtd", "rootchecker2.rcd"};
    /** Refused: no licence server. */
    static final int LICENSE_REFUSED = -1000;
    /** File signature checking failed (ErrorCodes.CODE_NEG_3014). */
    private static final int SIGNATURE_FAILED = -3014;

    private static Map<String, String> lib;
    private static String basePath;
    private static String androidId;
    private static volatile boolean cancelled;
    private static volatile int down, totalDown, copied, totalCopy;

    private UpEngineManager() {
    }

    public static String o() {
        return NativeSupport.abi();
    }

    /** Loads the updater file; -401 when it is missing or damaged. */
    public static synchronized int p(int kind, String libPath) {
        Map<String, String> loaded = NativeSupport.readLines(new File(libPath));
        if (loaded == null || loaded.get("engine") == null) return -401;
        lib = loaded;
        return 0;
    }

    /** Unloads. */
    public static synchronized int q(int kind) {
        lib = null;
        return 0;
    }

    /** Work folder ("<files>/telsarix/") and SDK level. */
    public static synchronized int be(String path, int sdk) {
        if (lib == null) return -17;
        basePath = path.endsWith(File.separator) ? path : path + File.separator;
        return 0;
    }

    public static synchronized int bt(String id) {
        androidId = id;
        return 0;
    }

    /** The licence check for this package: refused, there is no licence server to ask. */
    public static int bf(String license, String packageName) {
        return license == null || license.trim().isEmpty() || packageName == null ? -1011 : LICENSE_REFUSED;
    }

    /** The add-on licence check: refused as bf() is. */
    public static int bg(String[] addOns, String packageName) {
        return addOns == null ? -1011 : LICENSE_REFUSED;
    }

    /** Licence authentication: refused, there is no licence server. */
    public static int bi(Object requestor, Object licenseInfo) {
        Fields.set(licenseInfo, "code", LICENSE_REFUSED);
        Fields.set(licenseInfo, "active", false);
        return LICENSE_REFUSED;
    }

    /** Operation flags from the licence data: none. */
    public static int bm() {
        return 0;
    }

    /** Engine flag and add-on flag of a licence: none. */
    public static int bv(String name) {
        return 0;
    }

    public static int bn(String name) {
        return 0;
    }

    /** Activation code and licence data need the licence server. */
    public static int ro(String key, StringBuffer out) {
        return LICENSE_REFUSED;
    }

    public static int by(String path, StringBuffer out) {
        return LICENSE_REFUSED;
    }

    /** Client id: the device id given by bt(). */
    public static int bw(String packageName, StringBuffer out) {
        if (androidId == null) return -17;
        out.append(androidId);
        return 0;
    }

    /** Writes the licence status flags into the licence data folder. */
    public static int wo(int flags, String dir) {
        File f = new File(dir);
        if (!f.isDirectory() && !f.mkdirs()) return -1;
        try (RandomAccessFile raf = new RandomAccessFile(new File(f, "status"), "rw")) {
            raf.setLength(0);
            raf.writeInt(flags);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The product code from code.prod. */
    public static int v(int kind) {
        if (basePath == null) return -17;
        Map<String, String> prod = NativeSupport.readLines(new File(basePath + "engine/code.prod"));
        try {
            return prod == null ? -1 : Integer.parseInt(prod.get("product"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int bo() {
        return lib == null ? 0 : 1;
    }

    public static int t(int kind) {
        return bo();
    }

    public static int u(int kind) {
        return bo();
    }

    public static synchronized int s(int mode, TreeMap<String, String> map) {
        if (lib == null) return -17;
        if (mode != 5) {
            map.put("libupdater.so", lib.get("engine"));
            if (lib.get("Ambass") != null) map.put("Ambass", lib.get("Ambass"));
            if (lib.get("SUarez") != null) map.put("SUarez", lib.get("SUarez"));
        }
        return 0;
    }

    public static synchronized int j(int mode, StringBuffer out) {
        if (lib == null) return -17;
        out.append("updater ").append(lib.get("engine"));
        return 0;
    }

    public static byte[] dscc(String path) {
        return NativeSupport.content(new File(path));
    }

    /** Cancels a running update. */
    public static int bj() {
        cancelled = true;
        return 0;
    }

    /** Progress poll: copies the counters into the callback info. */
    public static int bk(Object callbackInfo) {
        Fields.set(callbackInfo, "downCount", down);
        Fields.set(callbackInfo, "totalDownCount", totalDown);
        Fields.set(callbackInfo, "copyCount", copied);
        Fields.set(callbackInfo, "totalCopyCount", totalCopy);
        return 0;
    }

    /**
     * The update: see the class comment. The newer files are downloaded first and each must pass
     * the SDK's integrity check, as the shipped files do; one that fails refuses the update and
     * the installed files stay. 0 = updated, 2 = current, -100 = cancelled, -3014 = a file's
     * signature check failed.
     */
    public static int bh(Object request, Object result) {
        String workDir = Fields.get(request, "workDir");
        File engineDir = new File(workDir, "engine");
        cancelled = false;
        down = totalDown = copied = totalCopy = 0;
        File source = updateSource(new File(engineDir, "SUarez/share/ds.svr"));
        List<String> updated = new ArrayList<>();
        if (source != null) {
            List<String> newer = new ArrayList<>();
            for (String name : ENGINE_FILES) {
                if (version(new File(source, name)) > version(new File(engineDir, name))) newer.add(name);
            }
            totalDown = totalCopy = newer.size();
            // Every downloaded file must pass the SDK's integrity check before any is installed.
            for (String name : newer) {
                if (cancelled) return -100;
                File staged = new File(engineDir, "SUarez/down/" + name);
                try {
                    staged.getParentFile().mkdirs();
                    NativeSupport.copy(new File(source, name), staged);
                } catch (IOException e) {
                    return -1;
                }
                if (!signed(request, staged)) return SIGNATURE_FAILED;
                down++;
            }
            for (String name : newer) {
                if (cancelled) return -100;
                File target = new File(engineDir, name);
                try {
                    NativeSupport.copy(new File(engineDir, "SUarez/down/" + name), target);
                    copied++;
                    updated.add(target.getAbsolutePath());
                } catch (IOException e) {
                    return -1;
                }
            }
        }
        Fields.set(result, "downCount", down);
        Fields.set(result, "totalDownCount", totalDown);
        Fields.set(result, "copyCount", copied);
        Fields.set(result, "totalCopyCount", totalCopy);
        Fields.set(result, "updatedItems", updated.toArray(new String[0]));
        return updated.isEmpty() ? 2 : 0;
    }

    /**
     * The SDK's integrity check of engine files (SDKVerify.verifyFiles: the signature block made as
     * for the shipped files), reached through the SDK's symbol table (121, 122) as the engine does.
     */
    private static boolean signed(Object request, File file) {
        try {
            ClassLoader loader = request.getClass().getClassLoader();
            String[] symbols = (String[]) Class.forName("com.telsarix.enginesdk.ST", true, loader).getField("n").get(null);
            Constructor<?> ctor = Class.forName(symbols[121], true, loader).getDeclaredConstructor();
            ctor.setAccessible(true);
            Object verifier = ctor.newInstance();
            return (Boolean) NativeSupport.call(verifier, symbols[122], (Object) new String[]{file.getAbsolutePath()});
        } catch (ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    private static File updateSource(File setting) {
        Map<String, String> lines = NativeSupport.readLines(setting);
        String server = lines == null ? null : lines.get("server");
        if (server == null) return null;
        if (server.startsWith("file:")) server = server.substring(5).replaceFirst("^//", "");
        File dir = new File(server);
        return dir.isDirectory() ? dir : null;
    }

    private static long version(File file) {
        Map<String, String> lines = NativeSupport.readLines(file);
        try {
            return lines == null || lines.get("version") == null ? -1 : Long.parseLong(lines.get("version"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
