/*
 * Stand-in for the AMap (Gaode) location SDK (com.amap.api.location, served by no registry): the
 * options a client locates with. The stand-in client reads the interval between attempts and
 * whether to locate once; the other settings are kept as given.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut = 30000L;
    private long interval = 2000L;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean locationCacheEnable = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /** Locate once only (the SDK's obfuscated setOnceLocation). */
    public AMapLocationClientOption a(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** Use cached positions (the SDK's obfuscated setLocationCacheEnable). */
    public AMapLocationClientOption d(boolean locationCacheEnable) {
        this.locationCacheEnable = locationCacheEnable;
        return this;
    }

    long getInterval() {
        return interval;
    }

    boolean isOnceLocation() {
        return onceLocation;
    }

    @Override
    public String toString() {
        return "mode=" + locationMode + " gpsFirst=" + gpsFirst + " httpTimeOut=" + httpTimeOut
                + " interval=" + interval + " needAddress=" + needAddress
                + " onceLocation=" + onceLocation + " cache=" + locationCacheEnable;
    }
}
