package com.evlalin.user.rong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a route over to an installed map app by its URI scheme.
 */
public class AMapUtil {

    /**
     * An installed app has its data directory, so its presence tells whether the package is there.
     */
    public static boolean isInstallByRead(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    /**
     * Baidu map: a route from the given origin to the destination by the given mode.
     */
    public static void goToNavi(Context context, String fromName, String fromLat, String fromLng,
                                String toName, String toLat, String toLng, String mode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=latlng:"
                + fromLat + "," + fromLng + "|name:" + Uri.encode(fromName) + "&destination=latlng:" + toLat + "," + toLng
                + "|name:" + Uri.encode(toName) + "&mode=" + mode));
        intent.setPackage("com.baidu.BaiduMap");
        context.startActivity(intent);
    }

    /**
     * AMap: navigation from the current position to the given point.
     */
    public static void goToNavi(Context context, String sourceApplication, String poiName, String lat,
                                String lon, String dev, String style) {
        StringBuilder uri = new StringBuilder("androidamap://navi?sourceApplication=").append(sourceApplication);
        if (poiName != null) {
            uri.append("&poiname=").append(poiName);
        }
        uri.append("&lat=").append(lat).append("&lon=").append(lon).append("&dev=").append(dev).append("&style=").append(style);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }
}
