/*
 * Plain holder for the reply's provisions object: six string fields, each filled by Gson from the
 * JSON key of the same name and left null when that key is absent. It shares nation and termId
 * with versions and adds four more strings. The class only stores the values and never checks or
 * converts them.
 */
package com.telsarix.v3esandroid.apiserver.eula.array;

public class provisions {
    private String nation;
    private String termId;
    private String serviceTerm;
    private String privacyStat;
    private String personalInfo;
    private String softwareTerm;

    public String getNation() {
        return nation;
    }

    public String getPersonalInfo() {
        return personalInfo;
    }

    public String getPrivacyStat() {
        return privacyStat;
    }

    public String getServiceTerm() {
        return serviceTerm;
    }

    public String getSoftwareTerm() {
        return softwareTerm;
    }

    public String getTermId() {
        return termId;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPersonalInfo(String personalInfo) {
        this.personalInfo = personalInfo;
    }

    public void setPrivacyStat(String privacyStat) {
        this.privacyStat = privacyStat;
    }

    public void setServiceTerm(String serviceTerm) {
        this.serviceTerm = serviceTerm;
    }

    public void setSoftwareTerm(String softwareTerm) {
        this.softwareTerm = softwareTerm;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }
}
