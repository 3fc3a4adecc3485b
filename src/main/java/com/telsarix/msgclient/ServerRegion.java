/*
 * Lists the two supported server regions, Korea and Japan, each carrying a fixed service id and
 * batch limit read through final getters.
 */
package com.telsarix.msgclient;

public enum  ServerRegion {

    /**
     * Server region for korea.
     */
    KR(410, 100),

    /**
     * Server region for japan.
     */
    JP(392, 110);

    private final int serviceId;
    private final int batchLimit;

    private ServerRegion(int serviceId, int batchLimit) {
        this.serviceId = serviceId;
        this.batchLimit = batchLimit;

    }

    public final int getServiceId() {
        return serviceId;
    }

    public final int getBatchLimit() {
        return batchLimit;
    }
}
