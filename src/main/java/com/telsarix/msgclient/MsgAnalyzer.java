package com.telsarix.msgclient;

import android.net.Uri;
import android.util.SparseArray;

import com.telsarix.msgclient.http.HttpClient;
import com.telsarix.msgclient.parser.ParsedMessage;
import com.telsarix.msgclient.security.CipherUtil;
import com.telsarix.msgclient.urlcheck.UrlCheckResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the message analysis server. Each request is a form body made of the common
 * RN/RT/PI/PV parameters plus an MD payload. Replies are '|'-separated strings whose last field
 * holds fixed-width result entries. The batch state fields make one instance unsuited to
 * concurrent analyzeBatch calls.
 */
public class MsgAnalyzer {
    /**
     * A single-message reply carries exactly one 3-digit code, so its data field must be 3
     * characters long.
     */
    private static final int SHORT_ENTRY_LENGTH = 3;   // 단일 응답 entry 길이 (코드만)
    /**
     * Batch entry layout, e.g. "1051002": code "105", flag "1" (part of a split reply), value
     * "002".
     */
    private static final int CHUNK_LENGTH = 7;         // 배치 entry 길이 (코드 3 + 플래그 1 + 값 3)

    private static final String PIPE_SEPARATOR = "\\|";

    private static final int RESULT_OK = 0;
    private static final int FLAG_TRUE = 1;
    private static final int RESP_SUCCESS = 1;

    private static final int SERVER_CARD_TYPE_SINGLE = 2;
    private static final int SERVER_CARD_TYPE_PART = 1;

    private static final int RESP_FORMAT_DEFAULT = 2;
    private static final int RESP_FORMAT_ATTEND = 4;

    private static final int HTTP_TIMEOUT_SECONDS = 5;
    private static final int MAX_DEFAULT_KEY_LENGTH = 32;
    private static final int SESSION_KEY_LENGTH = 40;
    private static final int MAX_BATCH_URL_COUNT = 100;
    private static final int MAX_URL_LENGTH = 1024;
    private static final int MAX_SCAN_CODE_LENGTH = 256;
    private static final int MAX_ALIAS_LENGTH = 256;
    private static final int MIN_FILE_SIZE = 0;
    private static final int MAX_FILE_SIZE = 999;

    private static final int ERR_CODE_SERVER_PROBLEM = 10100;
    private static final int ERR_CODE_RESP_DATA_INVALID = 10200;
    private static final int ERR_CODE_RESP_RESULT_INVALID = 10300;

    private static final int SERVER_API_BATCH = 1;
    private static final int SERVER_API_ONE = 2;
    private static final int SERVER_API_URL = 3;
    private static final int SERVER_API_DEVICE = 4;
    private static final int SERVER_API_URLS = 5;
    private static final int SERVER_API_FILE = 6;

    private static final String SERVER_API_VERSION = "2.0";
    private static final String SAFEMSG_SERVER_URL = "https://msgserver.example";
    private static final String SAFEMSG_JP_SERVER_URL = "https://msgserver-alt.example";
    private static final String ANALYZE_PATH = "/msg_analyze.do";
    private static final String NOTICE_PATH = "/NOTICE/";
    private static final String BV_PATH = "/BV/";

    private static final String RESPONSE_HEADER = "notice_revision";
    private static final String BLACK_HEADER = "black_count";
    private static final String NOTI_RESP_FORMAT = "\\d{14}";

    private static final String SCANCODE_UNKNOWN = "Unknown";
    private static final String ALIAS_UNKNOWN = "Unknown";

    private static final String PARAM_HEADER = "MH";
    private static final String PARAM_MESSAGE_URL = "MU";
    private static final String PARAM_MESSAGE_ITEMS = "MI";
    private static final String PARAM_URL = "LU";
    private static final String PARAM_SCANCODE = "SC";
    private static final String PARAM_ALIAS = "AL";
    private static final String PARAM_HASH = "MH";
    private static final String PARAM_VERSION = "FV";
    private static final String PARAM_SIZE = "FS";
    private static final String DEVICE_OS = "OP";
    private static final String DEVICE_MODEL = "MN";
    private static final String DEVICE_VERSION = "AV";
    private static final String DEVICE_REQUEST_ID = "RID";
    private static final String PARAM_SENDER = "MON";
    private static final String PARAM_RECEIVER = "MRT";
    private static final String PARAM_BODY = "OM";
    private static final String PARAM_FILETYPE = "FT";

    /**
     * Forty characters, matching SESSION_KEY_LENGTH. Used when no valid key is passed, so
     * buildSessionKey can always slice up to index 40.
     */
    private static final String EMPTY_SESSION_KEY = "0000000000000000000000000000000000000000";
    private static final String PARAM_SEPARATOR = "&";
    private static final String RN_PREFIX = "RN=";
    private static final String RT_PREFIX = "RT=";
    private static final String PI_PREFIX = "PI=";
    private static final String PV_PREFIX = "PV=";
    private static final String PARAM_MESSAGE_DATA = "MD=";

    private static String baseUrl;
    private static String analyzeUrl;

    private String productId = String.valueOf(-1);
    private String sessionKey = EMPTY_SESSION_KEY;

    // --- 배치 상태 ---

    /** 다음 배치에서 처리할 메시지 인덱스 */
    private int batchOffset = 0;
    /** 분석 결과 (메시지 1건당 결과 1건) */
    ArrayList<AnalysisResult> results = null;

    private HttpClient httpClient = null;

