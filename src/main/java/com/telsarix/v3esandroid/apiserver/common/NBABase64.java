package com.telsarix.v3esandroid.apiserver.common;

import java.io.UnsupportedEncodingException;

/**
 * Base64-style coding with a custom 64-character alphabet and '*' as padding.
 */
public class NBABase64 {


    // 치환할 문자열 정의
    static final char[] charBase64Table = {
            '1', 'Q', 'X', '/', 'v', 'H', 'o', 'k', 'n', '8', 'U', 'h', 'm', 'C', 'w', 'J',
            '2', '7', 'D', 's', 'i', 'y', 'O', 'K', 'F', 'q', 'f', 'b', 'G', 'A', 'e', 'u',
            'W', 'P', 'T', '0', 'E', 'B', 'd', 'Y', 'R', '5', '4', 'M', 'g', 'N', 'L', 'c',
            'S', '6', 'r', '3', 'z', 'j', 't', 'l', 'p', 'V', '9', 'a', 'I', 'x', 'Z', '+', 0};
    /**
     * The trailing 0 in the table makes the string 65 chars; indexOf of a NUL char returns 64.
     */
    static final String encodingChar = new String(charBase64Table);



    // nba 로직 3바이트->4바이트 치환
    private static void convert3To4(char[] chars, int offset, char[] output) {

        // Inputs are treated as 8-bit values; chars above 0xFF produce indexes past 63.
        output[0] = (char)(chars[offset] >>> 2);  // a 문자열 치환
        output[1] = (char)(((chars[offset] & 0x03) << 4) | (chars[offset + 1] >>> 4));  // a 2bit, b 4bit 추출 + 4bit shifting한 b 4bit
        output[2] = (char)(((chars[offset + 1] & 0x0F) << 2) | ( chars[offset + 2] >>> 6)); // a 4bit shifting한 b 4bit, c 2 bit 추출
        output[3] = (char)((chars[offset + 2] & 0x3F)); // c 6bit 추출
    }




    // nba 로직 4바이트 -> 3바이트 치환
    private static void convert4To3(byte[] srcBytes, byte[] dstBytes, int offset) {
        dstBytes[offset]     = (byte) ((srcBytes[0] << 2) | (srcBytes[1] >>> 4));
        dstBytes[offset + 1] = (byte) ((srcBytes[1] & 0x0f) << 4 | (srcBytes[2] >>> 2));
        dstBytes[offset + 2] = (byte) ((srcBytes[2] & 0x03) << 6 | srcBytes[3]);
    }


    // nba 디코드 로직
    public static String decode(String encText) {

        // Spaces are turned back into '+', as happens when the text passed through URL form
        // decoding.
        encText = encText.replace(' ', '+');

        byte[] byteAftConv;

        int finalLength; // 변환된 전체 바이트 수
        int numTimesToConvert; // 변환 할 수

        byte[] decode = new byte[4];

        char ch;
        int trimFinalBytes = 0;

        // Any characters past the last full group of four are ignored.
        numTimesToConvert = encText.length() / 4; // 변환 될 수 (4바이트 to 3바이트)

        // 끝의 '*' 개수만큼 패딩 바이트 제거
        if (encText.endsWith("**"))
            trimFinalBytes = 2;
        else if (encText.endsWith("*"))
            trimFinalBytes = 1;

        byteAftConv = new byte[numTimesToConvert * 3];  // 변환 전체 바이트 수 (4바이트 to 3바이트라 3 곱함)
        for (int i = 0; i < numTimesToConvert; i++) {
            for (int j = 0; j < 4; j++) {
                ch = encText.charAt(i * 4 + j);     // 디코딩할 문자열

                // 디코딩할 문자열의 문자가 어디 인덱스에 있는지 찾는거고, 없다면 0으로 변환.
                decode[j] = (byte) Math.max(0, encodingChar.indexOf(ch));
            }
            convert4To3(decode, byteAftConv, i * 3); // 해당 문자열 변환
        }

        // 기대한 바이트 수에서 패딩 문자(*)만큼 뺀 바이트만큼 디코에서 새로운 문자열 생성
        finalLength = byteAftConv.length - trimFinalBytes;
        try {
            // Bytes are read as UTF-8; any exception is caught, so null is returned.
            return new String(byteAftConv, 0, finalLength, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }




    // nba 인코드 로직
    public static String encode(String strBody){

        char[] rawData = getPaddedBytes(strBody);
        int dataRemaining;

        int finalLength;

        char[] block = new char[4];  // 3바이트 문자열 4바이트 치환하여 담을 array
        int numTimesToConvert;

        // Example: 5 chars pad to 6, giving 2 groups and 8 output chars.
        numTimesToConvert = (rawData.length + 2) / 3;

        finalLength = numTimesToConvert * 4; // 최종 변환될 문자열 바이트 수
        char[] finalEncoding = new char[finalLength]; // 변환 최종 문자열 담을 배열

        for (int i = 0; i < numTimesToConvert; i++) {
            convert3To4(rawData, i * 3, block);
            for (int j = 0; j < 4; j++) {
                finalEncoding[i * 4 + j] = encodingChar.charAt(block[j]);
            }
        }

        // The number of padding chars added, here 1, is overwritten with '*' at the end.
        dataRemaining = finalLength - (rawData.length - strBody.length());
        for (int i = dataRemaining; i < finalLength; i++) {
            finalEncoding[i] = '*'; // 패딩 문자열은 '*'
        }

        return new String(finalEncoding);
    }


    // 길이를 3의 배수로 맞추고 남는 자리는 0으로 채움
    private static char[] getPaddedBytes(String strBody) {

        char[] bData = strBody.toCharArray();

        int finalLength;
        // Rounds up to a multiple of 3; new slots stay at char 0.
        finalLength = ((bData.length + 2) / 3) * 3;

        char[] myData = new char[finalLength];


        System.arraycopy(bData, 0, myData, 0, bData.length);
        return myData;
    }


    public static void main(String[] args) {
        String str = decode("er8BbKQubdHNqDn9nLLSBeLhNwLhLDngnYQ0KtVPbOiTwT8zqKCznTSTqOjPfOSTwT83qOxLqtPPbTVVAOp62oHRbd6PFTV0btzThX85bYCzKtBEn0RT2i8/7vyo7r8x");

        try {
            System.err.println("[" + str + "]");

            System.err.println("[" + encode(str) + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
