// Stand-in for the AMap location SDK's client. There is no device to take a fix from here, so the place the
// device is at is a setting: the system properties location.lat / location.lng (degrees) and location.province,
// location.city, location.district, location.street (defaults: the centre of Beijing). startLocation reports that
// place on the main thread, once or every interval of the option, until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(currentPlace());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    static AMapLocation currentPlace() {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(System.getProperty("location.lat", "39.908722")));
        location.setLongitude(Double.parseDouble(System.getProperty("location.lng", "116.397499")));
        location.setTime(System.currentTimeMillis());
        location.setPlace(System.getProperty("location.province", "北京市"),
                System.getProperty("location.city", "北京市"),
                System.getProperty("location.district", "东城区"),
                System.getProperty("location.street", "东长安街"));
        return location;
    }
}
