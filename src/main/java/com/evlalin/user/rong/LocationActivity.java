/*
 * Shows a location taken from a chat message on an AMap 2D map and offers to navigate to it in an
 * external map app. The intent extras give the destination, which is centred, zoomed and marked.
 * The activity is also the map's LocationSource: enabling the my-location layer makes the map call
 * activate, which starts a repeating AMapLocationClient whose fixes move the location dot and
 * record the device position in strLat, strLng and strName. The navigation button builds a bottom
 * popup whose two options hand these values to AMapUtil.goToNavi. The activity's lifecycle calls
 * are forwarded to the MapView.
 */
package com.evlalin.user.rong;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

public class LocationActivity extends BaseActivity implements LocationSource {
    MapView location_map;
    AMap aMap;
    LinearLayout location_back;
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_POSITION = "position";

    /**
     * Set by activate and cleared by deactivate; location fixes reach the map only while it is
     * non-null.
     */
    private OnLocationChangedListener mListener;
    public AMapLocationClient mLocationClient = null;
    private Intent startIntent;
    /**
     * endLat, endLng and endName describe the message's location. strLat, strLng and strName hold
     * the latest successful fix, and stay 0.0, 0.0 and null until the first one arrives.
     */
    private double endLat;
    private double endLng;
    private double strLat;
    private double strLng;
    private String strName;
    private String endName;
    private TextView location_position;
    private ImageView location_navigation;
    private PopupWindow popMap;

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the host's resume, pause, destroy and save-state calls passed on to it,
        // which these overrides do.
        location_map.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        location_map.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        location_map.onDestroy();
        // deactivate() may already have released the client
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        location_map.onSaveInstanceState(outState);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location);
        startIntent = getIntent();

        location_back = (LinearLayout) findViewById(R.id.location_back);
        location_map = (MapView) findViewById(R.id.location_map);
        // The MapView must get onCreate with the saved state before getMap() is called in
        // processLogic.
        location_map.onCreate(savedInstanceState);
        location_position = (TextView) findViewById(R.id.location_position);
        location_navigation = (ImageView) findViewById(R.id.location_navigation);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (startIntent != null) {
            aMap = location_map.getMap();
            // Fallback coordinates used when the extras are absent.
            endLat = startIntent.getDoubleExtra(KEY_LATITUDE, 39.906901);
            endLng = startIntent.getDoubleExtra(KEY_LONGITUDE, 116.397972);
            endName = startIntent.getStringExtra(KEY_POSITION);
            LatLng destination = new LatLng(endLat, endLng);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(destination));
            // Centring and zooming are two separate camera moves; zoom level 16 applies around the
            // destination that was just set.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            // The marker title is a fixed string and the snippet is the POI name; showInfoWindow
            // opens its bubble without a tap.
            Marker marker = aMap.addMarker(new MarkerOptions().position(destination).title("位置").snippet(endName));
            marker.showInfoWindow();
            location_position.setText(startIntent.getStringExtra(KEY_POSITION));
        }
        aMap.setLocationSource(this);// 设置定位监听
        // Enabling the location layer makes the map call activate(this activity's listener), which
        // starts the location client.
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    protected void setListener() {
        location_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationActivity.this.finish();
            }
        });
        AMap.OnMarkerClickListener mMarkerClickListener = new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false keeps the map's default marker-click handling.
                return false;
            }
        };
        aMap.setOnMarkerClickListener(mMarkerClickListener);
        location_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on every tap and replaces popMap.
                initMapPop();
                popMap.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is created only when none exists, so repeated activate calls keep one client.
        // deactivate nulls the field, so the next activate creates a fresh one.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationClient.setLocationListener(mLocationListener);
            // 设置定位参数
            mLocationClient.setLocationOption(getDefaultOption());
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (mListener != null) {
                    // An error code of 0 marks a successful fix; any other code is only logged,
                    // and the stored start position keeps its previous values.
                    if (aMapLocation.getErrorCode() == 0) {
                        strLat = aMapLocation.getLatitude();
                        strLng = aMapLocation.getLongitude();
                        strName = aMapLocation.getAddress();
                        mListener.onLocationChanged(aMapLocation);
                    } else {
                        String errText = "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo();
                        Log.e("TAG", errText);
                    }
                }
            }
        }
    };

    private void initMapPop() {
        View contentView = LayoutInflater.from(LocationActivity.this).inflate(R.layout.pop_map_select, null);
        popMap = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, lets the focusable popup close on outside
        // touches and the back key.
        popMap.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popMap.setAnimationStyle(R.anim.down_in);
        LinearLayout pop_map_baidu = (LinearLayout) contentView.findViewById(R.id.pop_map_baidu);
        LinearLayout pop_map_gaode = (LinearLayout) contentView.findViewById(R.id.pop_map_gaode);
        popMap.setFocusable(true);
        popMap.setOutsideTouchable(true);
        popMap.update();
        //弹出时背景调暗
        backgroundAlpha((float) 0.5);
        //百度地图
        pop_map_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AMapUtil.isInstallByRead("com.baidu.BaiduMap")) {
                    // Passes the latest fix as the start and the message location as the
                    // destination, with numbers turned to strings by concatenation, e.g. 39.5
                    // becomes "39.5". Before any fix the start is "0.0" and "0.0" with a null
                    // name.
                    AMapUtil.goToNavi(LocationActivity.this, strName, strLat + "", strLng + "", endName, endLat + "", endLng + "", "driving");
                } else {
                    showToast("请先安装百度地图");
                }
                // Dismissing fires the dismiss listener below, which restores the window alpha.
                popMap.dismiss();
            }
        });
        //高德地图
        pop_map_gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AMapUtil.isInstallByRead("com.autonavi.minimap")) {
                    // This option passes only the destination coordinates and the literal string
                    // arguments, not the current fix.
                    AMapUtil.goToNavi(LocationActivity.this, "爱要乐", null, endLat + "", endLng + "", "1", "2");
                } else {
                    showToast("请先安装高德地图");
                }
                popMap.dismiss();
            }
        });

        //pop消失时，背景恢复高亮
        popMap.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha((float) 1.0);
            }
        });
    }

    private void startBaiDuNavigation() {

    }

    private void startMapsNavigation() {

    }
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        return mOption;
    }
    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
