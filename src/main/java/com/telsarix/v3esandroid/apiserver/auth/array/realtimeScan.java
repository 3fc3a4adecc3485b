/*
 * Holds the realtime scan policy as a use-flag string and a cycle object, both null until set.
 * reserveScan and reserveUpdate have the same shape.
 */
package com.telsarix.v3esandroid.apiserver.auth.array;

public class realtimeScan {

    private String useYn;
    private cycle cycle;

    public cycle getCycle() {
        return cycle;
    }

    public String getUseYn() {
        return useYn;
    }

    public void setCycle(com.telsarix.v3esandroid.apiserver.auth.array.cycle cycle) {
        this.cycle = cycle;
    }

    public void setUseYn(String useYn) {
        this.useYn = useYn;
    }
}
