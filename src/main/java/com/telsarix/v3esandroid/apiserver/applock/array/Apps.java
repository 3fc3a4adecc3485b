/*
 * Holds one app entry mapped to and from JSON with Gson: localized names, a sequence number,
 * package and activity names, a version, an icon and a block time. The four name setters
 * URL-encode their input as UTF-8, so the getters return encoded text, while every other field is
 * stored exactly as given.
 */
package com.telsarix.v3esandroid.apiserver.applock.array;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Apps {
    /**
     * Boxed types default to null, so a value absent from the JSON stays null instead of becoming
     * 0.
     */
    private String name = null;
    private String nameKo = null;
    private String nameEn = null;
    private String nameJa = null;

    private Integer appSeq = null;

    /**
     * Mapped to the JSON key "package", which is a Java keyword and cannot be used as a field
     * name.
     */
    @SerializedName("package")
    private String packageName = null;

    private String activityName = null;
    private String version = null;
    private String icon = null;
    private Long blockTime = null;

    public String getActivityName() {
        return activityName;
    }

    public Integer getAppSeq() {
        return appSeq;
    }

    public Long getBlockTime() {
        return blockTime;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameJa() {
        return nameJa;
    }

    public String getNameKo() {
        return nameKo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setAppSeq(Integer appSeq) {
        this.appSeq = appSeq;
    }

    public void setBlockTime(Long blockTime) {
        this.blockTime = blockTime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        // URLEncoder turns spaces into '+' and non-ASCII characters into %XX UTF-8 bytes, so "a b"
        // is stored as "a+b". Gson fills fields directly, so names read from JSON skip this
        // encoding.
        try {
            this.name = URLEncoder.encode(name, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            this.name = name;
        }
    }

    public void setNameEn(String nameEn) {
        // A null argument leaves any earlier value in place instead of clearing it.
        if(nameEn == null){
            return;
        }

        try {
            this.nameEn = URLEncoder.encode(nameEn, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            this.nameEn = nameEn;
        }
    }

    public void setNameJa(String nameJa) {
        if(nameJa == null){
            return;
        }

        try {
            this.nameJa = URLEncoder.encode(nameJa, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            this.nameJa = nameJa;
        }
    }

    public void setNameKo(String nameKo) {
        if(nameKo == null){
            return;
        }

        try {
            this.nameKo = URLEncoder.encode(nameKo, "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            this.nameKo = nameKo;
        }
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
