/*
 * Holds the reserved scan policy as a use flag and a cycle object. useYn starts as null, and the
 * cycle field names the same cycle type in fully qualified form.
 */
package com.telsarix.v3esandroid.apiserver.auth.array;

public class reserveScan {

    private String useYn = null;
    private com.telsarix.v3esandroid.apiserver.auth.array.cycle cycle;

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
