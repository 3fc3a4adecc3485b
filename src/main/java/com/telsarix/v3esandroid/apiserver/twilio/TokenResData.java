/*
 * Token response: the common response fields plus a data object, which TwilioAsyncTask fills
 * through Gson.
 */
package com.telsarix.v3esandroid.apiserver.twilio;

import com.telsarix.v3esandroid.apiserver.common.CommonResData;
import com.telsarix.v3esandroid.apiserver.twilio.array.data;

public class TokenResData extends CommonResData {
    private data data;

    public data getData() {
        return data;
    }

    public void setData(data data) {
        this.data = data;
    }
}
