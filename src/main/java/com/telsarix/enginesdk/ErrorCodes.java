package com.telsarix.enginesdk;

/**
 * 엔진 API를 사용하면서 발생하는 오류 코드에 대한 상수 필드들을 포함하는 클래스입니다.
 */
public class ErrorCodes {

    /**
     * Positive codes 1 to 5 carry no shown meaning; 0 is success and negative codes are errors.
     */
    public static final int CODE_5 = 5;

    public static final int CODE_4 = 4;

    public static final int CODE_3 = 3;

    public static final int CODE_2 = 2;

    public static final int CODE_1 = 1;

    /**
     * 정상 처리.
     */
    public static final int CODE_0 = 0;

    /**
     * 처리 실패.
     */
    public static final int CODE_NEG_1 = -1;

    /**
     * Handle 값 오류.
     */
    public static final int CODE_NEG_2 = -2;

    /**
     * 파일을 읽을 권한이 없음.
     */
    public static final int CODE_NEG_3 = -3;

    /**
     * 파일 접근시의 시스템 오류.
     */
    public static final int CODE_NEG_4 = -4;

    /**
     * 초기화에 실패.
     */
    public static final int CODE_NEG_5 = -5;

    /**
     * 파일을 찾을 수 없음.
     */
    public static final int CODE_NEG_10 = -10;

    /**
     * 내부 버퍼 부족.
     */
    public static final int CODE_NEG_11 = -11;

    /**
     * 잘못된 argument.
     */
    public static final int CODE_NEG_12 = -12;

    /**
     * 내부 시스템 오류.
     */
    public static final int CODE_NEG_13 = -13;

    /**
     * 잘못된 mutex 사용.
     */
    public static final int CODE_NEG_14 = -14;

    /**
     * 초기 설정의 문제.
     */
    public static final int CODE_NEG_15 = -15;

    /**
     * 메모리 부족.
     */
    public static final int CODE_NEG_16 = -16;

    /**
     * 초기화 상태가 아님.
     */
    public static final int CODE_NEG_17 = -17;

    /**
     * 이미 초기화됨.
     */
    public static final int CODE_NEG_18 = -18;

    /**
     * 엔진 업데이트를 수행해야 함.
     */
    public static final int CODE_NEG_19 = -19;

    /**
     * 엔진 캐시 버퍼 부족.
     */
    public static final int CODE_NEG_20 = -20;

    /**
     * 검사 가능한 파일 유형이 아님.
     */
    public static final int CODE_NEG_21 = -21;

    /**
     * 최초 안드로이드 마켓 버전용 검사 가능 파일이 아님.
     */
    public static final int CODE_NEG_22 = -22;

    /**
     * 지원되지 않는 디바이스.
     */
    public static final int CODE_NEG_23 = -23;

    /**
     * 아직 지원되지 않는 디버깅 파일 유형.
     */
    public static final int CODE_NEG_24 = -24;

    /**
     * 업데이팅 중.
     */
    public static final int CODE_NEG_25 = -25;

    /**
     * 만료된 엔진 버전.
     */
    public static final int CODE_NEG_26 = -26;

    /**
     * 현재 안드로이드 API 레벨에서 지원되지 않음.
     */
    public static final int CODE_NEG_27 = -27;

    /**
     * 이상 감지에 대한 에러.
     */
    public static final int CODE_NEG_28 = -28;

    /**
     * 사용자가 가이드 업데이트를 스킵 시도.
     */
    public static final int CODE_NEG_35 = -35;

    /**
     * 다운로드 실패.
     */
    public static final int CODE_NEG_36 = -36;

    /**
     * 인증 실패.
     */
    public static final int CODE_NEG_37 = -37;

    /**
     * 업데이트 보류.
     */
    public static final int CODE_NEG_38 = -38;

    /**
     * 업데이트 중단됨.
     */
    public static final int CODE_NEG_39 = -39;

    /**
     * 레코드/파일을 찾을 수 없음.
     */
    public static final int CODE_NEG_100 = -100;

    /**
     * 레코드 없음.
     */
    public static final int CODE_NEG_101 = -101;

    /**
     * Map에 레코드가 있음.
     */
    public static final int CODE_NEG_102 = -102;

    /**
     * 치료 실패.
     */
    public static final int CODE_NEG_230 = -230;

    /**
     * 잘못된 격리 문서.
     */
    public static final int CODE_NEG_231 = -231;

    /**
     * 격리 문서의 자동 복원 불가능.
     */
    public static final int CODE_NEG_232 = -232;

    /**
     * 잘못된 시그니처 offset.
     */
    public static final int CODE_NEG_250 = -250;

