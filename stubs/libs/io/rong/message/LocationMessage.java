// Stand-in for the Rong Cloud IM SDK's LocationMessage: a place (latitude, longitude, name). The map snapshot
// image it is given is not kept: nothing here shows it.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

    private final double lat;
    private final double lng;
    private final String poi;

    private LocationMessage(double lat, double lng, String poi) {
        this.lat = lat;
        this.lng = lng;
        this.poi = poi;
    }

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        return new LocationMessage(lat, lng, poi);
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getPoi() {
        return poi;
    }

    @Override
    public String summary() {
        return "[位置] " + poi;
    }
}
