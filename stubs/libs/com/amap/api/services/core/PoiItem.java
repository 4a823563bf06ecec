// Stand-in for the AMap search SDK's PoiItem: one place found by a search. The stand-in search finds none, so
// there is never a PoiItem to read; the getters are the ones the app's result lists call.
package com.amap.api.services.core;

public class PoiItem {
    public String getTitle() { return null; }
    public String getSnippet() { return null; }
    public LatLonPoint getLatLonPoint() { return null; }
    public String getProvinceName() { return null; }
    public String getCityName() { return null; }
    public String getAdName() { return null; }
}
