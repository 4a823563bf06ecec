/*
 * Shows a map with a marker pinned at a fixed screen point, and lists points of interest near
 * wherever that point lands once the camera stops moving. The starting centre comes from the lat
 * and lng preferences, or from a one-shot location fix when either is empty. Each camera stop goes
 * through onCameraChangeFinish, which runs a category query, or a keyword query once after
 * LocationSearch2Activity returns a keyword. onPoiSearched refills the list and takes the first
 * result's title as mLocationTitle, and a row tap moves the marker and replaces that title. The
 * send button returns the marker's coordinates and the title to the caller.
 */
package com.evlalin.user.rong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.Validator;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener{

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    LinearLayout location_back;
    private ImageView location_search;
    private TextView location_send;
    private ImageView location_refresh;
    MapView location_map;
    private RecyclerView location_list;
    AMap aMap;
    Marker aMarker;
    /**
     * Screen size in pixels from the default display; the marker is pinned at (mWidth / 2, mHeight
     * / 6).
     */
    private int mWidth;
    private int mHeight;
    /**
     * Created in initView but started only by initLocation; released in onDestroy.
     */
    public AMapLocationClient mLocationClient = null;
    private List<PositionModel> mLocationList = new ArrayList<>();
    private PositionListAdapter mLocationAdapter;
    /**
     * Request code for LocationSearch2Activity; onActivityResult handles only this value.
     */
    private static final int REQ_SEARCH = 0;
    PoiSearch poiSearch;
    /**
     * Stored coordinates kept as strings and set only in processLogic. A location fix never fills
     * them, so the refresh button does nothing when they start empty.
     */
    private String mLongitude = "";
    private String mLatitude = "";
    /**
     * Title of the place that send returns; send does nothing while it is empty, and both a
     * successful search and a row tap overwrite it.
     */
    private String mLocationTitle;
    /**
     * The value 全部 selects the category query; any other value is a keyword searched once on the
     * next camera stop.
     */
    private String mCurrentKeyword = "全部";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_search);

        location_back = (LinearLayout) findViewById(R.id.location_back);
        location_search = (ImageView) findViewById(R.id.location_search);
        location_send = (TextView) findViewById(R.id.location_send);
        location_refresh = (ImageView) findViewById(R.id.location_refresh);
        location_map = (MapView) findViewById(R.id.location_map);
        // MapView must receive onCreate with the saved state before getMap is used in
        // processLogic; the other lifecycle calls are forwarded near the end of the class.
        location_map.onCreate(savedInstanceState);
        mLocationClient = new AMapLocationClient(getApplicationContext());
        location_list = (RecyclerView) findViewById(R.id.location_list);

        location_list.setLayoutManager(new LinearLayoutManager(this));
        location_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.main_bg_color)).sizeResId(R.dimen.list_divider_1).marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin).build());
        mLocationAdapter = new PositionListAdapter();
        location_list.setAdapter(mLocationAdapter);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        aMap = location_map.getMap();
        // Zoom is set first, so the later changeLatLng keeps level 16.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f));

        aMarker = aMap.addMarker(new MarkerOptions());
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        mWidth = wm.getDefaultDisplay().getWidth();
        mHeight = wm.getDefaultDisplay().getHeight();
        // Example: on a 1080 x 1920 display the marker sits at pixel (540, 320), centred
        // horizontally and a sixth of the way down.
        aMarker.setPositionByPixels(mWidth / 2, mHeight / 6);

        mLatitude = sharedPreferences.getString("lat", "");
        mLongitude = sharedPreferences.getString("lng", "");
        // If either coordinate is missing, a fix starts and its listener closes the dialog;
        // otherwise the camera moves straight to the stored point. In both cases the camera move,
        // through onCameraChangeFinish, is what leads to a POI query.
        if (mLatitude.equals("") || mLongitude.equals("")){
            initLocation();
            showProcessDialog();
        }else {
            LatLng latLng = new LatLng(Double.valueOf(mLatitude), Double.valueOf(mLongitude));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            mCurrentKeyword = "全部";
        }
    }

    @Override
    protected void setListener() {
        location_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        location_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LocationSearchActivity.this, LocationSearch2Activity.class);
                startActivityForResult(intent, REQ_SEARCH);
            }
        });

        location_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recentres on the stored preference point at zoom 16; with no stored point there
                // is nowhere to return to.
                if (mLatitude.equals("") || mLongitude.equals("")){
                    return;
                }else {
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f));
                    LatLng latLng = new LatLng(Double.valueOf(mLatitude), Double.valueOf(mLongitude));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    aMap.invalidate();// 刷新地图
                }
            }
        });

        location_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send works only after a title exists, from a search result or a row tap. After a
                // row tap the returned coordinates match that row; after a plain search they are
                // the point under the pinned pixel, not the first result's.
                if (!Validator.isStringNULL(mLocationTitle)){
                    Intent intent = new Intent();
                    intent.putExtra("lat", aMarker.getPosition().latitude);
                    intent.putExtra("lng", aMarker.getPosition().longitude);
                    intent.putExtra("poi", mLocationTitle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Runs on every layout pass of the map, so the hidden child stays hidden after relayouts;
        // it expects the map's first child to be a ViewGroup with at least three children.
        location_map.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // hide the third child view of the map's inner container
                ViewGroup placeHoder = (ViewGroup)location_map.getChildAt(0);
                View imageView = placeHoder.getChildAt(2);
                imageView.setVisibility(View.GONE);

            }



        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Re-pinning the marker to the same pixel makes its geographic position follow the
                // new camera centre, so the search centre is whatever lies under that pixel.
                aMarker.setPositionByPixels(mWidth / 2, mHeight / 6);
                // Example: after LocationSearch2Activity returns the keyword cafe, the camera move
                // it causes searches cafe; any later stop runs the category query.
                if (mCurrentKeyword.equals("全部")){
                    queryAllPOI(aMarker.getPosition().latitude, aMarker.getPosition().longitude);
                }else {
                    // The keyword is reset after its query, so the next camera move goes back to
                    // the category query.
                    queryBoundPOI(mCurrentKeyword, aMarker.getPosition().latitude, aMarker.getPosition().longitude);
                    mCurrentKeyword = "全部";
                }
            }
        });

        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {

            }
        });

        location_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Marks only the tapped row current, moves the marker to its coordinates and takes
                // its title for send; the camera itself stays put.
                for (int i = 0; i < mLocationList.size(); i++) {
                    if (i == position){
                        mLocationList.get(i).setIsCurrent(true);
                        LatLng latLng = new LatLng(mLocationList.get(i).getLatitude(), mLocationList.get(i).getLongitude());
                        aMarker.setPosition(latLng);
                        mLocationTitle = mLocationList.get(i).getTitle();
                    }else {
                        mLocationList.get(i).setIsCurrent(false);
                    }
                }
                mLocationAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles the one-shot fix from initLocation; on success, moving the camera leads to a
     * category query through onCameraChangeFinish.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null fix is ignored. An error is logged and the dialog is closed.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0){
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    mCurrentKeyword = "全部";
                    dismissProcessDialog();
                }else {
                    //定位失败
                    Log.e("TAG","location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                    dismissProcessDialog();
                }
            }
        }
    };

    /**
     * Options and listener are set before startLocation; getDefaultOption asks for a single fix,
     * so the listener expects one result.
     */
    private void initLocation(){
        mLocationClient.setLocationOption(getDefaultOption());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.startLocation();
    }

    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(2000);//设置定位间隔为2秒
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setOnceLocationLatest(true);//设置是否等待wifi刷新
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        return mOption;
    }

    private void queryBoundPOI(String keyword, double lat, double lng){
        // Keyword-only query with no category and no city, in a 5000 radius around the marker
        // point; used for the one stop after a search-screen result.
        PoiSearch.Query  query = new PoiSearch.Query(keyword, "", "");
        query.setPageSize(15);// 设置每页最多返回多少条poiitem
        poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 5000));// 设置搜索区域为以 lat, lng 为中心， 5km 内的圆形区域
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void queryAllPOI(double lat, double lng){
        // Empty keyword with the fixed set of four category names joined by |; this is the default
        // query after each camera stop.
        PoiSearch.Query  query = new PoiSearch.Query("", "公司企业|商务住宅|科教文化服务|生活服务", "");
        query.setPageSize(15);// 设置每页最多返回多少条poiitem
        poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 5000));// 设置搜索区域为以 lat, lng 为中心， 5km 内的圆形区域
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /********************************* poi回调接口 ******************************/
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Any other code leaves the previous list and title in place; success with zero results
        // empties the list but keeps the old title.
        if (rCode == 1000) {
            mLocationList.clear();
            ArrayList<PoiItem> list = poiResult.getPois();
            for (int i = 0; i < list.size(); i++) {
                PositionModel positionModel = new PositionModel();
                if (i == 0){
                    positionModel.setIsCurrent(true);
                    // The first result becomes the send title, while the marker stays at the
                    // pinned point.
                    mLocationTitle = list.get(i).getTitle();
                }else {
                    positionModel.setIsCurrent(false);
                }
                positionModel.setTitle(list.get(i).getTitle());
                positionModel.setProvince(list.get(i).getProvinceName());
                positionModel.setCity(list.get(i).getCityName());
                positionModel.setDistrict(list.get(i).getAdName());
                positionModel.setSnippet(list.get(i).getSnippet());
                positionModel.setLatitude(list.get(i).getLatLonPoint().getLatitude());
                positionModel.setLongitude(list.get(i).getLatLonPoint().getLongitude());
                mLocationList.add(positionModel);
            }
            mLocationAdapter.setNewData(mLocationList);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
    /********************************* poi回调接口 ******************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search screen changes nothing; data is read only on RESULT_OK.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case REQ_SEARCH:
                    // The keyword and title are set before the camera moves, so
                    // onCameraChangeFinish runs the keyword query; if that query succeeds with
                    // results, its first title replaces the one taken here.
                    mCurrentKeyword = data.getStringExtra(LocationSearch2Activity.KEY_KEYWORD);
                    mLocationTitle = data.getStringExtra(LocationSearch2Activity.KEY_TITLE);
                    // Missing extras default to 0.0, which would centre the camera on (0, 0).
                    double lat = data.getDoubleExtra(LocationSearch2Activity.KEY_LATITUDE, 0.0);
                    double lng = data.getDoubleExtra(LocationSearch2Activity.KEY_LONGITUDE, 0.0);
                    LatLng latLng = new LatLng(lat, lng);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The AMap MapView needs each activity lifecycle call forwarded to it, as do onPause,
        // onDestroy and onSaveInstanceState below.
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
        // Releases the location client created in initView.
        mLocationClient.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        location_map.onSaveInstanceState(outState);
    }
    public static final String KEY_POSITION= "position";


}
