package v2;

/**
 * The browsers web filtering offers, each with its own switch in the browser list.
 */
public enum WebFilterBrowser {
    CHROME("com.android.chrome"),
    SAMSUNG("com.sec.android.app.sbrowser");

    public final String packageName;

    WebFilterBrowser(String packageName) {
        this.packageName = packageName;
    }

    /** The browser with this package name, or null. */
    public static WebFilterBrowser parse(String packageName) {
        for (WebFilterBrowser v : values()) {
            if (v.packageName.equals(packageName)) return v;
        }
        return null;
    }
}
