/*
 * Gson target for the decoded reply: the fields of CommonResData plus a nested data object.
 */
package com.telsarix.v3esandroid.apiserver.eula;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.eula.array.data;

public class EulaResData extends CommonResData {

    private data data;

    public data getData() {
        return data;
    }

    public void setData(data data) {
        this.data = data;
    }
}
