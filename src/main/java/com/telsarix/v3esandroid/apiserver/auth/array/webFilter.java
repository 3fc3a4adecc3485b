package com.telsarix.v3esandroid.apiserver.auth.array;

/**
 * Web filter policy of the AUTH reply, mirrored back in policyState as webFilterYn and
 * webFilterType: useYn turns web filtering on, type is the filter type (WebFilterSettings).
 */
public class webFilter {

    private String useYn;
    private int type;

    public int getType() {
        return type;
    }

    public String getUseYn() {
        return useYn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUseYn(String useYn) {
        this.useYn = useYn;
    }
}