    /**
     * 잘못된 시그니처 타입.
     */
    public static final int CODE_NEG_251 = -251;

    /**
     * 불충분한 시그니처 패턴 버퍼.
     */
    public static final int CODE_NEG_252 = -252;

    /**
     * 불충분한 시그니처 문자열.
     */
    public static final int CODE_NEG_253 = -253;

    /**
     * 지원되지 않는 엔진 API 레벨.
     */
    public static final int CODE_NEG_270 = -270;

    /**
     * 잘못된 엔진의 라이브러리 시그니처.
     */
    public static final int CODE_NEG_271 = -271;

    /**
     * 잘못된 라이브러리 파일 시그니처.
     */
    public static final int CODE_NEG_272 = -272;

    /**
     * 잘못된 policy 파일 시그니처.
     */
    public static final int CODE_NEG_273 = -273;

    /**
     * 잘못된 log 파일 시그니처.
     */
    public static final int CODE_NEG_274 = -274;

    /**
     * 잘못된 doc(패치)파일 시그니처.
     */
    public static final int CODE_NEG_275 = -275;

    /**
     * 감지 과정에서 이상이 발생.
     */
    public static final int CODE_NEG_300 = -300;

    /**
     * 감지 과정에서 내부 에러 발생.
     */
    public static final int CODE_NEG_301 = -301;

    /**
     * 잘못된 암호 데이터.
     */
    public static final int CODE_NEG_400 = -400;

    /**
     * 잘못된 패킹 데이터.
     */
    public static final int CODE_NEG_401 = -401;

    /**
     * 잘못된 파일 시그니처.
     */
    public static final int CODE_NEG_500 = -500;

    /**
     * 초기화가 되지 않은 파일 유틸리티 모듈.
     */
    public static final int CODE_NEG_1000 = -1000;

    /**
     * 지원되지 않는 파일 포맷.
     */
    public static final int CODE_NEG_1001 = -1001;

    /**
     * 조회할 수 없는 정보.
     */
    public static final int CODE_NEG_1002 = -1002;

    /**
     * 파일 박스 초기화가 되지 않음.
     */
    public static final int CODE_NEG_1011 = -1011;

    /**
     * 잘못된 파일 박스 핸들.
     */
    public static final int CODE_NEG_1012 = -1012;

    /**
     * 만들어지지 않은 랜덤 문자열.
     */
    public static final int CODE_NEG_1031 = -1031;

    /**
     * 취약한 랜덤 문자열.
     */
    public static final int CODE_NEG_1032 = -1032;

    /**
     * 랜덤 문자열 생성에 실패.
     */
    public static final int CODE_NEG_1033 = -1033;

    /**
     * 암호화되지 않은 랜덤 문자열.
     */
    public static final int CODE_NEG_1034 = -1034;

    /**
     * 복호화할 수 없는 랜덤 문자열.
     */
    public static final int CODE_NEG_1035 = -1035;

    /**
     * 시간 값을 조작한 랜덤 문자열.
     */
    public static final int CODE_NEG_1036 = -1036;

    /**
     * 지원되지 않는 OID 값.
     */
    public static final int CODE_NEG_1042 = -1042;

    /**
     * 잘못된 DID 값.
     */
    public static final int CODE_NEG_1043 = -1043;

    /**
     * 네트워크 초기화가 되지 않음.
     */
    public static final int CODE_NEG_1051 = -1051;

    /**
     * 사용할 수 없는 프록시 설정.
     */
    public static final int CODE_NEG_1052 = -1052;

    /**
     * 큐의 내부가 가득 참.
     */
    public static final int CODE_NEG_1101 = -1101;

    /**
     * 큐의 내부가 비어있음.
     */
    public static final int CODE_NEG_1102 = -1102;

    /**
     * 잘못된 loha 핸들.
     */
    public static final int CODE_NEG_1103 = -1103;

    /**
     * 잘못된 가입 핸들.
     */
    public static final int CODE_NEG_1104 = -1104;

    /**
     * 가입되지 않은 상태.
     */
    public static final int CODE_NEG_1105 = -1105;

    /**
     * 이미 가입된 상태.
     */
    public static final int CODE_NEG_1106 = -1106;

    /**
     * Loha 모듈에 내부 오류 이벤트가 발생.
     */
    public static final int CODE_NEG_1107 = -1107;

    /**
     * Loha 모듈 내부 initialize 과정에서 이벤트 큐 생성에 실패.
     */
    public static final int CODE_NEG_1108 = -1108;

