package com.telsarix.msgclient;

import java.util.ArrayList;

/**
 * 서버 분석 응답 데이터를 저장하는 DTO(Data Transfer Object)
 *
 */
public class AnalysisResult {

    private ArrayList<Integer> codes;
    private ArrayList<Integer> values;
    private boolean multiPart;
    private int errorCode;

    /**
     * 에러가 발생하지 않고 정상 처리되었을 경우
     * 정상(100) 값을 생성
     */
    public AnalysisResult() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // The no-argument form always means "no finding": a single code 100, no values, error 0.
        list.add(100); // 정상카드

        setCodes(list);
        setValues(null);
        setMultiPart(false);
        setErrorCode(0);
    }

    /**
     * 오류 발생 시 해당 오류 코드를 반환합니다.
     * 오류가 발생하지 않을 경우 0 값이 반환됩니다.
     *
     * @return 오류 코드
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * 카드 값 목록을 반환합니다.
     *
     * @return 카드 값 목록
     */
    public ArrayList<Integer> getValues() {
        return this.values;
    }

    /**
     * 서버 API 결과 코드 목록을 반환합니다.
     *
     * @return 서버 API 결과 코드
     */
    public ArrayList<Integer> getCodes() {
        return this.codes;
    }

    /**
     * 분할된 응답인지, 단일 응답인지에 대한 결과
     *
     * @return boolean true : 여러장 응답
     *         boolean false : 단일 응답
     */
    public boolean isMultiPart() {
        return this.multiPart;
    }

    public void setErrorCode(int value) {
        this.errorCode = value;
    }

    public void setValues(ArrayList<Integer> values) {
        this.values = values;
    }

    public void setCodes(ArrayList<Integer> codes) {
        this.codes = codes;
    }

    public void setMultiPart(boolean isMultiPart) {
        this.multiPart = isMultiPart;
    }

    /**
     * 생성자.
     *
     * @param aryCode     카드 코드
     * @param aryData     카드 데이터
     * @param aryMultiErr 여러장 응답 여부 (1인 경우 여러장 응답)
     * @param orNoErrCode 오류코드
     */
    public AnalysisResult(ArrayList<Integer> aryCode, ArrayList<Integer> aryData, int aryMultiErr, int orNoErrCode) {
        setCodes(aryCode);
        setValues(aryData);
        // Only type 1 (SERVER_CARD_TYPE_PART) marks a multi-part result; any other number,
        // including 2, means single.
        setMultiPart(aryMultiErr == 1);
        setErrorCode(orNoErrCode);
    }
}
