package stubs.engine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the native logger (SDKLogger), the error-report sender (AHLOHAClient), the
 * attachment hand-over (AttachmentMaker) and the zygote hook of libEngineManager. Logs are
 * appended to the files the SDK opens; reports and attachments are kept in the report folder
 * (reports.log there lists them), where a run can read them. Also the helpers of the engine
 * stand-ins.
 */
public final class NativeSupport {
    /** Trailer that the SDK's integrity check reads: header, 256-byte signature, type, size. */
    private static final int SIGNATURE_BLOCK = 280;

    private static String mainLog;
    private static String secondaryLog;
    private static String reportDir;

    private NativeSupport() {
    }

    // ---- SDKLogger ----

    public static synchronized int b(String logfile) {
        mainLog = logfile;
        return mkParent(logfile) ? 0 : -1;
    }

    public static synchronized int d(String logfile) {
        secondaryLog = logfile;
        return mkParent(logfile) ? 0 : -1;
    }

    public static synchronized int c() {
        mainLog = null;
        secondaryLog = null;
        return 0;
    }

    public static synchronized int e(String key, String log) {
        return mainLog == null ? -17 : append(mainLog, key, log);
    }

    public static synchronized int ay(String key, String log) {
        return mainLog == null ? -17 : append(mainLog, key, log);
    }

    public static synchronized int f(String key, String log) {
        String target = secondaryLog != null ? secondaryLog : mainLog;
        return target == null ? -17 : append(target, key, log);
    }

    public static synchronized int g(String path, String tag, String log, int bufferSize) {
        return mkParent(path) ? append(path, tag, log) : -1;
    }

    // ---- AHLOHAClient, AttachmentMaker ----

    public static synchronized int bp(String path) {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) return -1;
        reportDir = dir.getAbsolutePath();
        return 0;
    }

    /** Keeps the report record's values (module, function, error code, level, text) in reports.log. */
    public static synchronized int br(Object record) {
        if (reportDir == null) return -17;
        String values = "module=" + Fields.get(record, "moduleId") + " function=" + Fields.get(record, "funcId")
                + " error=" + Fields.get(record, "subCode") + " level=" + Fields.get(record, "faultType")
                + " code=" + Fields.get(record, "packedCode") + " detail=" + Fields.get(record, "detail")
                + " report=" + Fields.get(record, "report");
        return append(reportDir + File.separator + "reports.log", "report", values);
    }

    public static synchronized int bq() {
        reportDir = null;
        return 0;
    }

    /** Takes the diagnostic zip: it stays where it is and reports.log names it. */
    public static synchronized int a(String zipPath) {
        File zip = new File(zipPath);
        if (!zip.isFile()) return -15;
        String dir = reportDir != null ? reportDir : zip.getParent();
        return append(dir + File.separator + "reports.log", "attachment", zip.getAbsolutePath() + " " + zip.length());
    }

    public static int zl(Object applicationInfo) {
        return 0;
    }

    // ---- helpers ----

    /** The ABI the engine files are built for, as Android names it. */
    static String abi() {
        String arch = System.getProperty("os.arch", "");
        switch (arch) {
            case "amd64":
            case "x86_64":
                return "x86_64";
            case "aarch64":
            case "arm64":
                return "arm64-v8a";
            case "x86":
            case "i386":
            case "i686":
                return "x86";
            default:
                return "armeabi-v7a";
        }
    }

    private static boolean mkParent(String path) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        return parent.isDirectory() || parent.mkdirs();
    }

    private static int append(String path, String key, String text) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (OutputStream out = new FileOutputStream(path, true)) {
            out.write((time + " [" + key + "] " + text + "\n").getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            out.write(in.readAllBytes());
        }
    }

    /** The content of a file without its signature block, or null when it cannot be read. */
    static byte[] content(File file) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) raf.length()];
            raf.readFully(data);
            int n = data.length;
            if (n >= SIGNATURE_BLOCK && le(data, n - 4) == SIGNATURE_BLOCK && le(data, n - 8) == 1) {
                n -= SIGNATURE_BLOCK;
            }
            byte[] content = new byte[n];
            System.arraycopy(data, 0, content, 0, n);
            return content;
        } catch (IOException e) {
            return null;
        }
    }

    /** The "key=value" lines of a text file ('#' starts a comment), or null. */
    static Map<String, String> readLines(File file) {
        byte[] content = content(file);
        if (content == null) return null;
        Map<String, String> lines = new LinkedHashMap<>();
        for (String line : new String(content, StandardCharsets.ISO_8859_1).split("\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq <= 0) continue;
            lines.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return lines;
    }

    private static int le(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    /** Calls a public method of an SDK object by name, as native code does. */
    static Object call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no method " + name);
    }
}
