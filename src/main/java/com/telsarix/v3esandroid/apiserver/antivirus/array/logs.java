/*
 * Holds one antivirus log entry: numeric state, kind, type and category, plus package name, app
 * name, path and result text. Every string setter stores its argument after passing it through
 * UrlUtils.Companion.encodeForUrl, so the getters return the encoded form rather than the text
 * that was set. The integer fields are stored as given.
 */
package com.telsarix.v3esandroid.apiserver.antivirus.array;

import com.telsarix.v3esandroid.utils.UrlUtils;

public class logs {

    private int state;
    private int kind;
    private int type;
    private int category;
    private String packageName;
    private String appName;
    private String path;

    private String result;

    public String getAppName() {
        return appName;
    }

    public int getCategory() {
        return category;
    }

    public int getKind() {
        return kind;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getResult() {
        return result;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    /**
     * Setting and then getting does not round-trip; a caller that needs the plain name must decode
     * the stored value.
     */
    public void setAppName(String appName) {
        this.appName = UrlUtils.Companion.encodeForUrl(appName);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setPackageName(String packageName) {
        this.packageName = UrlUtils.Companion.encodeForUrl(packageName);
    }

    public void setPath(String path) {
        this.path = UrlUtils.Companion.encodeForUrl(path);
    }

    public void setResult(String result) {
        this.result = UrlUtils.Companion.encodeForUrl(result);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }
}