    private String userAgent = null;
    private String serverTime = null;
    private boolean flagged = false;

    /**
     * 배치 요청의 대기 항목입니다.
     * type은 서버 응답의 분할 여부를 나타냅니다.
     * - SERVER_CARD_TYPE_SINGLE (2): 단일 응답
     * - SERVER_CARD_TYPE_PART (1): 분할 응답의 일부
     */
    private class PendingBatch {
        /**
         * Starts as single and is switched to PART once any of this message's entries carries flag
         * 1; it never switches back.
         */
        public int type = SERVER_CARD_TYPE_SINGLE;
        /**
         * Position of the owning message in the results list; results.set(index, ...) relies on
         * it.
         */
        public int index;
        /**
         * One slot per URL of the message, pre-filled with -1 (codes) and 0 (values) and
         * overwritten in place by fillResponseValues.
         */
        public ArrayList<Integer> codes;
        public ArrayList<Integer> values;

        public PendingBatch(int index, ArrayList<Integer> codes, ArrayList<Integer> values) {
            this.index = index;
            this.codes = codes;
            this.values = values;
        }
    }

    /**
     * 파일 정보 보고 요청용 데이터를 저장합니다.
     */
    private class FileInfoRequest {
        final int MAX_HASH_LENGTH = 40;
        final int MAX_VERSION_LENGTH = 10;
        final int MAX_SIZE_LENGTH = 3;

        public String hash;     // 파일 hash (최대 40글자)
        public String version;  // 버전 정보 (최대 10글자)
        public String size;     // 파일 사이즈 (최대 3글자)

