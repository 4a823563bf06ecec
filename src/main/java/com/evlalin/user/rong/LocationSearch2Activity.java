/*
 * Lets the user type a keyword, searches points of interest around the coordinates stored in
 * shared preferences, and lists up to 15 results. The search runs asynchronously. The editor
 * action stores the keyword, starts queryBoundPOI and shows a progress dialog. onPoiSearched then
 * rebuilds mLocationList, hands it to the adapter and closes the dialog. Tapping a row sends that
 * row's title, latitude and longitude, plus the typed keyword, back to the caller as a RESULT_OK
 * intent and finishes.
 */
package com.evlalin.user.rong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.Validator;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationSearch2Activity extends BaseActivity implements PoiSearch.OnPoiSearchListener{

    /**
     * Shared preferences from the app context; its lat and lng entries are the only source of the
     * search centre on this screen.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    LinearLayout location_back;
    private EditText location_input;
    private RecyclerView location_list;
    PoiSearch poiSearch;
    private PositionListAdapter mLocationAdapter;
    /**
     * Backing list for the adapter; onPoiSearched clears and refills it, and the row click reads
     * it by position.
     */
    private List<PositionModel> mLocationList = new ArrayList<>();
    /**
     * Extra names for the result intent; LocationSearchActivity reads the same constants in
     * onActivityResult.
     */
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_TITLE= "title";
    public static final String KEY_KEYWORD= "keyword";
    /**
     * Keyword of the last submitted search, sent back with the chosen row so the caller can run a
     * keyword query with it on its next camera stop.
     */
    private String mCurrentKeyword = "";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_location_search2);

        location_back = (LinearLayout) findViewById(R.id.location_back);
        location_input = (EditText) findViewById(R.id.location_input);
        location_list = (RecyclerView) findViewById(R.id.location_list);

        location_list.setLayoutManager(new LinearLayoutManager(this));
        location_list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.main_bg_color)).sizeResId(R.dimen.list_divider_1).marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin).build());
        mLocationAdapter = new PositionListAdapter();
        location_list.setAdapter(mLocationAdapter);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
    }

    @Override
    protected void setListener() {
    location_back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    });

    location_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the IME search action starts anything, yet every path returns true, so the
            // editor event is always reported as consumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = location_input.getText().toString();
                // When Validator.isStringNULL accepts the text, no search starts and no dialog is
                // shown.
                if (Validator.isStringNULL(keyword)){
                    return true;
                }else {
                    mCurrentKeyword = keyword;
                    // Both stored strings are parsed with Double.valueOf, then passed as (lat,
                    // lng) to match queryBoundPOI's parameter order.
                    double lng = Double.valueOf(sharedPreferences.getString("lng", ""));
                    double lat = Double.valueOf(sharedPreferences.getString("lat", ""));
                    queryBoundPOI(keyword, lat, lng);
                    // The dialog opens after the request is queued; onPoiSearched closes it
                    // whatever the result code.
                    showProcessDialog();
                }
            }
            return true;
        }
    });

    location_list.addOnItemTouchListener(new OnItemClickListener() {
        @Override
        public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Marks the tapped row current and clears the flag on the others; for the tapped row it
        // also sets the result and calls finish, which only schedules the close, so the loop still
        // runs to the end and the adapter is refreshed.
        for (int i = 0; i < mLocationList.size(); i++) {
            if (i == position){
                mLocationList.get(i).setIsCurrent(true);
                // The target class here does not route the intent; setResult hands it back to
                // whichever activity started this one for a result.
                Intent intent = new Intent(LocationSearch2Activity.this, LocationSearchActivity.class);
                intent.putExtra(KEY_TITLE, mLocationList.get(i).getTitle());
                intent.putExtra(KEY_LATITUDE, mLocationList.get(i).getLatitude());
                intent.putExtra(KEY_LONGITUDE, mLocationList.get(i).getLongitude());
                intent.putExtra(KEY_KEYWORD, mCurrentKeyword);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                mLocationList.get(i).setIsCurrent(false);
            }
        }
        mLocationAdapter.notifyDataSetChanged();
        }
    });
    }

    private void queryBoundPOI(String keyword, double lat, double lng){
        // Searches the keyword within a fixed set of four category names joined by |; the empty
        // third argument leaves the city unset.
        PoiSearch.Query  query = new PoiSearch.Query(keyword, "公司企业|商务住宅|科教文化服务|生活服务", "");
        query.setPageSize(15);// 设置每页最多返回多少条poiitem
        poiSearch = new PoiSearch(this, query);
        // A radius of 5000000 is a thousand times the 5000 used by LocationSearchActivity, so this
        // keyword search covers a far wider circle.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 5000000));// 设置搜索区域为以 lat, lng 为中心的圆形区域
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    private void queryAllPOI(double lat, double lng){
        PoiSearch.Query  query = new PoiSearch.Query("", "公司企业|商务住宅|科教文化服务|生活服务", "");
        query.setPageSize(15);// 设置每页最多返回多少条poiitem
        poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 5000));// 设置搜索区域为以 lat, lng 为中心的圆形区域
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    /********************************* poi回调接口 ******************************/
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // The list is cleared before the code is checked and shown after it. A failed search
        // therefore ends with an empty list and the toast below.
        mLocationList.clear();
        // Only code 1000 reads the result; for any other code poiResult is never touched.
        if (rCode == 1000) {
            ArrayList<PoiItem> list = poiResult.getPois();
            for (int i = 0; i < list.size(); i++) {
                PositionModel positionModel = new PositionModel();
                // The first result is pre-marked current so the list shows a selection before any
                // tap.
                if (i == 0){
                    positionModel.setIsCurrent(true);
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
        }
        mLocationAdapter.setNewData(mLocationList);
        if (mLocationList.size() == 0){
            showToast("换个地点搜索吧~");
        }
        dismissProcessDialog();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {}
    /********************************* poi回调接口 ******************************/

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
