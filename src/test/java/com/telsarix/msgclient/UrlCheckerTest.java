package com.telsarix.msgclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telsarix.msgclient.parser.MessageParser;
import com.telsarix.msgclient.parser.ParsedMessage;
import com.telsarix.msgclient.urlcheck.UrlCheckResponse;
import com.telsarix.msgclient.urlcheck.UrlChecker;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.msgserver.MsgAnalysisServer;

// msgclient is a library: it runs under a plain Application.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlCheckerTest {

    @Test
    public void followsRedirectsToADownloadAndBroadcastsTheResult() throws Exception {
        MsgAnalysisServer server = MsgAnalysisServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            UrlChecker checker = new UrlChecker(server.url(), app);
            String page = server.url() + "/home";
            String link = server.url() + "/r/2/dl/app.apk";
            checker.checkResponse(new Intent("test.URL_CHECKED"),
                    new UrlCheckResponse("see " + page + " and get " + link, new ArrayList<>(Arrays.asList(0, 6))));

            // Robolectric's WebView loads nothing: play its part, following the redirects and starting the download.
            WebView webView = ReflectionHelpers.getField(checker, "webView");
            ShadowWebView web = shadowOf(webView);
            String url = web.getLastLoadedUrl();
            while (true) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setInstanceFollowRedirects(false);
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                if (location == null) break;
                url = server.url() + location;
                web.getWebViewClient().shouldOverrideUrlLoading(webView, url);
            }
            web.getDownloadListener().onDownloadStart(url, "test", null, "application/vnd.android.package-archive", 8);

            List<Intent> sent = new ArrayList<>();
            for (int i = 0; i < 400 && sent.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                sent = shadowOf(app).getBroadcastIntents();
            }
            UrlCheckResponse response = sent.get(0).getParcelableExtra(UrlChecker.EXTRA_RESPONSE);
            assertEquals(Arrays.asList(link), response.getOriginUrls());
            assertEquals(Arrays.asList(server.url() + "/dl/app.apk"), response.getDestUrls());
            assertEquals(Arrays.asList(UrlChecker.STATUS_SAFE), response.getResultCodes());
        } finally {
            server.stop();
        }
    }

    @Test
    public void extractsAndMasksUrlsAndAddresses() {
        MessageParser parser = new MessageParser();
        assertEquals("visit https://*****xample.org/path now", parser.maskUrlsInMessage("visit https://www.example.org/path now"));

        ParsedMessage parsed = parser.extractContacts("mail bob@mail.example.com or go to http://shop.example.net/a");
        assertEquals(Arrays.asList("http://shop.example.net/a"), parsed.getItems());
        assertEquals(40, parsed.getLabel().length());
    }
}