    /**
     * Loha 모듈 internal function 내에 이벤트 큐를 사용하는 과정에서 에러가 발생.
     */
    public static final int CODE_NEG_1109 = -1109;

    /**
     * Loha 모듈 이벤트 큐에 enqueue 하는 과정에서 에러가 발생.
     */
    public static final int CODE_NEG_1110 = -1110;

    /**
     * Loha 모듈로부터 이벤트 큐에 enqueue 하는 과정에서 에러.
     */
    public static final int CODE_NEG_1111 = -1111;

    /**
     * Internal function(check) 이벤트 큐 관련 에러.
     */
    public static final int CODE_NEG_1112 = -1112;

    /**
     * 이벤트 큐 생성에 에러.
     */
    public static final int CODE_NEG_1113 = -1113;

    /**
     * -1114 and -1115 have no documented meaning.
     */
    public static final int CODE_NEG_1114 = -1114;

    public static final int CODE_NEG_1115 = -1115;

    /**
     * 사용할 수 없는 cyber log 모듈.
     */
    public static final int CODE_NEG_2001 = -2001;

    /**
     * 적절하지 않은 cyber log code.
     */
    public static final int CODE_NEG_2002 = -2002;

    /**
     * cyber log 디렉토리 생성 실패.
     */
    public static final int CODE_NEG_2003 = -2003;

    /**
     * cyber log 파일 쓰기 실패.
     */
    public static final int CODE_NEG_2004 = -2004;

    /**
     * cyber logger init 실패.
     */
    public static final int CODE_NEG_2005 = -2005;

    /**
     * cyber logger 사용할 수 없는 ALAC flag.
     */
    public static final int CODE_NEG_2006 = -2006;

    /**
     * cyber log key 생성 실패.
     */
    public static final int CODE_NEG_2007 = -2007;

    /**
     * cyber log key가 없음.
     */
    public static final int CODE_NEG_2008 = -2008;

    /**
     * cyber log key 쓰기 실패.
     */
    public static final int CODE_NEG_2009 = -2009;

    /**
     * cyber log 암호화에 실패.
     */
    public static final int CODE_NEG_2010 = -2010;

    /**
     * cyber log 데이터가 알 수 없는 format.
     */
    public static final int CODE_NEG_2011 = -2011;

    /**
     * 스케쥴의 만료.
     */
    public static final int CODE_NEG_2012 = -2012;

    /**
     * 엔진 업데이트 스케쥴링 결과 값(force).
     */
    public static final int CODE_NEG_3000 = -3000;

    /**
     * 엔진 업데이트 스케쥴링 결과 값(locked).
     */
    public static final int CODE_NEG_3001 = -3001;

    /**
     * 엔진 업데이트 스케쥴링 결과 값(ver_locked).
     */
    public static final int CODE_NEG_3002 = -3002;

    /**
     * 엔진 업데이트 스케쥴링 결과 값(role_locked).
     */
    public static final int CODE_NEG_3003 = -3003;

    /**
     * 엔진 업데이트 스케쥴링 결과 값(major_update).
     */
    public static final int CODE_NEG_3004 = -3004;

    /**
     * upgrade tag parsing failed.
     */
    public static final int CODE_NEG_3005 = -3005;

    /**
     * 이미 업데이트가 진행중.
     */
    public static final int CODE_NEG_3006 = -3006;

    /**
     * 엔진 업데이트 스케쥴링 결과 값(월간 업데이트).
     */
    public static final int CODE_NEG_3007 = -3007;

    /**
     * 엔진 업데이트 스케쥴링 결과 값(alac operation).
     */
    public static final int CODE_NEG_3008 = -3008;

    /**
     * 엔진 업데이트 스케쥴링 결과 값(engine already updated).
     */
    public static final int CODE_NEG_3009 = -3009;

    /**
     * Download domain list parsing failed.
     */
    public static final int CODE_NEG_3010 = -3010;

    /**
     * Download action is failed.
     */
    public static final int CODE_NEG_3011 = -3011;

    /**
     * Make a connection to a URL is failed.
     */
    public static final int CODE_NEG_3013 = -3013;

    /**
     * File signature checking is failed.
     */
    public static final int CODE_NEG_3014 = -3014;

    /**
     * File decryption is failed.
     */
    public static final int CODE_NEG_3015 = -3015;

    /**
     * File unpacking is failed.
     */
    public static final int CODE_NEG_3016 = -3016;

    /**
     * File copying is failed.
     */
    public static final int CODE_NEG_3017 = -3017;

    /**
     * Engine update preparation is failed.
     */
    public static final int CODE_NEG_3018 = -3018;

}
