/*
 * Holds the reserved update policy as the same pair used by reserveScan, a use-flag string and a
 * cycle object, both null until filled.
 */
package com.telsarix.v3esandroid.apiserver.auth.array;

public class reserveUpdate {

    private String useYn = null;
    private cycle cycle;

    public cycle getCycle() {
        return cycle;
    }

    public String getUseYn() {
        return useYn;
    }

    public void setCycle(cycle cycle) {
        this.cycle = cycle;
    }

    public void setUseYn(String useYn) {
        this.useYn = useYn;
    }
}
