package com.telsarix.v3esandroid.apiserver.applock;

import com.telsarix.v3esandroid.apiserver.applock.array.NoIcons;
import com.telsarix.v3esandroid.apiserver.common.CommonResData;

import java.util.List;

/**
 * App-lock reply: the apps whose icon the server does not have yet.
 */
public class AppLockResData extends CommonResData {
    private List<NoIcons> noIcons = null;

    public List<NoIcons> getNoIcons() {
        return noIcons;
    }

    public void setNoIcons(List<NoIcons> noIcons) {
        this.noIcons = noIcons;
    }
}
