/*
 * Checks URLs one at a time by loading each in a WebView created here with JavaScript on,
 * recording where it ended and a status code, then broadcasts a UrlCheckResponse in the caller's
 * Intent. processNext advances currentIndex and loads the next URL. WebView callbacks, a settle
 * task and a download probe each decide the entry's status and call processNext again. A
 * PollThread closes an entry that stalls, and one shared deadline of ten seconds per entry cuts
 * the run short and reports what was gathered. Only one run may be in progress at a time.
 */
package com.telsarix.msgclient.urlcheck;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telsarix.msgclient.http.HttpClient;
import com.telsarix.msgclient.parser.MessageParser;
import com.telsarix.msgclient.parser.ParsedMessage;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class UrlChecker {

    public static final int STATUS_OTHER = 200; //page settled or download without the zip signature
    public static final int STATUS_SAFE = 100; //download starting with the zip signature
    public static final int STATUS_ERROR = -100; //initial status, also set when the poll thread runs out
    public static final int STATUS_TIMEOUT = -200; //waiting for the page to settle was interrupted
    public static final int STATUS_DOWNLOAD_ERROR = -300; //download check gave no two-character result

    public static final String EXTRA_RESPONSE = "UC_EXTRA_RESPONSE";

    /**
     * This per-entry allowance sets the overall deadline and is also passed to the download probe.
     */
    private static final int PER_ITEM_TIMEOUT_SECONDS = 10;
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private static final String FTP_PREFIX = "ftp://";
    private static final String SFTP_PREFIX = "sftp://";
    private static final String RTSP_PREFIX = "rtsp://";

    private UrlCheckResponse response;
    private Intent resultIntent;
    private Context context;
    private WebView webView;
    private String currentUrl;
    /**
     * Set when the WebView reports a page finished and cleared when another starts; a settle task
     * quits if it drops.
     */
    private boolean pageLoaded;
    private boolean downloadStarted;
    /**
     * Set by processNext each time an entry starts; PollThread clears it and restarts its stall
     * window.
     */
    private boolean busy;
    /**
     * True while no PollThread is watching; it also makes pending settle tasks and the poll thread
     * stop without reporting.
     */
    private boolean timedOut;
    private boolean inProgress;
    private long deadline;
    private Handler mainHandler;
    private int currentIndex;
    private ArrayList<UrlEntry> entries;
    private String baseUrl;

    public UrlChecker(String apiUrl, Context context) {
        this.context = context;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CheckWebViewClient());
        webView.setDownloadListener(new DownloadListenerImpl());
        inProgress = false;
        currentIndex = -1;
        entries = null;
        resultIntent = null;
        currentUrl = null;
        // PollThread runs off the main thread and posts processNext through this handler, because
        // processNext drives the WebView.
        mainHandler = new Handler(context.getMainLooper());
        this.baseUrl = apiUrl;
    }

    private String normalizeUrl(String originalUrl) {

        String modifiedUrl;

        if (null == originalUrl) {
            return "http://";
        }

        modifiedUrl = originalUrl.toLowerCase(Locale.getDefault());

        if (!modifiedUrl.startsWith(HTTP_PREFIX) &&
                !modifiedUrl.startsWith(HTTPS_PREFIX) &&
                !modifiedUrl.startsWith(FTP_PREFIX) &&
                !modifiedUrl.startsWith(SFTP_PREFIX) &&
                !modifiedUrl.startsWith(RTSP_PREFIX)) {
            return HTTP_PREFIX + originalUrl;
        }

        return originalUrl;
    }

    //waits while loading keeps going; when it stalls, the current entry is closed and the next one starts
    private class PollThread extends Thread {
        @Override
        public void run() {
            int idx;

            // Twenty 500 ms sleeps give ten seconds. Seeing busy resets idx to 0 and the loop then
            // adds one, so 19 more sleeps, about 9.5 seconds, follow. Only processNext sets busy,
            // so the window restarts once per entry.
            for (idx = 0; idx < 20; idx++) {
                try {
                    sleep(500);
                    if (busy) {
                        idx = 0;
                        busy = false;
                    }
                } catch (Exception e) {
                }
            }

            // If timedOut is already true, the run has ended or another path stopped this watch,
            // so nothing is recorded.
            if (timedOut) {
                return;
            }

            //timeout
            timedOut = true;
            // Setting downloadStarted makes a pending settle task give up, so it cannot also move
            // on to the next entry.
            downloadStarted = true;
            if (isCurrentIndexValid()) {
                try {
                    entries.get(currentIndex).setFinalUrl(currentUrl);
                    entries.get(currentIndex).setStatus(STATUS_ERROR);
                } catch (Exception e) {
                    return;
                }

                // processNext is posted to the main thread; with timedOut now true, it starts a
                // fresh PollThread for the next entry.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processNext();
                    }
                });
            }
        }
    }

    private class DownloadCheckTask extends AsyncTask<String, Integer, Integer> {

        final int attempts = 2;
        /**
         * Captured when the task is created in onDownloadStart, so results that arrive after the
         * checker has moved on can be spotted.
         */
        final int index = currentIndex;

        @Override
        protected Integer doInBackground(String... params) {

            //fetch the first 2 characters of the download
            char[] result = new HttpClient().fetchChars(params[0], params[1], attempts, PER_ITEM_TIMEOUT_SECONDS);
            // Returning -1 tells onPostExecute not to advance, because the entry was already
            // closed by a timeout or an error.
            if (!isCurrentIndexValid() || index != currentIndex) {
                return -1;
            }

            // A failed or short fetch still returns 0, so the run advances with
            // STATUS_DOWNLOAD_ERROR.
            if (null == result || 2 != result.length) {
                entries.get(currentIndex).setStatus(STATUS_DOWNLOAD_ERROR);
                return 0;
            }

            //zip signature is PK
            if ('P' == result[0] && 'K' == result[1]) {
                entries.get(currentIndex).setStatus(STATUS_SAFE);
            } else {
                entries.get(currentIndex).setStatus(STATUS_OTHER);
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer param) {
            // currentIndex is compared again because it may have moved while the fetch ran.
            if (param >= 0 && index == currentIndex) {
                processNext();
            }
        }
    }

    //this subtask waits a moment after a page finished loading
    private class PageSettleTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            int idx;
            try {
                // One hundred 10 ms sleeps require about one second with the page still loaded and
                // nothing else happening before the entry closes as STATUS_OTHER.
                for (idx = 0; idx < 100; idx++) {
                    Thread.sleep(10);

                    //another page started loading
                    if (!pageLoaded) {
                        return -1;
                    }

                    //a download or an error took over
                    if (downloadStarted) {
                        return -1;
                    }

                    if (timedOut) {
                        return -1;
                    }
                }

                if (!isCurrentIndexValid()) {
                    return -1;
                }

                entries.get(currentIndex).setStatus(STATUS_OTHER);
            } catch (Exception e) {
                // An exception during the wait, such as an interrupted sleep, records
                // STATUS_TIMEOUT if currentIndex is still valid.
                if (!isCurrentIndexValid()) {
                    return -1;
                }

                entries.get(currentIndex).setStatus(STATUS_TIMEOUT);
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer intObj) {

            if (intObj >= 0) {
                processNext();
            }
        }
    }

    /**
     * One URL under check; processNext reads its fields directly to build the report, and its
     * status stays STATUS_ERROR until something resolves it.
     */
    public class UrlEntry {
        //original url
        private String url;
        //final, resolved url after any redirections
        private String finalUrl = null;
        //internal status code
        private int status = STATUS_ERROR;

        public UrlEntry(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public int getStatus() {
            return status;
        }

        public String getFinalUrl() {
            return finalUrl;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setFinalUrl(String finalUrl) {
            this.finalUrl = finalUrl;
        }
    }

    class DownloadListenerImpl implements DownloadListener {
        //whenever a download is initiated
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Set before the probe starts, so a settle task from the same load gives up and cannot
            // also advance.
            downloadStarted = true;
            if (isCurrentIndexValid()) {
                entries.get(currentIndex).setFinalUrl(url);
                new DownloadCheckTask().execute(url, userAgent);
            }
        }
    }

    class CheckWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            currentUrl = url;
            pageLoaded = false;
        }

        //redirections rely on this
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every redirect is loaded in this same WebView, so later callbacks carry the URL that
            // was reached.
            pageLoaded = false;
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finish starts a new settle task; an earlier task quits when another page starts
            // and pageLoaded drops.
            pageLoaded = true;
            if (isCurrentIndexValid()) {
                entries.get(currentIndex).setFinalUrl(url); //url might differ from currentUrl
                new PageSettleTask().execute();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            view.stopLoading();

            downloadStarted = true; //makes a pending settle task give up

            if (isCurrentIndexValid()) {
                entries.get(currentIndex).setFinalUrl(failingUrl);
                // The WebView error code, a negative ERROR_ constant, becomes the status as it is,
                // and the run advances at once.
                entries.get(currentIndex).setStatus(errorCode);
                processNext();
            }
        }

        //this is android 6+
        @Override
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Failures of subresources such as images are ignored; only a failure of the page
            // itself ends the entry.
            if (request.isForMainFrame()) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }
    }

    /**
     * Advances to the next entry. Past the deadline or past the list it reports and ends the run;
     * otherwise it loads that entry's URL.
     */
    private void processNext() {

        currentIndex++;
        // The deadline is checked before the index, so a run that reaches its end after the
        // deadline reports through this path.
        if (System.currentTimeMillis() > deadline) {
            //out of time: report what was gathered so far
            inProgress = false;
            timedOut = true;
            ArrayList<String> urls = new ArrayList<String>();
            ArrayList<Integer> statuses = new ArrayList<Integer>();
            // entries is null once a run has been wrapped up, so a late callback that arrives here
            // sends nothing.
            if (null == entries) {
                return;
            }
            for (UrlEntry entry : entries) {
                if (null == entry.finalUrl) {
                    urls.add(entry.url);
                } else {
                    urls.add(entry.finalUrl);
                }
                statuses.add(entry.status);
            }
            if (urls.size() > 0) {
                response.setDestUrls(urls);
                response.setResultCodes(statuses);
                resultIntent.putExtra(EXTRA_RESPONSE, response);
                context.sendBroadcast(resultIntent);
            }
            entries.clear();
            entries = null;
            response = null;
            return;
        }
        if (currentIndex < 0 || entries.size() <= currentIndex) {
            timedOut = true; //the poll thread ends without reporting
            ArrayList<String> urls = new ArrayList<String>();
            ArrayList<Integer> statuses = new ArrayList<Integer>();
            for (UrlEntry entry : entries) {
                if (null == entry.finalUrl) {
                    urls.add(entry.url);
                } else {
                    urls.add(entry.finalUrl);
                }
                statuses.add(entry.status);
            }
            if (urls.size() > 0) {
                response.setDestUrls(urls);
                response.setResultCodes(statuses);
                resultIntent.putExtra(EXTRA_RESPONSE, response);
                context.sendBroadcast(resultIntent);
            } else {
                entries.clear();
                entries = null;
                response = null;
            }
            inProgress = false;
            return;
        }
        // Tells the poll thread that an entry started, so its stall window restarts.
        busy = true;
        if (timedOut) { //the previous poll thread has ended, start a new one
            busy = false;
            timedOut = false;
            new PollThread().start();
        }
        // Per-entry flags are reset before loading, so values left from the previous entry cannot
        // end or block this one.
        currentUrl = null;
        pageLoaded = false;
        downloadStarted = false;
        String currentOriginalUrl = entries.get(currentIndex).getUrl();
        webView.loadUrl(normalizeUrl(currentOriginalUrl));
    }

    /**
     * Callbacks and background tasks can fire after a run ended and entries was cleared, so each
     * one checks this first.
     */
    private boolean isCurrentIndexValid() {
        return entries != null && currentIndex >= 0 && entries.size() > currentIndex;
    }

    /**
     * Wraps one URL as a list; the call is ignored when the intent or URL is missing or empty, or
     * when a run is in progress.
     */
    public void checkUrl(Intent extraResultIntent, String url) {
        if (extraResultIntent != null && url != null && url.length() != 0 && !inProgress) {
            ArrayList<String> urls = new ArrayList<>();
            urls.add(url);
            checkUrls(extraResultIntent, urls);
        }
    }

    /**
     * Parses the response's url text with MessageParser, stores the parsed label as the message
     * and the items as origin URLs, then checks those whose type code is 6. Missing input, a parse
     * failure or an empty result clears inProgress and returns without a broadcast.
     */
    public void checkResponse(Intent extraResultIntent, UrlCheckResponse inputResponse) {
        if (extraResultIntent != null && inputResponse != null && !inProgress) {
            inProgress = true;
            String content = inputResponse.getUrl();
            if (content == null || content.length() == 0) {
                inProgress = false;
                return;
            }
            ParsedMessage parsed;
            try {
                parsed = new MessageParser().extractContacts(content);
            } catch (Exception e) {
                inProgress = false;
                return;
            }
            if (parsed == null) {
                inProgress = false;
                return;
            }
            inputResponse.setMessage(parsed.getLabel());
            // The cast requires the parsed list to be an ArrayList; any other list type throws
            // ClassCastException.
            inputResponse.setOriginUrls((ArrayList<String>) parsed.getItems());
            response = inputResponse;
            if (response.getTypeCodes() != null && response.getTypeCodes().size() != 0) {
                if (response.getOriginUrls() == null || response.getOriginUrls().size() == 0) {
                    inProgress = false;
                    return;
                }
                int count = response.getOriginUrls().size();
                entries = new ArrayList<>();
                ArrayList<String> checkedUrls = new ArrayList<>();
                //only entries of type 6 are checked; originUrls keeps just those, so it pairs with the results by index
                for (int i = 0; i < count; i++) {
                    // typeCodes is read with the same index as originUrls, so it needs at least as
                    // many elements.
                    if (6 == response.getTypeCodes().get(i)) {
                        entries.add(new UrlEntry(response.getOriginUrls().get(i)));
                        checkedUrls.add(response.getOriginUrls().get(i));
                    }
                }
                response.setOriginUrls(checkedUrls);
                resultIntent = extraResultIntent;
                // One shared deadline of ten seconds per entry: three entries get 30,000 ms from
                // now. With no type-6 entry the deadline is now, and the first processNext ends
                // the run without a broadcast.
                deadline = entries.size() * PER_ITEM_TIMEOUT_SECONDS * 1000 + System.currentTimeMillis();
                currentIndex = -1;
                busy = false;
                timedOut = false;
                // This thread starts before processNext, and timedOut is false here, so
                // processNext does not start a second watcher.
                new PollThread().start();
                processNext();
            } else {
                inProgress = false;
            }
        }
    }

    /**
     * Starts a run over the given URLs unless one is already active; the caller's list itself
     * becomes the response's origin URLs, aligned by index with the results.
     */
    public void checkUrls(Intent extraResultIntent, ArrayList<String> urls) {
        if (extraResultIntent != null && urls != null && urls.size() != 0 && !inProgress) {
            inProgress = true;
            int count = urls.size();
            entries = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                entries.add(new UrlEntry(urls.get(i)));
            }
            response = new UrlCheckResponse();
            response.setOriginUrls(urls);
            resultIntent = extraResultIntent;
            deadline = entries.size() * PER_ITEM_TIMEOUT_SECONDS * 1000 + System.currentTimeMillis();
            currentIndex = -1;
            busy = false;
            timedOut = false;
            new PollThread().start();
            processNext();
        }
    }
}
