package com.telsarix.v3esandroid.apiserver.applock.array;

import com.google.gson.annotations.SerializedName;

/**
 * One app of the list reply whose icon is to be uploaded under its appSeq.
 */
public class NoIcons {
    @SerializedName("package")
    private String packageName = null;
    private String activityName = null;
    private Integer appSeq = null;

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public Integer getAppSeq() {
        return appSeq;
    }
}
