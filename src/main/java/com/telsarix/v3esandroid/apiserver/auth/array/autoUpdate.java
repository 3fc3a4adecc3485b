/*
 * Holds the auto-update policy from the auth reply as two strings, a use flag and a cycle, both
 * null until filled.
 */
package com.telsarix.v3esandroid.apiserver.auth.array;

public class autoUpdate {

    private String useYn = null;
    private String cycle = null;

    public String getCycle() {
        return cycle;
    }

    public String getUseYn() {
        return useYn;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public void setUseYn(String useYn) {
        this.useYn = useYn;
    }
}
