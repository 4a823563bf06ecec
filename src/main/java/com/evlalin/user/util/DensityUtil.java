package com.evlalin.user.util;

import android.content.Context;

/**
 * Screen units, and conversion between Baidu (BD-09) and AMap (GCJ-02) coordinates.
 */
public class DensityUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * BD-09 to GCJ-02; returns {lng, lat}.
     */
    public static double[] bdToGaoDe(double bdLat, double bdLng) {
        double x = bdLng - 0.0065, y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }

    /**
     * GCJ-02 to BD-09; returns {lng, lat}.
     */
    public static double[] gaoDeToBaidu(double gdLng, double gdLat) {
        double z = Math.sqrt(gdLng * gdLng + gdLat * gdLat) + 0.00002 * Math.sin(gdLat * X_PI);
        double theta = Math.atan2(gdLat, gdLng) + 0.000003 * Math.cos(gdLng * X_PI);
        return new double[]{z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006};
    }
}
