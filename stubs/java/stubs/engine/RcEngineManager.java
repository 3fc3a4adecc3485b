package stubs.engine;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telsarix.enginesdk.SDKManager;
import com.telsarix.enginesdk.ST;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the root/tamper-check engine of libEngineManager (the natives of
 * com.telsarix.enginesdk.rc.EngineManagerWrapper). Its rules come from rootchecker2.rcd beside the
 * engine file:
 * "rule.ID=category|subcategory|path|/file/that/must/not/exist|description",
 * "rule.ID=category|subcategory|prop|property=value|description" (a system property), and
 * "rule.ID=category|subcategory|service|mode:target:needle:...|description" (handed to the SDK's
 * self-test service through ServiceDetectionBinder, symbols 155/156, as the engine does; the
 * service's answer, left in the root-check engine's debug flag, decides the rule) and
 * "apps.CATEGORY=package,package" (apps listed by the app-list check). A check looks at those
 * paths and properties as the app sees them; a rule counts only if the request's detection
 * flags hold its category.
 */
public final class RcEngineManager {
    private static final String RULES = "rootchecker2.rcd";

    private static String engineVersion;
    private static String rulesVersion;
    private static Map<String, String> rules;
    private static int options;
    private static volatile boolean running;

    private RcEngineManager() {
    }

    public static String o() {
        return NativeSupport.abi();
    }

    /** Loads the engine file; -401 when it or its rules are missing or damaged. */
    public static synchronized int ah(int key, String libPath, String codePath) {
        File lib = new File(libPath);
        String version = AvEngineManager.SignatureDb.readValue(lib, "engine");
        Map<String, String> loaded = NativeSupport.readLines(new File(lib.getParentFile(), RULES));
        if (version == null || loaded == null || loaded.get("version") == null) {
            return -401;
        }
        engineVersion = version;
        rulesVersion = loaded.get("version");
        rules = loaded;
        return 0;
    }

    /** Unloads. */
    public static synchronized int q(int kind) {
        rules = null;
        running = false;
        return 0;
    }

    /** Stops a running check. */
    public static int au() {
        running = false;
        return 0;
    }

    public static int av(int option) {
        options |= option;
        return 0;
    }

    public static synchronized int s(int mode, TreeMap<String, String> map) {
        if (rules == null) return -17;
        if (mode != 5) {
            map.put("librcengine.so", engineVersion);
            map.put(RULES, rulesVersion);
        }
        return 0;
    }

    public static synchronized int j(int mode, StringBuffer buffer) {
        if (rules == null) return -17;
        buffer.append("root check engine ").append(engineVersion).append(", rules ").append(rulesVersion);
        return 0;
    }

    public static int t(int kind) {
        return state();
    }

    public static int u(int kind) {
        return state();
    }

    public static int v(int kind) {
        return state();
    }

    private static int state() {
        return rules == null ? 0 : running ? 2 : 1;
    }

    /**
     * Runs the rules whose category the request's detection flags hold; the first that matches
     * fills the info (rule id, description, category, subcategory, the path or property).
     */
    public static int an(Object request, Object info) {
        Map<String, String> current = rules;
        if (current == null) return -17;
        int flags = Fields.<Integer>get(request, "detectionFlags");
        running = true;
        try {
            for (Map.Entry<String, String> e : current.entrySet()) {
                if (!running) return -100;
                if (!e.getKey().startsWith("rule.")) continue;
                String[] r = e.getValue().split("\\|", 5);
                if (r.length < 5) continue;
                int category = Integer.parseInt(r[0].trim());
                if ((flags & category) == 0) continue;
                if (r[2].trim().equals("service") ? !serviceDetects(request, r[3].trim()) : !matches(r[2].trim(), r[3].trim())) continue;
                Fields.set(info, "code", Integer.parseInt(e.getKey().substring(5)));
                Fields.set(info, "name", r[4].trim());
                Fields.set(info, "category", category);
                Fields.set(info, "subCategory", Integer.parseInt(r[1].trim()));
                Fields.set(info, "detail", r[3].trim());
                return 0;
            }
            return 0;
        } finally {
            running = false;
        }
    }

    private static boolean matches(String kind, String arg) {
        if (kind.equals("path")) {
            return new File(arg).exists();
        }
        if (kind.equals("prop")) {
            int eq = arg.indexOf('=');
            return eq > 0 && arg.substring(eq + 1).equals(systemProperty(arg.substring(0, eq)));
        }
        return false;
    }

    /**
     * Calls ServiceDetectionBinder.bindAndDetect (ST.n[155], ST.n[156]) with the rule and waits up
     * to 5 s, off the main thread, for the binder to unbind, which it does after storing the
     * service's answer in the root-check engine's debug flag (0x040000); that flag is the answer.
     */
    private static boolean serviceDetects(Object request, String rule) {
        final CountDownLatch answered = new CountDownLatch(1);
        Context context = new ContextWrapper(Fields.<Context>get(request, "context")) {
            @Override
            public void unbindService(ServiceConnection connection) {
                super.unbindService(connection);
                answered.countDown();
            }
        };
        try {
            Constructor<?> c = Class.forName(ST.n[155]).getDeclaredConstructor();
            c.setAccessible(true);
            Method bind = c.getDeclaringClass().getDeclaredMethod(ST.n[156], Context.class, String[].class);
            bind.setAccessible(true);
            bind.invoke(c.newInstance(), context, new String[] {rule});
            if (Looper.myLooper() != Looper.getMainLooper()) answered.await(5, TimeUnit.SECONDS);
            Object engine = SDKManager.getInstance().getEngine(2);
            return engine != null && (Fields.<Integer>get(engine, "statusFlags") & 0x040000) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static String systemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * The installed apps that the rules list, by category: category 1 (root managers) always,
     * the others when the config's mode has bit 1.
     */
    public static int ax(Object config, HashMap<Integer, ArrayList<String>> map) {
        Map<String, String> current = rules;
        if (current == null) return -17;
        Context context = Fields.get(config, "context");
        int mode = Fields.<Integer>get(config, "mode");
        ArrayList<String> installed = new ArrayList<>();
        for (PackageInfo p : context.getPackageManager().getInstalledPackages(0)) {
            installed.add(p.packageName);
        }
        for (Map.Entry<String, String> e : current.entrySet()) {
            if (!e.getKey().startsWith("apps.")) continue;
            int category = Integer.parseInt(e.getKey().substring(5));
            if (category != 1 && (mode & 1) == 0) continue;
            ArrayList<String> found = new ArrayList<>();
            for (String pkg : e.getValue().split(",")) {
                if (installed.contains(pkg.trim())) found.add(pkg.trim());
            }
            map.put(category, found);
        }
        return 0;
    }

    /** Options object for the check: accepted as given. */
    public static int aw(Object scanConfig) {
        return rules == null ? -17 : 0;
    }

    /** Context info, named info and auth tokens need the TDS server, which is not here. */
    public static int ap(Object contextHolder, StringBuffer info) {
        return -19;
    }

    public static int as(Object contextHolder, StringBuffer info) {
        return -19;
    }

    public static int at(Object contextHolder, String info) {
        return -19;
    }

    public static int aq(String key, StringBuffer value) {
        return -19;
    }

    public static int ar(String name, StringBuffer info) {
        return -19;
    }
}