        /**
         * 파일 정보 요청 데이터를 생성합니다.
         *
         * @param hash    파일 hash (최대 40글자)
         * @param version 버전 정보 (최대 10글자)
         * @param size    파일 사이즈 (최대 3글자)
         */
        public FileInfoRequest(String hash, String version, int size) {
            this.hash = hash;
            this.version = version;
            // A size of 0..999 (checked in reportFile) always fits the 3-character limit.
            this.size = String.valueOf(size);

            if (this.hash.length() > MAX_HASH_LENGTH) this.hash = this.hash.substring(0, MAX_HASH_LENGTH);
            if (this.version.length() > MAX_VERSION_LENGTH) this.version = this.version.substring(0, MAX_VERSION_LENGTH);
            if (this.size.length() > MAX_SIZE_LENGTH) this.size = this.size.substring(0, MAX_SIZE_LENGTH);
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(PARAM_HASH, hash);
                json.put(PARAM_VERSION, version);
                json.put(PARAM_SIZE, size);
            } catch (JSONException e) {
            }
            return json.toString().replace("\\/", "/");
        }
    }

    /**
     * 서버에 전달할 URL 요청 데이터를 저장합니다.
     */
    private class UrlRequest {
        public String url;
        public String scanCode;
        public String alias;

        /**
         * URL 요청 데이터를 생성합니다.
         *
         * @param url      분석 요청한 URL (최대 1024글자, URL 길이가 길 경우 앞 1024글자를 잘라 보냄)
         * @param scanCode 바코드 인식 결과 (최대 256글자)
         * @param alias    바코드 포맷 (최대 256글자)
         */
        public UrlRequest(String url, String scanCode, String alias) {
            this.url = url;
            this.scanCode = scanCode;
            this.alias = alias;

            // Only the first 1024 characters are sent; longer URLs are cut, never rejected.
            if (url.length() > MAX_URL_LENGTH) this.url = this.url.substring(0, MAX_URL_LENGTH);
            if (this.scanCode.length() > MAX_SCAN_CODE_LENGTH)
                this.scanCode = this.scanCode.substring(0, MAX_SCAN_CODE_LENGTH);
            if (this.alias.length() > MAX_ALIAS_LENGTH) this.alias = this.alias.substring(0, MAX_ALIAS_LENGTH);
        }


        /**
         * 서버에 전달할 정보 객체(JSON)를 생성합니다.
         *
         * @return 서버에 전달할 정보 객체(JSON)
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(PARAM_URL, url);
                json.put(PARAM_SCANCODE, scanCode);
                json.put(PARAM_ALIAS, alias);
            } catch (JSONException e) {
            }

            return json.toString().replace("\\/", "/");
        }
    }

    /**
     * 디바이스 정보 데이터를 저장합니다.
     */
    private class DeviceInfo {
        final int MAX_OS_LENGTH = 10;
        final int MAX_MODEL_LENGTH = 64;
        final int MAX_VERSION_LENGTH = 20;
        final int MAX_REQUEST_ID_LENGTH = 1024;

        public String os;                   // OS
        public String model;                // Device model
        public String osVersion;            // OS version
        public String requestId;            // Request ID

        /**
         * 디바이스 정보를 생성합니다.
         *
         * @param os        OS
         * @param model     Device model
         * @param osVersion OS version
         * @param requestId Request ID
         */
        public DeviceInfo(String os, String model, String osVersion, String requestId) {
            this.os = os;
            this.model = model;
            this.osVersion = osVersion;
            this.requestId = requestId;

            if (os.length() > MAX_OS_LENGTH) this.os = this.os.substring(0, MAX_OS_LENGTH);
            if (this.model.length() > MAX_MODEL_LENGTH) this.model = this.model.substring(0, MAX_MODEL_LENGTH);
            if (this.osVersion.length() > MAX_VERSION_LENGTH)
                this.osVersion = this.osVersion.substring(0, MAX_VERSION_LENGTH);
            if (this.requestId.length() > MAX_REQUEST_ID_LENGTH)
                this.requestId = this.requestId.substring(0, MAX_REQUEST_ID_LENGTH);
        }


        /**
         * 서버에 전달할 정보 객체(JSON)를 생성합니다.
         *
         * @return 서버에 전달할 정보 객체(JSON)
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(DEVICE_OS, os);
                json.put(DEVICE_MODEL, model);
                json.put(DEVICE_VERSION, osVersion);
                json.put(DEVICE_REQUEST_ID, requestId);
            } catch (JSONException e) {
            }

            return json.toString().replace("\\/", "/"); // JSON ESCAPE 기호 제거
        }
    }

    /**
     * 단일 분석 요청 데이터를 저장합니다.
     */
    private class MessageRequest {
        public String sender;
        public String receiver;
        public String body;

        /**
         * 단일 분석 요청 데이터를 생성합니다.
         *
         * @param sender   발신자 정보
         * @param receiver 단말의 전화번호
         * @param body     메세지 본문
         */
        public MessageRequest(String sender, String receiver, String body) {
            this.sender = sender;
            this.receiver = receiver;
            this.body = body;
        }

        /**
         * 서버에 전달할 정보 객체(JSON)를 생성합니다.
         *
         * @return 서버에 전달할 정보 객체(JSON)
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(PARAM_SENDER, sender);
                json.put(PARAM_RECEIVER, receiver);
                json.put(PARAM_BODY, body);
            } catch (JSONException e) {
            }

            // This payload keeps JSON escapes, since the message body may contain backslashes or
            // quotes that must survive encryption.
            return json.toString();
        }
    }

    /**
     * 서버에 URL 배치 요청 시 전달할 개별 항목을 저장합니다.
     */
    private class MessageEntry {
        public String header;
        public String url;

        public MessageEntry(String header, String url) {
            this.header = header;
            this.url = url;

            // URLs longer than 1024 characters are cut, matching UrlRequest.
            if (url.length() > MAX_URL_LENGTH) {
                this.url = this.url.substring(0, MAX_URL_LENGTH);
            }
        }
    }

    /**
     * 인스턴스를 생성합니다.
     */
    public MsgAnalyzer(String productId, String skey, String serverUrl) {

        if (null != productId) this.productId = productId;

        // A key of any length other than 40 is ignored and the zero key is kept, because
        // buildSessionKey slices it by fixed offsets.
        if (null != skey && SESSION_KEY_LENGTH == skey.length()) this.sessionKey = skey;

        if (null != serverUrl) {
            httpClient = new HttpClient(serverUrl);
        } else {
            httpClient = new HttpClient();
        }

        this.userAgent = System.getProperty("http.agent");

        // baseUrl and analyzeUrl are static, so the most recently constructed instance decides the
        // server for all instances.
        baseUrl = resolveServerUrl(productId);
        analyzeUrl = baseUrl + ANALYZE_PATH;
    }

    /**
     * 배치 항목 목록을 서버에 전달할 JSON 문자열로 변환합니다.
     *
     * @param entries 전송할 URL 항목 목록
     * @return 서버에 전송할 JSON 문자열
     */
    private String buildEntriesJson(ArrayList<MessageEntry> entries) {
        JSONArray ja = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            for (MessageEntry entry : entries) {
                ja.put(new JSONObject().put(PARAM_HEADER, entry.header).put(PARAM_MESSAGE_URL, entry.url));
            }
            json.put(PARAM_MESSAGE_ITEMS, ja);
        } catch (JSONException e) {
        }

        return json.toString().replace("\\/", "/"); // JSON ESCAPE 기호 제거
    }

    /**
     * 서버가 보내온 상세 에러 코드를 기억해야 하는 행위에서 사용하는 실패 객체 정보를 생성합니다.
     *
     * @param errCode 에러 코드
     */
    private AnalysisResult errorResult(int errCode) {
        return new AnalysisResult(null, null, SERVER_CARD_TYPE_SINGLE, errCode);
    }

    /**
     * 서버 응답 문자열에서 코드와 값 정보를 파싱해 결과 목록에 추가합니다.
     *
     * @param aryEntries 서버 응답 entry 배열 (각 7자리: 코드 3자리 + 플래그 1자리 + 값 3자리)
     * @param results    파싱 결과를 저장할 목록
     */
    private void parseEntries(String[] aryEntries, ArrayList<AnalysisResult> results) {
        ArrayList<Integer> codes = new ArrayList<Integer>();
        ArrayList<Integer> values = new ArrayList<Integer>();
        int type = SERVER_CARD_TYPE_SINGLE;

        for (String entry : aryEntries) {
            // The first 3 characters are the code, mapped through ResultCodes; a non-numeric code
            // becomes -1 before mapping.
            codes.add(ResultCodes.mapCode(MsgUtil.parseIntOrDefault(entry.substring(0, SHORT_ENTRY_LENGTH))));

            if (type == SERVER_CARD_TYPE_SINGLE && entry.substring(3, 4).equals(String.valueOf(FLAG_TRUE)))
                type = SERVER_CARD_TYPE_PART;

            // Everything after the flag character is the value; a non-numeric value becomes -1.
            values.add(MsgUtil.parseIntOrDefault(entry.substring(3 + 1)));
        }

        // All entries of one reply become one result, so analyzeUrls yields one result per request
        // item.
        results.add(new AnalysisResult(codes, values, type, RESULT_OK));
    }

    /**
     * 모든 항목을 동일한 에러 코드로 채울 때 사용합니다.
     *
     * @param errCode 저장할 에러 코드
     * @param target  결과 목록
     * @param items   채울 대기 항목 목록
     */
    private void markAllError(int errCode, ArrayList<AnalysisResult> target, ArrayList<PendingBatch> items) {
        for (PendingBatch item : items) {
            // Overwrites only the slots of the current pending items; results for messages from
            // earlier rounds are kept.
            target.set(item.index, new AnalysisResult(null, null, SERVER_CARD_TYPE_SINGLE, errCode));
        }
    }

    /**
     * 서버 응답의 고정 길이 entry 배열에서 대기 항목별 코드와 값을 채웁니다.
     *
     * @param items   채울 대기 항목 목록
     * @param aryData 파싱된 응답 entry 배열 (각 7자리: 코드 3자리 + 플래그 1자리 + 값 3자리)
     */
    private void fillResponseValues(ArrayList<PendingBatch> items, String[] aryData) {
        String code;
        String value;
        int dataCount;
        // Runs across all items: item 0 consumes the first codes.size() entries, item 1 the next
        // ones, and so on. The caller has already checked that the entry count equals the total
        // URL count.
        int dataIdx = 0;

        for (PendingBatch item : items) {
            dataCount = item.codes.size();

            for (int i = 0; i < dataCount; i++) {
                code = aryData[dataIdx].substring(0, 3); //카드 코드 3자리
                item.codes.set(i, ResultCodes.mapCode(MsgUtil.parseIntOrDefault(code)));
                if (item.type == SERVER_CARD_TYPE_SINGLE && aryData[dataIdx].substring(3, 4).equals(String.valueOf(FLAG_TRUE)))
                    item.type = SERVER_CARD_TYPE_PART;
                value = aryData[dataIdx].substring(3 + 1); //카드 코드 값
                item.values.set(i, MsgUtil.parseIntOrDefault(value));
                dataIdx++;
            }
        }
    }

    /**
     * batchOffset부터 메시지를 소비하며 최대 100개 URL까지 배치 항목을 수집합니다.
     * <p>
     * 전제 조건: analyzeBatch()에서 이미 batchOffset을 0으로 리셋하고
     * results 리스트를 메시지 수만큼 null로 초기화 완료해야 합니다.
     * <p>
     * - URL이 있는 메시지: URL마다 항목을 생성하고 메시지별 대기 항목을 추가
     * - URL이 없는 메시지: 즉시 results에 정상 결과를 저장
     * - 100개 초과 시: 중단하고 다음 호출에서 이어서 처리 (batchOffset 갱신)
     *
     * @return 서버에 전송할 URL 항목 목록
     */
    private ArrayList<MessageEntry> collectEntries(ArrayList<PendingBatch> items, List<ParsedMessage> messages) {
        ArrayList<MessageEntry> entries = new ArrayList<MessageEntry>();
        int itemUrlCount;
        int count = messages.size();
        int totalUrls = 0;
        int i;

        // Resumes where the previous round stopped. Messages without URLs are resolved here and
        // cost nothing toward the limit.
        for (i = batchOffset; i < count; i++) {
            ParsedMessage nextMsg = messages.get(i);
            List<String> urls = nextMsg.getItems();
            int msgUrlCount = (urls != null) ? urls.size() : 0;

            if (msgUrlCount == 0) {
                // URL이 없는 메시지는 분석 대상이 아니므로 정상 결과로 처리
                results.set(i, new AnalysisResult());
                continue;
            }

            // A message is never split across rounds. Example: after 95 URLs, a message with 8
            // URLs stops the round and is sent first in the next round. A single message with more
            // than 100 URLs yields an empty entry list, which ends analyzeBatch with its slot and
            // later slots left as they were.
            if (totalUrls + msgUrlCount > MAX_BATCH_URL_COUNT) break;

            ArrayList<Integer> codes = new ArrayList<Integer>();
            ArrayList<Integer> values = new ArrayList<Integer>();
            itemUrlCount = 0;

            for (int j = 0; j < msgUrlCount; j++) {
                codes.add(-1);
                values.add(0);
                // Every entry repeats the message header, so the server sees one row per URL.
                entries.add(new MessageEntry(messages.get(i).getLabel(), messages.get(i).getItems().get(j)));

                itemUrlCount++;
            }

            items.add(new PendingBatch(i, codes, values));
            totalUrls += itemUrlCount;
        }

        // break 발생 시 i는 아직 처리되지 않은 메시지 인덱스
        batchOffset = i;

        return entries;
    }

    /**
     * 단일 서버 응답 문자열을 파싱해 결과를 반환합니다.
     *
     * @param respString 서버 응답 문자열
     */
    private AnalysisResult parseSingleResponse(String respString) {
        ArrayList<Integer> codes;
        String[] aryServerResp;
        int parts, dataValue;
        int itemCount = 0;

        // 응답에 데이터가 없는 경우
        if (null == respString) return new AnalysisResult(null, null, SERVER_CARD_TYPE_SINGLE, ERR_CODE_SERVER_PROBLEM);

        aryServerResp = respString.split(PIPE_SEPARATOR);
        parts = aryServerResp.length;

        // 응답이 두부분으로 구성되지 않았을 경우
        if (2 != parts) return new AnalysisResult(null, null, SERVER_CARD_TYPE_SINGLE, ERR_CODE_SERVER_PROBLEM);

        // 정상 응답의 경우
        if (aryServerResp[0].equals(String.valueOf(RESP_SUCCESS))) {
            // 응답 데이터가 SHORT_ENTRY_LENGTH(3) 단위로 정렬되어 있지 않을 경우 오류로 판단
            if (aryServerResp[1].length() % SHORT_ENTRY_LENGTH != 0) return new AnalysisResult(null, null, SERVER_CARD_TYPE_SINGLE, ERR_CODE_RESP_DATA_INVALID);

            itemCount = aryServerResp[1].length() / SHORT_ENTRY_LENGTH;

            // 응답 카드 아이템이 1개가 아닐 경우 오류로 판단한다.
            if (1 != itemCount) return new AnalysisResult(null, null, SERVER_CARD_TYPE_SINGLE, ERR_CODE_RESP_RESULT_INVALID);

            codes = new ArrayList<>();
            // Only one 3-digit code is kept; no values are returned for a single message.
            codes.add(MsgUtil.parseIntOrDefault(aryServerResp[1]));

            return new AnalysisResult(codes, null, SERVER_CARD_TYPE_SINGLE, RESULT_OK);
        } else {
            // 정상 응답이 아닌 경우 에러 메시지 응답으로 간주
            dataValue = MsgUtil.parseIntOrDefault(aryServerResp[1]);

            // On a non-success status, the data field is the server error code and becomes
            // errorCode (-1 if not numeric).
            return new AnalysisResult(null, null, SERVER_CARD_TYPE_SINGLE, dataValue);
        }
    }

    /**
     * 배치 서버 응답 문자열을 파싱해 결과 목록에 추가합니다.
     *
     * @param respString 서버 응답 문자열
     * @param itemCount  요청한 URL 수
     * @param results    파싱 결과를 저장할 목록
     */
    private void parseBatchResponse(String respString, int itemCount, ArrayList<AnalysisResult> results) {
        ArrayList<Integer> codes = null;
        String[] aryServerResp, aryEntries;
        int parts;

        // Each failure path adds exactly one result, so results stay aligned one-to-one with
        // request items.
        if (null == respString) {
            results.add(new AnalysisResult(codes, null, SERVER_CARD_TYPE_SINGLE, ERR_CODE_SERVER_PROBLEM));
            return;
        }

        aryServerResp = respString.split(PIPE_SEPARATOR);
        parts = aryServerResp.length;

        if (2 != parts) {
            results.add(new AnalysisResult(codes, null, SERVER_CARD_TYPE_SINGLE, ERR_CODE_SERVER_PROBLEM));
            return;
        }

        // 정상 응답의 경우
        if (aryServerResp[0].equals(String.valueOf(RESP_SUCCESS))) {
            // CHUNK_LENGTH(7) 단위 파싱 실패 — 카드 코드 누락
            if (aryServerResp[1].length() % CHUNK_LENGTH != 0) {
                results.add(new AnalysisResult(codes, null, SERVER_CARD_TYPE_SINGLE, ERR_CODE_RESP_DATA_INVALID));
                return;
            }

            // 응답 건수 불일치 — 요청 URL 수와 응답 카드 수가 다름
            if (itemCount != (aryServerResp[1].length() / CHUNK_LENGTH)) {
                results.add(new AnalysisResult(codes, null, SERVER_CARD_TYPE_SINGLE, ERR_CODE_RESP_RESULT_INVALID));
                return;
            }

            aryEntries = MsgUtil.splitFixed(aryServerResp[1], CHUNK_LENGTH);

            parseEntries(aryEntries, results);
        } else {
            // 정상 응답이 아닌 경우 에러 메시지 응답으로 간주
            results.add(new AnalysisResult(codes, null, SERVER_CARD_TYPE_SINGLE, MsgUtil.parseIntOrDefault(aryServerResp[1])));
            return;
        }
    }

    /**
     * 배치 서버 응답 문자열을 파싱해 대기 항목을 업데이트합니다.
     *
     * @param respString   서버 응답 문자열
     * @param itemCount    요청한 URL 수
     * @param pendingItems 결과를 채울 대기 항목 목록
     * @param results      최종 결과를 저장할 목록
     */
    private void applyBatchResponse(String respString, int itemCount, ArrayList<PendingBatch> pendingItems, ArrayList<AnalysisResult> results) {
        String[] aryServerResp, aryEntries;
        int parts;

        if (null == respString) {
            markAllError(ERR_CODE_SERVER_PROBLEM, results, pendingItems);
            return;
        }

        aryServerResp = respString.split(PIPE_SEPARATOR);
        parts = aryServerResp.length;

        // Two accepted layouts: "status|data", or "status|serverTime|flag|data". In both, the data
        // is the last field, hence every later use of parts - 1.
        if (parts == RESP_FORMAT_DEFAULT) {
            aryServerResp = respString.split("\\|");
        } else if (parts == RESP_FORMAT_ATTEND) {
            // '|' 기준으로 데이터를 나눈다.
            aryServerResp = respString.split("\\|");

            // 서버 시간을 필드에 저장
            serverTime = aryServerResp[1];

            // flagged is true unless the third field parses to exactly 2; a non-numeric field (-1)
            // also counts as flagged.
            flagged = (2 == MsgUtil.parseIntOrDefault(aryServerResp[2]) ? false : true);
        } else {
            // Any other field count fails every pending item in this round with the server-problem
            // code.
            markAllError(ERR_CODE_SERVER_PROBLEM, results, pendingItems);
            return;
        }

        // 정상 응답의 경우
        if (aryServerResp[0].equals(String.valueOf(RESP_SUCCESS))) {
            // CHUNK_LENGTH(7) 단위 파싱 실패 — 카드 코드 누락
            if (aryServerResp[parts - 1].length() % CHUNK_LENGTH != 0) {
                markAllError(ERR_CODE_RESP_DATA_INVALID, results, pendingItems);
                return;
            }

            // 응답 건수 불일치 — 요청 URL 수와 응답 카드 수가 다름
            if (itemCount != (aryServerResp[parts - 1].length() / CHUNK_LENGTH)) {
                markAllError(ERR_CODE_RESP_RESULT_INVALID, results, pendingItems);
                return;
            }

            aryEntries = MsgUtil.splitFixed(aryServerResp[parts - 1], CHUNK_LENGTH);

            // The values must be filled before results are written, since the results hold the
            // same lists.
            fillResponseValues(pendingItems, aryEntries);
            for (PendingBatch item : pendingItems) {
                results.set(item.index, new AnalysisResult(item.codes, item.values, item.type, RESULT_OK));
            }
        } else {
            // 정상 응답이 아닌 경우 에러 메시지 응답으로 간주
            markAllError(MsgUtil.parseIntOrDefault(aryServerResp[parts - 1]), results, pendingItems);
            return;
        }
    }

    public String getNoticeRevision() {
        String url = baseUrl + NOTICE_PATH + productId;

        Map<String, List<String>> headersMap = httpClient.postForHeaders(url, this.userAgent, HTTP_TIMEOUT_SECONDS);

	    if (null == headersMap) return null;

        List<String> headers = headersMap.get(RESPONSE_HEADER);

        if (null == headers || headers.isEmpty()) return null;

        String noticeRevision = headers.get(0);
        // The header must be exactly 14 digits; any other shape is reported as null.
        if (!noticeRevision.matches(NOTI_RESP_FORMAT)) return null;

        return headers.get(0);
    }

    /**
     * BV 버전을 확인합니다.
     *
     * @return BV 버전 문자열, 없는 경우 null
     */
    public String getBulletinVersion() {
        String url = baseUrl + BV_PATH + productId;

	    return httpClient.postForString(url, this.userAgent, "non", HTTP_TIMEOUT_SECONDS);
    }

    /**
     * 파일 타입 정보를 요청합니다.
     *
     * @param version 파일 타입 정보 버전
     * @return 파일 타입 정보
     * @throws Exception 통신 오류 또는 알 수 없는 응답
     */
    public SparseArray<String> getFileTypes(String version) throws Exception {
        SparseArray<String> ftInfo = new SparseArray<String>();
        JSONObject json;
        JSONArray ja;

        // The version is also the decryption key source and the JSON array name, so nothing can be
        // done without it.
        if (null == version) return null;

        byte[] respBytes;
        String respString;
        byte[] body;
        // Command code 0 asks for file type information; no MD payload is attached.
        String reqString = buildCommonParams(0);

	    body = httpClient.postForBytes(analyzeUrl, this.userAgent, reqString, HTTP_TIMEOUT_SECONDS);
        // The raw reply is decoded first and then decrypted with a key derived from the version
        // string; a failed decryption returns null.
        body = MsgUtil.transformBytes(body);

        respBytes = CipherUtil.decrypt(body, CipherUtil.toKeyBytes(version));
        if (null == respBytes) return null;

        respString = new String(respBytes, "UTF-8");

        try {
            json = new JSONObject(respString);
            ja = json.getJSONArray(version);

            // 서버에서 파일 타입(FT) 정보를 응답받는 부분
            for (int i = 0; i < ja.length(); i++) {
                // Keys are the array positions 0..n-1, not any id sent by the server.
                ftInfo.put(i, ja.getJSONObject(i).getString(PARAM_FILETYPE)); // 파일타입
            }
        } catch (Exception e) {
            return null;
        }

        return ftInfo;
    }

    /**
     * 서버에서 전달받은 시간을 long 값으로 변환합니다.
     *
     * @return 서버 시간(long)
     */
    public long getServerTime() {
        // Returns -1 until a four-field batch reply has set serverTime, or when the value is not
        // numeric.
        return MsgUtil.parseLongOrDefault(serverTime);
    }

    /**
     * black_count 응답 헤더 값을 반환합니다.
     *
     * @return 응답값 문자열 (null인 경우는 오류)
     */
    public String getBlackCount() {
        String url = baseUrl + NOTICE_PATH + productId;

        Map<String, List<String>> headersMap = httpClient.postForHeaders(url, this.userAgent, HTTP_TIMEOUT_SECONDS);

	    // 헤더 정보 확인 불가능한 오류
        if (null == headersMap) return null;

        List<String> headers = headersMap.get(BLACK_HEADER);

        // 헤더 정보가 없는 오류
        if (null == headers || headers.isEmpty()) return null;

        String blackCount = headers.get(0);

        try {
            // The parse only validates the value; the original string is returned unchanged.
            Integer.parseInt(blackCount); // 문자열이 숫자가 아닌 오류
        } catch (Exception e) {
            return null;
        }

        return blackCount;
    }

    /**
     * 마지막 배치 응답에서 설정된 플래그를 반환합니다.
     *
     * @return 플래그 값
     */
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * 배치 URL 분석 요청을 전송합니다. 요청 1회당 최대 100개 URL이 전송됩니다.
     *
     * @param messages 분석할 메시지 목록 (1 ~ 100개 범위)
     * @return 요청한 데이터를 순서대로 저장한 결과 목록
     */
    public List<AnalysisResult> analyzeBatch(List<ParsedMessage> messages) {
        String commonParams;
        ArrayList<MessageEntry> entries;
        String respString;

        int count = messages.size();

        // The limit applies to the message count here; the per-round URL limit is applied in
        // collectEntries.
        if (MAX_BATCH_URL_COUNT < count) return null;

        results = new ArrayList<AnalysisResult>(count);
        // Slots are pre-filled with null so that collectEntries and applyBatchResponse can set
        // them by index in any order.
        for(int i=0; i < count; i++) results.add(null);
        batchOffset = 0;

        ArrayList<PendingBatch> pendingItems = new ArrayList<>();

        boolean moreItems = true;

        while (moreItems) {
            entries = collectEntries(pendingItems, messages);
            if (null == entries || entries.size() == 0)
                break;

	        // Decided before sending: if messages are left after this round, another round
	        // follows.
	        moreItems = batchOffset < count;

            commonParams = buildCommonParams(SERVER_API_BATCH);
            commonParams += PARAM_SEPARATOR + PARAM_MESSAGE_DATA + Uri.encode(buildEntriesJson(entries));

            respString = httpClient.postForString(analyzeUrl, this.userAgent, commonParams, HTTP_TIMEOUT_SECONDS);
            applyBatchResponse(respString, entries.size(), pendingItems, results);

            // Each round starts with empty lists; collectEntries appends to the same list object.
            pendingItems.clear();
            entries.clear();
        }

        return results;
    }

    /**
     * QR 코드를 통해 습득한 URL을 분석합니다. 단 1건이 전송됩니다.
     *
     * @param url      QR 코드의 URL 정보
     * @param scanCode 바코드 인식 결과
     * @param alias    바코드 포맷
     * @return 결과 데이터 집합
     */
    public AnalysisResult analyzeMessage(String url, String scanCode, String alias) {
        ArrayList<AnalysisResult> results = new ArrayList<AnalysisResult>(1);
        results.add(null);

        String commonParams = buildCommonParams(SERVER_API_URL);
        String respString = "";

        ArrayList<PendingBatch> pendingItems = new ArrayList<PendingBatch>();

        ArrayList<Integer> codes = new ArrayList<Integer>();
        ArrayList<Integer> values = new ArrayList<Integer>();
        codes.add(-1);
        values.add(0);

        // A single pending item at index 0 lets the batch reply parser fill the one result.
        pendingItems.add(new PendingBatch(0, codes, values));

        if (null == scanCode)
            scanCode = SCANCODE_UNKNOWN;

        if (null == alias)
            alias = ALIAS_UNKNOWN;

        commonParams += PARAM_SEPARATOR + PARAM_MESSAGE_DATA + Uri.encode(new UrlRequest(url, scanCode, alias).toJson());

	    respString = httpClient.postForString(analyzeUrl, this.userAgent, commonParams, HTTP_TIMEOUT_SECONDS);
        // The expected count is 1, so the reply must carry exactly one 7-character entry.
        applyBatchResponse(respString, 1, pendingItems, results);

        return results.get(0);
    }

    /**
     * 문자 메세지에 대해 분석 요청을 전송합니다.
     *
     * @param messageBody 메세지 본문
     * @param myPhone     단말의 전화번호
     * @param senderText  발신자 정보
     * @return 결과 데이터 집합
     * @throws Exception 암호화 또는 통신 오류
     */
    public AnalysisResult analyzeMessageInfo(String messageBody, String myPhone, String senderText) throws Exception {
        String commonParams = buildCommonParams(SERVER_API_ONE);
        String respParams = "";

        MessageRequest parameter = new MessageRequest(senderText, myPhone, messageBody);
        // The built key is longer than 32 characters, and only its first 32 are used for
        // encryption. The key embeds the current time, so it differs between calls.
        String key = buildSessionKey().substring(0, MAX_DEFAULT_KEY_LENGTH);
        commonParams += PARAM_SEPARATOR + PARAM_MESSAGE_DATA + MsgUtil.encodeBytes(CipherUtil.encryptAes(parameter.toJson().getBytes(), key));

	    respParams = httpClient.postForString(analyzeUrl, userAgent, commonParams, HTTP_TIMEOUT_SECONDS);

        return parseSingleResponse(respParams);
    }

    /**
     * 디바이스 OS, Model, Version 정보 및 Request ID를 전송합니다.
     *
     * @param os        디바이스 OS
     * @param model     디바이스 Model
     * @param osVersion 디바이스 OS Version
     * @param authKey   인증 키
     * @param requestId 전송할 Request ID 값
     * @return 서버 응답 코드
     * @throws Exception 암호화 또는 통신 오류
     */
    public int reportDevice(String os, String model, String osVersion, String authKey, String requestId) throws Exception {
        String commonParams = buildCommonParams(SERVER_API_DEVICE);

        DeviceInfo parameter = new DeviceInfo(os, model, osVersion, requestId);
        String key = buildSessionKey().substring(0, MAX_DEFAULT_KEY_LENGTH);
        commonParams += PARAM_SEPARATOR + PARAM_MESSAGE_DATA + MsgUtil.encodeBytes(CipherUtil.encryptAes(parameter.toJson().getBytes(), key));

        return httpClient.postForStatus(analyzeUrl, this.userAgent, commonParams, authKey, HTTP_TIMEOUT_SECONDS);
    }

    /**
     * QR 코드 연속 요청에 대해 분석 요청을 전송합니다.
     *
     * @param list QR 코드 분석 정보 리스트
     * @return 요청한 데이터를 순서대로 저장한 결과 목록
     * @throws Exception 암호화 또는 통신 오류
     */
    public List<AnalysisResult> analyzeUrls(List<UrlCheckResponse> list) throws Exception {
        String commonParams = buildCommonParams(SERVER_API_URLS);
        String respString = "";

        String key = buildSessionKey().substring(0, MAX_DEFAULT_KEY_LENGTH);
        ArrayList<AnalysisResult> results = new ArrayList<AnalysisResult>();

        for (UrlCheckResponse item : list) {

            int dataCount = item.getDestUrls().size();
            // Items with more than 100 URLs are not sent but still get an error entry, keeping
            // results aligned with the list.
            if (MAX_BATCH_URL_COUNT < dataCount) {
                results.add(errorResult(ERR_CODE_RESP_RESULT_INVALID));
                continue;
            }

            String requestParams = commonParams + PARAM_SEPARATOR + PARAM_MESSAGE_DATA + MsgUtil.encodeBytes(CipherUtil.encryptAes(item.toJson().getBytes(), key));
	        respString = httpClient.postForString(analyzeUrl, this.userAgent, requestParams, HTTP_TIMEOUT_SECONDS);
            parseBatchResponse(respString, dataCount, results);
        }

        return results;
    }

    /**
     * 전송이 필요한 파일 HASH 정보를 전송합니다.
     *
     * @param hash    파일 hash
     * @param version 버전 정보
     * @param size    파일 사이즈 (0 ~ 999)
     * @return RESULT_OK when the server took the report, else the server's error code
     *         (ERR_CODE_SERVER_PROBLEM without a reply, -1 for input that is not sent)
     * @throws Exception 암호화 또는 통신 오류
     */
    public int reportFile(String hash, String version, int size) throws Exception {
        // Out-of-range or null input is dropped with no request.
        if (null == hash || null == version || size < MIN_FILE_SIZE || size > MAX_FILE_SIZE) return -1;

        String commonParams = buildCommonParams(SERVER_API_FILE);
        String respString = "";

        FileInfoRequest fileInfo = new FileInfoRequest(hash, version, size);
        String key = buildSessionKey().substring(0, MAX_DEFAULT_KEY_LENGTH);
        commonParams += PARAM_SEPARATOR + PARAM_MESSAGE_DATA + MsgUtil.encodeBytes(CipherUtil.encryptAes(fileInfo.toJson().getBytes(), key));

	    respString = httpClient.postForString(analyzeUrl, this.userAgent, commonParams, HTTP_TIMEOUT_SECONDS);
        if (null == respString) return ERR_CODE_SERVER_PROBLEM;
        String[] aryServerResp = respString.split(PIPE_SEPARATOR);
        if (aryServerResp[0].equals(String.valueOf(RESP_SUCCESS))) return RESULT_OK;
        return aryServerResp.length > 1 ? MsgUtil.parseIntOrDefault(aryServerResp[1]) : ERR_CODE_SERVER_PROBLEM;
    }

    /**
     * 요청에 사용할 UserAgent를 설정합니다.
     *
     * @param userAgent UserAgent Data
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    // 시간 포맷 패턴 (최초 호출 시 생성)
    private static String cachedSessionKey = null;

    private String buildCommonParams(int commandCode) {
        // Each call embeds a freshly built session key, so the parameters change with the current
        // time.
        String params = RN_PREFIX + buildSessionKey();
        params += PARAM_SEPARATOR;
        params += RT_PREFIX + commandCode;
        params += PARAM_SEPARATOR;
        params += PI_PREFIX + productId;
        params += PARAM_SEPARATOR;
        params += PV_PREFIX + SERVER_API_VERSION;

        return params;
    }

    private String buildSessionKey() {
        String timestamp;
        String raw = "";

        if (cachedSessionKey == null) {
            cachedSessionKey = String.format("%x", CipherUtil.thirdNumber) +
                    String.format("%x", CipherUtil.secondNumber) +
                    String.format("%x", CipherUtil.firstNumber);
            cachedSessionKey = CipherUtil.substituteByHexDigit(CipherUtil.firstText, cachedSessionKey);
        }

        // The loop reads the time string in pairs up to this length, so the formatted time must be
        // at least as long as the pattern. The session key is read up to index 2 × halfLen, which
        // must stay within its 40 characters.
        int halfLen = cachedSessionKey.length();
        timestamp = MsgUtil.formatCurrentTime(cachedSessionKey);

        // 세션 키 4자리와 시간 문자열 2자리를 번갈아 이어 붙인다.
        for (int i = 0; i < halfLen; i += 2) {
            // Example with halfLen 14: key chunks [0,4), [4,8) ... [24,28) alternate with time
            // pairs [0,2) ... [12,14). The key tail from index 28 is then appended, giving 40 + 14
            // = 54 characters.
            raw += sessionKey.substring(i * 2, i * 2 + 4);
            raw += timestamp.substring(i, i + 2);
        }
        raw += sessionKey.substring(halfLen * 2);

        return raw;
    }

    public static String resolveServerUrl(String pi) {
        // An empty or null product id selects the default server without region lookup.
        if (pi == null || pi.length() == 0) return SAFEMSG_SERVER_URL;

        switch (MsgUtil.toRegion(pi)) {
            case JP:
                return SAFEMSG_JP_SERVER_URL;
            default:
                return SAFEMSG_SERVER_URL;
        }
    }

}
