package com.telsarix.v3esandroid.apiserver.twilio.array;

/**
 * Data of the access-token reply: the Twilio Voice access token.
 */
public class data {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
