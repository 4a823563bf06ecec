/*
 * Shows nearby users as markers on a map centred on the device's own position, and opens a detail
 * popup when a marker is tapped. onCreateView builds the views, sets up the map and a location
 * client that reports every 3 seconds, and wires the refresh and switch buttons. Every location
 * fix updates the current coordinates and writes converted coordinates and address text to shared
 * preferences. Only the first fix centres the map and loads the nearby list, while every fix sends
 * an encounter request when the user is logged in. The loaded list is kept in mNearbyList and
 * drawn as markers whose period holds the list index plus one, which the marker click listener
 * turns back into a position for initMarkerPop.
 */
package com.evlalin.user.nearby.person;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.evlalin.user.R;
import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.redpacket.RPDouActivity;
import com.evlalin.user.nearby.task.TaskReleaseActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.DensityUtil;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.facefr.BmpUtil;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.RoundImageView;
import com.evlalin.user.util.view.StarBar;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements SensorEventListener so the fragment itself can be registered for orientation updates
 * in onResume.
 */
public class NearbyPerson2Fragment extends Fragment implements SensorEventListener {
    
    /**
     * This fragment reads the user id, token and login flag from these preferences and writes the
     * "lng", "lat", "register" and "invite" strings to them.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private FrameLayout nearby_layout;
    private ImageView nearby_refresh;
    private ImageView nearby_switch;
    private MapView mMapView = null;
    
    private BaiduMap mBaiduMap;
    /**
     * The same listener instance is registered with each LocationClient made in
     * initMapAndLocation, and its callback writes straight into this fragment's fields.
     */
    public NearbyPerson2Fragment.MyLocationListener myListener = new NearbyPerson2Fragment.MyLocationListener();
    LocationClient mLocClient;
    private PopupWindow popMarker;
    
    
    /**
     * Holds the last successful nearby response in server order; a marker's period minus one
     * indexes into it, so it must match the data the markers were built from.
     */
    private List<NearbyPerson.PersonMode> mNearbyList = new ArrayList<>();
    /**
     * Cleared by the first fix, so only that fix recentres the map and calls onDataRefresh.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    private MyLocationData locData;
    private SensorManager mSensorManager;
    /**
     * Heading from the previous sensor event, used to skip changes of one degree or less.
     */
    private Double lastX = 0.0;
    private int mCurrentDirection = 0;
    /**
     * Raw coordinates of the latest fix; 0.0 in both means there has been no fix yet, which the
     * refresh button checks.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    private float mCurrentAccuracy;
    /**
     * String forms of the converted coordinates, sent to the server and stored in preferences;
     * they stay empty until the first fix.
     */
    private String mLongitude = "";
    private String mLatitude = "";
    /**
     * Markers for the list passed to the latest showNearbyList, at the same indexes; each refresh
     * gives a new array, so image callbacks from an older list can detect that they are stale.
     */
    private Marker[] aMarkers;
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_person, container, false);
        // initView must run first, because initData and initListener use mMapView, mBaiduMap and
        // the buttons it looks up.
        initView(view, savedInstanceState);
        initData();
        initListener();
        return view;
    }
    
    private void initView(View view, Bundle savedInstanceState) {
        nearby_layout = (FrameLayout) view.findViewById(R.id.nearby_layout);
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        nearby_refresh = (ImageView) view.findViewById(R.id.nearby_refresh);
        nearby_switch = (ImageView) view.findViewById(R.id.nearby_switch);
    }
    
    private void initData() {
        initMapAndLocation();
        // The dialog is dismissed only by the network callbacks in onDataRefresh or showEncounter,
        // so it stays up until a fix leads to a request.
        Progress.showProcessDialog(getActivity());
    }
    
    private void initListener() {
        nearby_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres and reloads only after a fix has set both coordinates; before that a
                // click does nothing. Zoom 18 matches the start zoom set in initMapAndLocation.
                if (mCurrentLat != 0.0 && mCurrentLon != 0.0) {
                    LatLng ll = new LatLng(mCurrentLat, mCurrentLon);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(18.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    // The request sends mLongitude and mLatitude, the converted strings from the
                    // latest fix, not mCurrentLat and mCurrentLon.
                    onDataRefresh();
                }
            }
        });
        nearby_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NearbyPersonActivity.class));
            }
        });
    }
    
    private void initMapAndLocation() {
        // 隐藏logo
        View child = mMapView.getChildAt(1);
        // Hides the child at index 1 only if it is an ImageView or ZoomControls; any other child
        // stays visible.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        // 显示比例尺
        mMapView.showScaleControl(true);
        // 显示缩放按钮
        mMapView.showZoomControls(true);
        // 隐藏指南针
        mBaiduMap.getUiSettings().setCompassEnabled(false);
        // 运动中心放大
        MapStatus.Builder zbuilder = new MapStatus.Builder();
        zbuilder.zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(zbuilder.build()));
        // 获取传感器管理服务
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // 定位模式，默认为跟随
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        // FOLLOWING mode with direction enabled and a null icon, so the heading passed later
        // through setMyLocationData turns the own-location marker.
        mBaiduMap.setMyLocationConfiguration(new MyLocationConfiguration(mCurrentMode, true, null, 0x330788ca, 0x330788ca));
        // 不显示俯视图
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.overlook(0);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // 开启定位
        mBaiduMap.setMyLocationEnabled(true);
        // Location
        if (mLocClient != null) {
            // Stops any earlier client before the field points to a new one.
            mLocClient.stop();
        }
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 3000 ms span gives repeated fixes, so the preference writes and showEncounter in
        // onReceiveLocation run about every 3 seconds.
        option.setScanSpan(3000);
        // Address data is requested because onReceiveLocation reads the province, city, district
        // and street.
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    
    // 方向传感器数据变化时的回调
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For the orientation sensor, DATA_X is the azimuth in degrees.
        double x = sensorEvent.values[SensorManager.DATA_X];
        // Example: lastX 90.0 and x 90.8 give no update, while x 92.0 sets direction 92. lastX is
        // updated on every event, so a drift of under one degree per event never triggers an
        // update.
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            // Reuses the accuracy and coordinates from the last fix. Before any fix, this puts the
            // point at 0,0 with the new heading.
            locData = new MyLocationData.Builder().accuracy(mCurrentAccuracy).direction(mCurrentDirection).latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            mBaiduMap.setMyLocationData(locData);
        }
        lastX = x;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
    
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // onDestroy sets mMapView to null, so fixes that arrive after that return here.
            if (location == null || mMapView == null) {
                return;
            }
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            // Element 0 of the result is stored as longitude and element 1 as latitude; those
            // strings are what the server requests send.
            double[] lnglat = DensityUtil.bdToGaoDe(mCurrentLat, mCurrentLon);
            mLongitude = lnglat[0] + "";
            mLatitude = lnglat[1] + "";
            // Each key uses its own editor and commit, which writes synchronously on this thread.
            sharedPreferences.edit().putString("lng", mLongitude + "").commit();
            sharedPreferences.edit().putString("lat", mLatitude + "").commit();
            
            String province = location.getProvince();
            String city = location.getCity();
            String district = location.getDistrict();
            // String concatenation turns any null address part into the text "null".
            String register = province + " " + city + " " + district;
            String invite = city + " " + district + " " + location.getStreet();
            sharedPreferences.edit().putString("register", register).commit();
            sharedPreferences.edit().putString("invite", invite).commit();
            
            // Only the first fix records accuracy, centres the map and loads the list. Later fixes
            // update only the coordinates and preferences, so mCurrentAccuracy keeps the first
            // radius.
            if (NearbyPerson2Fragment.this.isFirstLoc) {
                Log.e("TAG", "定位-lat=" + location.getLatitude() + ":lng=" + location.getLongitude());
                NearbyPerson2Fragment.this.isFirstLoc = false;
                mCurrentAccuracy = location.getRadius();
                locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(mCurrentDirection)
                        .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                onDataRefresh();
            }
            // Sends an encounter request on every fix while the login flag is "logined", not just
            // on the first one.
            if (sharedPreferences.getString("is_login", "").equals("logined")) {
                showEncounter();
            }
        }
        
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    
    /**
     * Sends fixed filter values along with the user credentials and converted position. On success
     * it replaces mNearbyList and redraws the markers; on any other status the old list and
     * markers stay, and the dialog is dismissed either way.
     */
    private void onDataRefresh() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("u_longitude", mLongitude);
        map.put("u_latitude", mLatitude);
        map.put("u_sex", "");
        map.put("u_age_front", "1");
        map.put("u_age_back", "99");
        map.put("time", "3");
        map.put("num", "0");
        map.put("type", "1");
        
        // The request runs on the io scheduler and results arrive on the main thread, so the map
        // and list are changed only there.
        RetrofitManager.getInstance().createReq(ApiServer.class).showNearbyList(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<NearbyPerson>() {
            @Override
            public void onCompleted() {
            }
            
            @Override
            public void onError(Throwable e) {
                Progress.dismissProcessDialog();
            }
            
            @Override
            public void onNext(NearbyPerson nearbyPerson) {
                if (nearbyPerson.getStatus().equals("success")) {
                    mNearbyList.clear();
                    mNearbyList.addAll(nearbyPerson.getData());
                    showNearbyList(nearbyPerson.getData());
                }
                Progress.dismissProcessDialog();
            }
        });
    }
    
    /**
     * The response body is not read; both callbacks only dismiss the progress dialog.
     */
    private void showEncounter() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("u_longitude", mLongitude);
        map.put("u_latitude", mLatitude);
        
        RetrofitManager.getInstance().createReq(ApiServer.class).showEncounter(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onCompleted() {
            }
            
            @Override
            public void onError(Throwable e) {
                Progress.dismissProcessDialog();
            }
            
            @Override
            public void onNext(BaseResponse baseResponse) {
                Progress.dismissProcessDialog();
            }
        });
    }
    
    private void showNearbyList(List<NearbyPerson.PersonMode> data) {
        new ArrayList<>();
        // getActivity is null when the fragment is detached; returning here leaves the previous
        // markers on the map.
        if (getActivity() == null) {
            return;
        }
        // Removes every overlay, including the markers from the previous list.
        mBaiduMap.clear();
        // Swapping in a new array makes callbacks that still hold the old array fail the markers
        // != aMarkers check and return.
        aMarkers = new Marker[data.size()];
        final Marker[] markers = aMarkers;
        for (int i = 0; i < data.size(); i++) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.marker_nearby_person, null);
            FrameLayout marker_bg_sex = (FrameLayout) view.findViewById(R.id.marker_bg_sex);
            final RoundImageView marker_portrait = (RoundImageView) view.findViewById(R.id.marker_person_portrait);
            ImageView marker_circle_sex = (ImageView) view.findViewById(R.id.marker_circle_sex);
            
            // "1" gets male styling and "2" female; any other value keeps the layout's default
            // background and circle.
            if (data.get(i).getU_sex().equals("1")) {
                marker_bg_sex.setBackgroundResource(R.drawable.local_bg_male);
                marker_circle_sex.setImageResource(R.drawable.local_circle_male);
            } else if (data.get(i).getU_sex().equals("2")) {
                marker_bg_sex.setBackgroundResource(R.drawable.local_bg_female);
                marker_circle_sex.setImageResource(R.drawable.local_circle_female);
            }
            
            double gdlat = data.get(i).getU_latitude();
            double gdlng = data.get(i).getU_longitude();
            // gaoDeToBaidu takes longitude first and returns longitude at index 0 and latitude at
            // index 1.
            double[] latlng = DensityUtil.gaoDeToBaidu(gdlng, gdlat);
            final double lng = latlng[0];
            final double lat = latlng[1];
            Log.e("TAG", "name=" + data.get(i).getU_name() + "-lat=" + lat + "-lng=" + lng);
            final int finalI = i;
            // A person with no head image gets no marker, so their aMarkers slot stays null and
            // they cannot be tapped.
            if (!Validator.isStringNULL(data.get(i).getU_headimg())) {
                Glide.with(getActivity()).load(data.get(i).getU_headimg()).into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        // Markers are added only after their image loads, and only if no newer
                        // list has replaced the array meanwhile.
                        if (markers != aMarkers) {
                            return;
                        }
                        marker_portrait.setImageDrawable((GlideDrawable) resource);
                        // The view is drawn to a bitmap after the portrait is set, so the marker
                        // icon includes the loaded image.
                        Bitmap bitmap = BmpUtil.convertViewToBitmap(view);
                        if (aMarkers[finalI] != null) {
                            aMarkers[finalI] = null;
                        }
                        OverlayOptions option = new MarkerOptions().position(new LatLng(lat, lng))
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).animateType(MarkerOptions.MarkerAnimateType.drop);
                        aMarkers[finalI] = (Marker) mBaiduMap.addOverlay(option);
                        // The period stores the index plus one. For example, the third person (i =
                        // 2) gets period 3, and a tap on it gives position 2.
                        aMarkers[finalI].setPeriod(finalI + 1);
                        // Sets the same listener instance again each time an image finishes
                        // loading.
                        mBaiduMap.setOnMarkerClickListener(markerClickListener);
                    }
                });
            }
        }
    }
    
    /**
     * Builds a new PopupWindow on each call and stores it in popMarker; position must be a valid
     * index into mNearbyList.
     */
    private void initMarkerPop(int position) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_nearby_person, null);
        popMarker = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background is set along with focusable and outside-touchable, so a touch outside the
        // popup can dismiss it.
        popMarker.setBackgroundDrawable(new ColorDrawable(0));
        popMarker.setAnimationStyle(R.anim.down_in);
        RoundImageView pop_portrait = (RoundImageView) view.findViewById(R.id.item_person_portrait);
        TextView pop_nickname = (TextView) view.findViewById(R.id.item_nickname);
        LinearLayout pop_sex_layout = (LinearLayout) view.findViewById(R.id.item_sex_layout);
        ImageView pop_sex_img = (ImageView) view.findViewById(R.id.item_sex_symbol);
        TextView pop_age = (TextView) view.findViewById(R.id.item_age);
        TextView pop_signature = (TextView) view.findViewById(R.id.item_signature);
        TextView pop_distance = (TextView) view.findViewById(R.id.item_distance);
        StarBar pop_star = (StarBar) view.findViewById(R.id.item_star);
        Button pop_rp_btn = (Button) view.findViewById(R.id.item_rp_btn);
        Button pop_help_btn = (Button) view.findViewById(R.id.item_help_btn);
        Button pop_chat_btn = (Button) view.findViewById(R.id.item_chat_btn);
        
        popMarker.setFocusable(true);
        popMarker.setOutsideTouchable(true);
        popMarker.update();
        
        // Depends on mNearbyList having the same order as the data the markers were made from.
        final NearbyPerson.PersonMode person = mNearbyList.get(position);
        
        Glide.with(getActivity()).load(person.getU_headimg()).crossFade().into(pop_portrait);
        pop_nickname.setText(person.getU_name());
        // Any value other than "2" is shown as male here, unlike the markers, which style only "1"
        // and "2".
        if (person.getU_sex().equals("2")) {
            pop_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
            pop_sex_img.setImageResource(R.drawable.sex_female_white);
        } else {
            pop_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
            pop_sex_img.setImageResource(R.drawable.sex_male_white);
        }
        pop_age.setText(person.getU_age());
        // A null or empty signature shows the placeholder text instead.
        if (person.getU_signature() == null || person.getU_signature().equals("")) {
            pop_signature.setText("这个人很懒，什么都没留下～");
        } else {
            pop_signature.setText(person.getU_signature());
        }
        pop_distance.setText(person.getDis());
        pop_star.setIsTouch(false);
        pop_star.setIntegerMark(false);
        // The rating is shown read-only and may be fractional.
        pop_star.setStarMark(Float.valueOf(person.getU_score()));
        
        pop_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the profile and starting a chat need the login flag; the red packet and
                // help buttons open their activities without checking it.
                if (sharedPreferences.getString("is_login", "").equals("logined")) {
                    Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                    intent.putExtra("id", person.getU_id());
                    startActivity(intent);
                } else {
                    toLogin();
                }
            }
        });
        
        pop_rp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RPDouActivity.class);
                intent.putExtra("uid", person.getU_id());
                startActivity(intent);
            }
        });
        
        pop_help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TaskReleaseActivity.class);
                intent.putExtra("source", "person");
                intent.putExtra("uid", person.getU_id());
                startActivity(intent);
            }
        });
        
        pop_chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPreferences.getString("is_login", "").equals("logined")) {
                    try {
                        String uid = person.getU_id();
                        String name = person.getU_name();
                        RongIM.getInstance().startPrivateChat(getActivity(), uid, name);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    toLogin();
                }
            }
        });
    }
    
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // A tap toggles the popup. If a popup is showing, the tap only dismisses it, even when
            // it lands on a different marker. Returning true consumes the click.
            int position = marker.getPeriod() - 1;
            if (popMarker != null && popMarker.isShowing()) {
                popMarker.dismiss();
            } else {
                initMarkerPop(position);
                popMarker.showAtLocation(nearby_layout, Gravity.BOTTOM, 0, 0);
            }
            return true;
        }
    };
    
    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // Passes an empty source extra to the login screen.
        intent.putExtra("source", "");
        startActivity(intent);
    }
    
    /**
     * Sets the alpha of the whole activity window, for example 0.5 for half transparent and 1.0
     * for opaque.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }
    
    @Override
    public void onPause() {
        // The MapView needs these lifecycle calls forwarded to it.
        mMapView.onPause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        // Heading updates run only between onResume and onStop.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }
    
    @Override
    public void onStop() {
        mSensorManager.unregisterListener(this);
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        // Location updates stop before the map is destroyed, and setting mMapView to null
        // afterwards makes any late callback return early.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }
    
}
