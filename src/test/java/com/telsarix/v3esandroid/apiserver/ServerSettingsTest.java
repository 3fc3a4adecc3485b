package com.telsarix.v3esandroid.apiserver;

import static org.junit.Assert.assertEquals;

import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;
import com.telsarix.v3esandroid.apiserver.common.AuthUrlInfo;
import com.telsarix.v3esandroid.apiserver.common.NBABase64;
import com.telsarix.v3esandroid.main.QaConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ServerConfig;

@RunWith(RobolectricTestRunner.class)
public class ServerSettingsTest extends ApiServerTestBase {

    @Test
    @Config(qualifiers = "fr")
    public void qaServerTypeSwitchesTheServer() {
        assertEquals(server.url() + "/v3/es/andr/authentication", AuthUrlInfo.getAPIUrl(app, APIServerUrl.AUTH));
        QaConfigPrefs.setServerType(app, QaConfigPrefs.SERVER_TYPE_300);
        // Terms paths carry the language: any language without its own terms gets "jp".
        assertEquals(ServerConfig.Companion.getServerUrl300() + "/v2/es/andr/terms/jp", AuthUrlInfo.getAPIUrl(app, APIServerUrl.EULA_GET_DATA));
    }

    @Test
    public void wireEncodingRoundTripsEveryPadding() {
        for (String s : new String[]{"{}", "{\"a\"}", "{\"ab\"}", "{\"code\":\"1000\"}"}) {
            assertEquals(s, NBABase64.decode(NBABase64.encode(s)));
        }
    }
}
