// Stand-in for the AMap search SDK's PoiItem: one place found by a search (the stand-in search finds none).
package com.amap.api.services.core;

public class PoiItem {
    private String title;
    private String snippet;
    private LatLonPoint latLonPoint;
    private String provinceName;
    private String cityName;
    private String adName;

    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public LatLonPoint getLatLonPoint() { return latLonPoint; }
    public String getProvinceName() { return provinceName; }
    public String getCityName() { return cityName; }
    public String getAdName() { return adName; }
}
