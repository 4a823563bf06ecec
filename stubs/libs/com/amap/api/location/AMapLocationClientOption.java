// Stand-in for the AMap location SDK's client options. Only the interval and the one-shot flag change what
// the stand-in client does; the others tune a real positioning engine and are accepted as they are.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    long interval = 2000;
    boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { return this; }
    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) { return this; }
    public AMapLocationClientOption setHttpTimeOut(long timeout) { return this; }
    public AMapLocationClientOption setNeedAddress(boolean needAddress) { return this; }
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) { return this; }
    public AMapLocationClientOption setSensorEnable(boolean sensor) { return this; }
    public AMapLocationClientOption setWifiScan(boolean wifiScan) { return this; }
    public AMapLocationClientOption setLocationCacheEnable(boolean cache) { return this; }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }
}
