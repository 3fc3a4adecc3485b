package com.telsarix.msgclient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import android.util.Base64;

/**
 * 서버 프로토콜과 SDK 내부 변환/포맷팅에 사용하는 유틸 함수 모음입니다.
 *
 */
public class MsgUtil {

    /**
     * 서버 응답 바이트를 디코딩합니다.
     *
     * @param message 서버 응답 데이터
     * @return 디코딩된 데이터
     */
    public static byte[] transformBytes(byte[] message) {
        // The second argument 8 must match the one used in encodeBytes.
        return Base64.decode(message, 8);
    }

    /**
     * 문자열을 서버 전송용 형식으로 인코딩합니다.
     *
     * @param input 원본 문자열
     * @return 인코딩된 문자열
     */
    public static String encodeString(String input) {
        return encodeBytes(input.getBytes());
    }

    /**
     * 바이트 배열을 서버 전송용 형식으로 인코딩합니다.
     *
     * @param input 원본 바이트 배열
     * @return 인코딩된 문자열
     */
    public static String encodeBytes(byte[] input) {
        // Whitespace at either end of the encoder output is trimmed before the value is put into
        // the form body.
        return Base64.encodeToString(input, 8).trim();
    }

    /**
     * 바이트 배열을 hex 문자열로 변환합니다.
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * ProductId에서 지역 정보를 추출합니다.
     * ProductId를 100으로 나눈 값을 각 지역의 값과 비교하여 판단합니다.
     *
     * @param productId ProductId 문자열
     * @return 해당 ProductId에 대응하는 ServerRegion
     */
    public static ServerRegion toRegion(String productId) {
        if (productId == null) return ServerRegion.KR;

        try {
            // Integer division: for example "41012" gives 410, which is compared with each region's
            // getServiceId(). No match, or a non-numeric id, falls back to KR.
            int value = Integer.parseInt(productId) / 100;

            for (ServerRegion region : ServerRegion.values()) {
                if (value == region.getServiceId()) {
                    return region;
                }
            }
        } catch (Exception e) {
            // productId가 정수가 아닌 경우
            return ServerRegion.KR;
        }

        return ServerRegion.KR;
    }


    /**
     * 현재 시간(GMT)을 주어진 패턴으로 포맷합니다.
     *
     * @param key 날짜 포맷 패턴
     * @return 암호화에 사용하는 시간 정보
     */
    public static String formatCurrentTime(String key) {
        DateFormat format = new SimpleDateFormat(key, Locale.KOREA);
        // GMT is fixed so that the time part of the session key does not depend on the device time
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

        long time = System.currentTimeMillis();
        return format.format(new Date(time));
    }

    public static int parseIntOrDefault(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            // Null, empty or non-numeric input gives -1; callers treat -1 as "unknown" and do not
            // get an exception.
            return -1;
        }
    }

    public static long parseLongOrDefault(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return -1;
        }
    }

    public static String formatTime(String key, long time) {
        return new SimpleDateFormat(key, Locale.KOREA).format(new Date(time));
    }

    public static String formatTimestamp(long timeMillis) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String[] splitFixed(String s, int chunkLen) {
        // The last chunk may be shorter. Example: length 8 with chunk length 3 gives "abc", "def",
        // "gh". An empty string gives count 0, and result[-1] then throws.
        int count = (int) Math.ceil(s.length() / (double) chunkLen);
        String[] result = new String[count];
        int last = count - 1;
        int i = 0, end = 0;
        while (i < last) {
            end = end + chunkLen;
            result[i] = s.substring(i * chunkLen, end);
            i++;
        }
        result[last] = s.substring(end);
        return result;
    }
}
