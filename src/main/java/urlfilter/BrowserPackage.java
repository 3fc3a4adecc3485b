package urlfilter;

/**
 * The browser and in-app-browser packages URL detection watches.
 */
public enum BrowserPackage {
    CHROME("com.android.chrome"),
    SAMSUNG_BROWER("com.sec.android.app.sbrowser"),
    OPERA("com.opera.browser"),
    LINE("jp.naver.line.android"),
    INSTAGRAM("com.instagram.android"),
    FACEBOOK("com.facebook.katana"),
    FACEBOOK_MESSENGER("com.facebook.orca");

    public final String packageName;

    BrowserPackage(String packageName) {
        this.packageName = packageName;
    }

    public String packageName() {
        return packageName;
    }
}
