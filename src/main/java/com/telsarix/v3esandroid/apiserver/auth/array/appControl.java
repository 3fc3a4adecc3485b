package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * App control policy of the AUTH reply, mirrored back in policyState as appControlYn and
 * appControlWhiteListYn: useYn turns app control on, whiteListYn makes the list the allowed apps.
 */
public class appControl {

    private String useYn;
    private String whiteListYn;

    public String getUseYn() {
        return useYn;
    }

    public String getWhiteListYn() {
        return whiteListYn;
    }

    public void setUseYn(String useYn) {
        this.useYn = useYn;
    }

    public void setWhiteListYn(String whiteListYn) {
        this.whiteListYn = whiteListYn;
    }
}
