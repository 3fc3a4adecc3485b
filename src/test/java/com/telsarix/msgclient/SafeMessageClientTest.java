package com.telsarix.msgclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.telsarix.msgclient.urlcheck.UrlCheckResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import model.AppInfo;
import model.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.msgserver.MsgAnalysisServer;

// msgclient is a library: it runs under a plain Application.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SafeMessageClientTest {
    private static final String SESSION_KEY = "0123456789abcdef0123456789abcdef01234567";

    private MsgAnalysisServer server;
    private SafeMessageClient client;

    @Before
    public void setUp() throws Exception {
        server = MsgAnalysisServer.start();
        client = new SafeMessageClient("41012", SESSION_KEY, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void analysesMessagesAndTheirUrls() throws Exception {
        List<AnalysisResult> results = client.checkUrls(Arrays.asList("http://malware.test/a", "see www.example.org/x"));
        assertEquals(Integer.valueOf(201), results.get(0).getCodes().get(0));
        assertEquals(Integer.valueOf(100), results.get(1).getCodes().get(0));
        assertTrue(client.isActive());

        assertEquals(201, client.checkDate("pay at http://phish.test/login today", 0L, "010-1234-5678"));
    }

    @Test
    public void checksQrUrlAndReportsResults() throws Exception {
        assertEquals(Integer.valueOf(201), client.queryUrl("http://phish.test/pay", "QR_CODE", null).getCodes().get(0));

        UrlCheckResponse checked = new UrlCheckResponse();
        checked.setOriginUrls(new ArrayList<>(Arrays.asList("http://short.example/1")));
        checked.setDestUrls(new ArrayList<>(Arrays.asList("http://malware.test/app.apk")));
        checked.setResultCodes(new ArrayList<>(Arrays.asList(100)));
        checked.setMessage("h");
        assertEquals(Integer.valueOf(201), client.checkResponse(checked).getCodes().get(0));
        assertEquals("http://short.example/1",
                server.reports().get(0).getAsJsonArray("DI").get(0).getAsJsonObject().get("OU").getAsString());
    }

    @Test
    public void urlWithQuoteStaysValidJson() {
        assertEquals(Integer.valueOf(201), client.queryUrl("http://malware.test/a\"b\\c", null, null).getCodes().get(0));
    }

    @Test
    public void noReplyGivesServerProblemCode() {
        server.stop();
        assertEquals(10100, client.checkUrl("http://malware.test/a").getErrorCode());
        // no bulletin version either
        assertEquals(-1, client.getErrorCode());
    }

    @Test
    public void submittedItemReportsWhetherTheServerTookIt() throws Exception {
        MsgClient msg = new MsgClient("41012", SESSION_KEY, new AppInfo("app", "1.0"), null, server.url());
        RequestQueue queue = new RequestQueue(new NoCache(), request -> null);
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        msg.submitItem(new Item("0a1b2c", "1.0", 12), queue, (code, data) -> codes.add(code));
        assertEquals(Integer.valueOf(0), codes.poll(20, TimeUnit.SECONDS));
        server.stop();
        msg.submitItem(new Item("0a1b2c", "1.0", 12), queue, (code, data) -> codes.add(code));
        assertEquals(Integer.valueOf(10100), codes.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void noticeAndBulletinComeFromTheServer() {
        assertTrue(client.getClientVersion().matches("\\d{14}"));
        assertEquals(2, client.getErrorCode());
    }

    @Test
    public void regionIsChosenByServiceId() {
        assertEquals(ServerRegion.JP, MsgUtil.toRegion("39201"));
        assertEquals(ServerRegion.KR, MsgUtil.toRegion("11001"));
    }
}
