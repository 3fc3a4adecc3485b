/*
 * Holds the reply's data object, pairing a versions record with a provisions record. Gson fills
 * each by its field name, and either stays null when its key is absent from the JSON.
 */
package com.telsarix.v3esandroid.apiserver.eula.array;

public class data {
    private versions versions;
    private provisions provisions;

    public com.telsarix.v3esandroid.apiserver.eula.array.provisions getProvisions() {
        return provisions;
    }

    public com.telsarix.v3esandroid.apiserver.eula.array.versions getVersions() {
        return versions;
    }

    public void setProvisions(com.telsarix.v3esandroid.apiserver.eula.array.provisions provisions) {
        this.provisions = provisions;
    }

    public void setVersions(com.telsarix.v3esandroid.apiserver.eula.array.versions versions) {
        this.versions = versions;
    }
}
