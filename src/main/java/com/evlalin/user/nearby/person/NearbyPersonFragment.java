/*
 * Shows people near the user as avatar markers on an AMap map, driven by this fragment acting as
 * the map's own location source. When the map enables my-location it calls activate, which starts
 * a location client that sends a fix every 3 seconds to onLocationChanged. Each good fix stores
 * coordinates and address text in shared preferences, sends a nearby-list request on the first fix
 * only, and sends an encounter report whenever the user is logged in. A successful nearby response
 * fills mNearbyList and rebuilds the markers, and each marker stores its list index. Clicking a
 * marker uses that index to open a bottom popup with the person's details and actions. A progress
 * dialog shown at start is closed by the request callbacks or by a failed fix, and the lifecycle
 * methods forward to the MapView.
 */
package com.evlalin.user.nearby.person;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.redpacket.RPDouActivity;
import com.evlalin.user.nearby.task.TaskReleaseActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.facefr.BmpUtil;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.RoundImageView;
import com.evlalin.user.util.view.StarBar;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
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

public class NearbyPersonFragment extends Fragment implements LocationSource, AMapLocationListener {
    /**
     * App-wide preferences: read for user_id, user_token and is_login, and written with lng, lat,
     * register and invite on every good fix.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    AMap aMap;
    MapView mMapView = null;
    /**
     * Only the first good fix loads the nearby list by itself; after that the list reloads only
     * from the refresh button.
     */
    private boolean isFirstLoc = true;//是否首次定位
    LocationSource.OnLocationChangedListener mListener;//定位监听
    AMapLocationClient mLocationClient;//定位客户端
    MyLocationStyle myLocationStyle;

    private ImageView nearby_refresh;
    private ImageView nearby_switch;
    private FrameLayout nearby_layout;
    private UiSettings mUiSettings;

    /**
     * One slot per person in the latest response; a slot stays null until that person's avatar has
     * loaded, and stays null for people with no avatar.
     */
    private Marker[] aMarkers;
    private PopupWindow popMarker;

