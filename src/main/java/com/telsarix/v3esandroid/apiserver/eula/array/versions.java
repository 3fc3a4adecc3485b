/*
 * Holds the reply's versions object: a nation and a termId string that Gson fills by key name,
 * null when absent.
 */
package com.telsarix.v3esandroid.apiserver.eula.array;

public class versions {
    private String nation;
    private String termId;

    public String getNation() {
        return nation;
    }

    public String getTermId() {
        return termId;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }
}
