package com.telsarix.v3esandroid.apiserver.remote.array;

/**
 * Device location sent with a remote-control result (locate command).
 */
public class position {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
