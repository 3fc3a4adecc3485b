package com.telsarix.enginesdk.back;

/**
 * <p>Bundle 로 전달되는 extra parameter의 키 값을 정의하는 클래스</p>
 *
 * 스케쥴 등록에 필요한 엔진 라이센스, 등록 주기 period, 에러 코드에 해당하는 error 값 등을 정의.
 */
class ScanExtras {
    /**
     * Key strings shared between the scheduler, receiver and service intents; changing one breaks
     * intents and stored values that already exist.
     */
    static final String EXTRA_LICENSE = "license";
    static final String EXTRA_PERIOD = "period";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_PERSISTED = "persisted";
    static final String EXTRA_CLASS = "class";
}