    /**
     * Holds the latest successful response; the popup reads from it with the index stored on each
     * marker.
     */
    private List<NearbyPerson.PersonMode> mNearbyList = new ArrayList<>();
    /**
     * Empty until the first good fix; the refresh button does nothing while either one is empty.
     */
    private String mLongitude = "";
    private String mLatitude = "";

    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded, here and in onPause, onDestroy and
        // onSaveInstanceState.
        mMapView.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_person, container, false);
        // initView must run first, because initData configures the map that initView obtains.
        initView(view, savedInstanceState);
        initData();
        initListener();
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) {
        nearby_layout = view.findViewById(R.id.nearby_layout);

        mMapView = view.findViewById(R.id.map);
        // Passing savedInstanceState restores the map state saved in onSaveInstanceState.
        mMapView.onCreate(savedInstanceState);// 必须要写
        aMap = mMapView.getMap();

        aMap.moveCamera(CameraUpdateFactory.zoomTo(19.0f));

        nearby_refresh = view.findViewById(R.id.nearby_refresh);
        nearby_switch = view.findViewById(R.id.nearby_switch);
    }

    private void initData() {
        initMapAndLocation();

        // Stays up until the first nearby result, a request error or a failed location fix closes
        // it.
        Progress.showProcessDialog(getActivity());
    }

    private void initListener() {

        // Runs after every layout pass, so the view is hidden again whenever the map lays itself
        // out. It depends on the map's internal child order, taking the child at index 2 of the
        // map's first child.
        mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup view = (ViewGroup) mMapView.getChildAt(0);
                View zoom = view.getChildAt(2);
                zoom.setVisibility(View.GONE);
            }
        });

        nearby_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zooms, recenters on the last fix and then reloads the list, using the
                // coordinates held as strings.
                if (!mLatitude.equals("") && !mLongitude.equals("")) {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(19.0f));
                    // The strings were built from doubles in onLocationChanged, so parsing gives
                    // back the same values.
                    LatLng latLng = new LatLng(Double.valueOf(mLatitude), Double.valueOf(mLongitude));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    onDataRefresh();
                    aMap.invalidate();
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
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true); // 设置默认缩放按钮是否显示
        mUiSettings.setCompassEnabled(true); // 设置默认指南针是否显示
        mUiSettings.setScaleControlsEnabled(true);//设置地图默认的比例尺是否显示

        //自定义系统定位小蓝点
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(6);
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置定位蓝点精度圆圈的边框颜色.透明
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.location_radio));// 设置定位蓝点精度圆圈的填充颜色
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);

        // Registering this fragment makes the map call activate once my-location is enabled on the
        // next line.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);//显示自己的位置
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // The client is created only once; a repeated activate just replaces the listener until
        // deactivate clears the client.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getActivity());
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置定位参数
            mLocationClient.setLocationOption(getDefaultOption());
            //开始定位
            mLocationClient.startLocation();
        }
    }

    /**
     * High-accuracy, GPS-first, continuous updates every 3000 ms with a 30000 ms network timeout.
     * Address data is requested because onLocationChanged reads province, city, district and
     * street.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(true);//设置是否gps优先

        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(3000);//设置定位间隔

        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息

        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新

        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描

        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        return mOption;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore any late fix, and nulling the
        // client lets the next activate build a new one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // Does nothing while deactivated or for a null fix.
        if (mListener != null && aMapLocation != null) {
            // An error code of 0 means success; any other code goes to the failure branch.
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                mListener.onLocationChanged(aMapLocation);// 显示系统蓝色小圆点

                // Stored as strings, for example a longitude of 116.5 becomes "116.5". These same
                // strings are sent in both requests.
                mLongitude = "" + aMapLocation.getLongitude();
                mLatitude = "" + aMapLocation.getLatitude();
                // Each key is written with its own synchronous commit.
                sharedPreferences.edit().putString("lng", mLongitude).commit();
                sharedPreferences.edit().putString("lat", mLatitude).commit();

                String invite;
                String register;
                String Province = aMapLocation.getProvince();
                String City = aMapLocation.getCity();
                String District = aMapLocation.getDistrict();
                // For province P, city C, district D and street S, register is "P C D" and invite
                // is "C D S".
                register = Province + " " + City + " " + District;
                String Street = aMapLocation.getStreet();
                invite = City + " " + District + " " + Street;

                sharedPreferences.edit().putString("register", register).commit();
                sharedPreferences.edit().putString("invite", invite).commit();

                // Only the first good fix loads the list; the flag is cleared after the request is
                // sent.
                if (isFirstLoc) {
                    Log.e("TAG", "定位-lat=" + aMapLocation.getLatitude() + ":lng=" + aMapLocation.getLongitude());
                    onDataRefresh();
                    isFirstLoc = false;
                }

                // Runs on every good fix while logged in, so at the 3000 ms interval an encounter
                // request goes out about every 3 seconds.
                if (sharedPreferences.getString("is_login", "").equals("logined")) {
                    showEncounter();
                }

            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("TAG", errText);
                // Closes the dialog so it does not stay up when no fix arrives.
                Progress.dismissProcessDialog();
            }
        }
    }

    /**
     * Sends the current coordinates with fixed filters: ages "1" to "99", an empty sex and
     * constant time, num and type values.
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
        // The request runs on the io scheduler and results come back on the main thread, because
        // onNext adds markers and touches views.
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .showNearbyList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<NearbyPerson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(NearbyPerson nearbyPerson) {
                        // Any status other than "success" keeps the old list and markers. The
                        // dialog is closed either way.
                        if (nearbyPerson.getStatus().equals("success")) {
                            mNearbyList.clear();
                            mNearbyList.addAll(nearbyPerson.getData());
                            // The list and the new marker array come from the same response, so
                            // marker indexes match mNearbyList.
                            showNearbyList(nearbyPerson.getData());
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    private void showNearbyList(List<NearbyPerson.PersonMode> data) {
        // Removes the previous markers; null slots are skipped because those markers were never
        // added.
        if (aMarkers != null) {
            for (int i = 0; i < aMarkers.length; i++) {
                if (aMarkers[i] != null) {
                    aMarkers[i].remove();
                    aMarkers[i].destroy();
                }
            }
        }

        aMarkers = new Marker[data.size()];
        // Snapshot of this round's array, so an avatar load can tell whether a later refresh has
        // replaced it.
        final Marker[] markers = aMarkers;

        for (int i = 0; i < data.size(); i++) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.marker_nearby_person, null);
            FrameLayout marker_bg_sex = view.findViewById(R.id.marker_bg_sex);
            final RoundImageView marker_portrait = view.findViewById(R.id.marker_person_portrait);
            ImageView marker_circle_sex = view.findViewById(R.id.marker_circle_sex);

            // "1" selects the male style and "2" the female style; any other value leaves the
            // layout's default backgrounds.
            if (data.get(i).getU_sex().equals("1")) {
                marker_bg_sex.setBackgroundResource(R.drawable.local_bg_male);
                marker_circle_sex.setImageResource(R.drawable.local_circle_male);
            } else if (data.get(i).getU_sex().equals("2")) {
                marker_bg_sex.setBackgroundResource(R.drawable.local_bg_female);
                marker_circle_sex.setImageResource(R.drawable.local_circle_female);
            }

            final double lat = data.get(i).getU_latitude();
            final double lng = data.get(i).getU_longitude();

            final int finalI = i;
            // A person with no avatar URL gets no marker, so their slot stays null.
            if (!Validator.isStringNULL(data.get(i).getU_headimg())) {
                Glide.with(getActivity())
                        .load(data.get(i).getU_headimg())
                        .into(new SimpleTarget() {
                            @Override
                            public void onResourceReady(Object resource, GlideAnimation glideAnimation) { //头像加载完成后将整个标记视图转为图标
                                // If a later refresh has replaced aMarkers, this stale load is
                                // dropped rather than written into the new array at the same
                                // index.
                                if (markers != aMarkers) {
                                    return;
                                }
                                marker_portrait.setImageDrawable((GlideDrawable) resource);
                                // The whole inflated marker view, with the avatar now set, is
                                // drawn to a bitmap that becomes the marker icon.
                                Bitmap bitmap = BmpUtil.convertViewToBitmap(view);
                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(new LatLng(lat, lng));
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                aMarkers[finalI] = aMap.addMarker(markerOptions);
                                // The index lets the click listener find this person in
                                // mNearbyList.
                                aMarkers[finalI].setObject(finalI);
                                aMarkers[finalI].hideInfoWindow();
                                // The same listener instance is set again after each load, so one
                                // set call is enough.
                                aMap.setOnMarkerClickListener(markerClickListener);
                            }
                        });
            }
        }
    }

    /**
     * Toggles the popup: a click while it is showing only closes it, and otherwise a new popup is
     * built for the clicked marker.
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Unboxes the Integer index stored on the marker when it was added.
            int index = (int) marker.getObject();
            if (popMarker != null && popMarker.isShowing()) {
                popMarker.dismiss();
            } else {
                initMarkerPop(index);
                popMarker.showAtLocation(nearby_layout, Gravity.BOTTOM, 0, 0);
            }
            // Returning false does not consume the click, so the map still runs its own handling.
            return false;
        }
    };

    /**
     * Reports the current position. The response is not read; both callbacks only close the
     * progress dialog.
     */
    private void showEncounter() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("u_longitude", mLongitude);
        map.put("u_latitude", mLatitude);
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .showEncounter(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * Builds a fresh popup on each open and replaces popMarker.
     */
    private void initMarkerPop(final int position) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_nearby_person, null);
        popMarker = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popwindow的背景
        popMarker.setBackgroundDrawable(new ColorDrawable(0));
        //设置动画效果
        popMarker.setAnimationStyle(R.anim.down_in);

        RoundImageView pop_portrait = view.findViewById(R.id.item_person_portrait);
        TextView pop_nickname = view.findViewById(R.id.item_nickname);
        LinearLayout pop_sex_layout = view.findViewById(R.id.item_sex_layout);
        ImageView pop_sex_img = view.findViewById(R.id.item_sex_symbol);
        TextView pop_age = view.findViewById(R.id.item_age);
        TextView pop_signature = view.findViewById(R.id.item_signature);
        TextView pop_distance = view.findViewById(R.id.item_distance);
        StarBar pop_star = view.findViewById(R.id.item_star);
        Button pop_rp_btn = view.findViewById(R.id.item_rp_btn);
        Button pop_help_btn = view.findViewById(R.id.item_help_btn);
        Button pop_chat_btn = view.findViewById(R.id.item_chat_btn);

        popMarker.setFocusable(true);
        popMarker.setOutsideTouchable(true);
        popMarker.update();
        // Dims the window behind the popup to half; the dismiss listener below restores it to 1.
        backgroundAlpha(0.5f); //设置屏幕透明度

        // position comes from the marker object, which indexes the same response that filled this
        // list.
        final NearbyPerson.PersonMode person = mNearbyList.get(position);

        Glide.with(getActivity()).load(person.getU_headimg()).crossFade().into(pop_portrait);

        pop_nickname.setText(person.getU_name());

        // Only "2" shows the female style; any other value, including "1", shows the male style.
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
        // With integer marks off, a fractional score can show part of a star.
        pop_star.setIntegerMark(false);
        pop_star.setStarMark(Float.valueOf(person.getU_score()));

        pop_portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile and chat buttons need a login and send the user to login otherwise.
                // The red-packet and help buttons do not check login here.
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
                    // A missing chat activity is caught and logged, and the popup stays open.
                    try {
                        String targetId = person.getU_id();
                        String title = person.getU_name();
                        RongIM.getInstance().startPrivateChat(getActivity(), targetId, title);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    toLogin();
                }
            }
        });

        //popWindow消失监听方法
        popMarker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f); //设置屏幕透明度
            }
        });
    }

    private void toLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("source", "");
        startActivity(intent);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 销毁地图和定位
     */
    @Override
    public void onDestroy() {
        // Frees the map and stops the location client; the fields are not cleared.
        super.onDestroy();
        mMapView.onDestroy();
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved map state comes back through mMapView.onCreate in initView.
        mMapView.onSaveInstanceState(outState);
    }
}
