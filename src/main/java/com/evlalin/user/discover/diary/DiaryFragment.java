/*
 * Shows a paged list of diary entries fetched from the server, filtered by sex, concern, an age
 * range and the location stored in shared preferences. onCreateView builds the list and its filter
 * header, runs the first refresh and then wires pull-to-refresh, the filter screen, load-more and
 * the row and child-view clicks. onDataRefresh replaces the list, onLoadMore appends pages counted
 * by mLoadPage, and both read the same filter and location fields. Praise, follow and delete
 * requests edit rows in place after a success response. Deletions made elsewhere arrive through
 * EventBus in onDiaryDeleteEvent.
 */
package com.evlalin.user.discover.diary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.discover.detail.DiaryDetailActivity;
import com.evlalin.user.discover.release.VideoPlayerActivity;
import com.evlalin.user.event.Event;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.imgbrowser.ImageBrowserActivity;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiaryFragment extends Fragment {

    private SwipeRefreshLayout diary_swiperefresh;
    private RecyclerView diary_recycleview;
    /**
     * diary_filter, diary_message and diary_message_prompt live in the list header, so they are
     * only assigned once getHeaderView runs from initView; setListener depends on that.
     */
    private LinearLayout diary_filter;
    private FrameLayout diary_message;
    private ImageView diary_message_prompt;
    private FrameLayout diary_none;
    private ImageView diary_img_none;

    /**
     * Read once when the fragment is constructed; it supplies user_id, user_token, lng and lat to
     * every request below.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private DiaryListAdapter mDiaryAdapter;
    /**
     * Backing list handed to the adapter in initView; the fragment clears, appends to and removes
     * from it and then calls notifyDataSetChanged, so the adapter is expected to display this list
     * directly.
     */
    private List<DiaryEntity.DiaryModel.DiaryItem> mDiaryList = new ArrayList<>();
    /**
     * Next page number sent by onLoadMore. Refresh always asks for page 0, pull-to-refresh and a
     * filter result reset this to 1, and it grows only after a successful load-more, e.g. refresh,
     * then load-more sends 1 and on success the next one sends 2.
     */
    private int mLoadPage = 1;
    /**
     * A response with fewer items than this ends load-more: 2 items calls loadMoreEnd, 3 items
     * calls loadMoreComplete so another page may be requested.
     */
    private static final int PAGE_SIZE = 3;
    /**
     * Request code for the filter screen, matched again in onActivityResult.
     */
    private static final int REQ_FILTER = 0;
    /**
     * Copied from preferences by onDataRefresh and reused unchanged by onLoadMore, so later pages
     * use the location seen at the last refresh.
     */
    private String mLongitude = "";
    private String mLatitude = "";
    /**
     * Filter defaults sent with every list request; the age bounds 18 and 40 are also the
     * fallbacks in onActivityResult when the result lacks them.
     */
    private String mFilterSex = "0";
    private String mFilterConcern = "0";
    private int mFilterAge1 = 18;
    private int mFilterAge2 = 40;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so onDiaryDeleteEvent can be delivered for the
        // whole fragment lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary, container, false);
        // Order matters: initView creates the adapter, the header views and diary_img_none, which
        // initData and setListener both use.
        initView(view);
        initData();
        setListener();
        return view;
    }

    private void initView(View view){
        diary_swiperefresh = view.findViewById(R.id.diary_swiperefresh);
        diary_recycleview = view.findViewById(R.id.diary_recycleview);
        diary_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        diary_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(getResources().getColor(R.color.main_bg_color)).sizeResId(R.dimen.list_divider_1).marginResId(R.dimen.list_divider_left_margin,R.dimen.list_divider_right_margin).build());
        mDiaryAdapter = new DiaryListAdapter(mDiaryList);
        diary_recycleview.setAdapter(mDiaryAdapter);
        // getHeaderView inflates against diary_recycleview's parent, so the header must be added
        // after the RecyclerView has been found.
        mDiaryAdapter.addHeaderView(getHeaderView());

        diary_none = view.findViewById(R.id.diary_none);
        diary_img_none = view.findViewById(R.id.diary_img_none);
    }

    private void initData(){
        // The empty placeholder image is set before the first refresh so it is ready if that
        // refresh returns no rows.
        diary_img_none.setImageResource(R.drawable.no_diary_other);
        onDataRefresh();
    }

    private void setListener(){
        diary_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //防止下拉刷新的时候可以上拉加载
                mLoadPage = 1;
                mDiaryAdapter.setEnableLoadMore(false);
                // Every path out of onDataRefresh (missing location, onError, onNext) turns
                // load-more back on and stops the spinner, undoing the disable just above.
                onDataRefresh();
            }
        });

        diary_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current filter values are handed over so the filter screen starts from them;
                // the chosen values come back under REQ_FILTER.
                Intent intent = new Intent(getActivity(), DiaryFilterActivity.class);
                intent.putExtra("sex", mFilterSex);
                intent.putExtra("concern", mFilterConcern);
                intent.putExtra("age1", mFilterAge1);
                intent.putExtra("age2", mFilterAge2);
                // Started from the fragment rather than its activity, so the result is delivered
                // to this fragment's onActivityResult.
                startActivityForResult(intent, REQ_FILTER);
            }
        });

        mDiaryAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });

        /**
         * 点击方法
         */
        diary_recycleview.addOnItemTouchListener(new OnItemClickListener(){

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's position is sent with its id; onDiaryDeleteEvent later uses an event
                // position as an index into mDiaryList, so both must count rows the same way.
                List<DiaryEntity.DiaryModel.DiaryItem> diaryList = adapter.getData();
                Intent intent = new Intent(getActivity(), DiaryDetailActivity.class);
                intent.putExtra("id",diaryList.get(position).getDy_id());
                intent.putExtra("source","diary");
                intent.putExtra("position",position);
                getActivity().startActivity(intent);
            }
        });

        /**
         * Item子控件点击
         */
        mDiaryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                // Dispatches on which child view of the row was tapped; ids not listed here do
                // nothing.
                switch (view.getId()){
                    case R.id.item_diary_album_layout:
                    case R.id.item_diary_image_layout:
                        // Album and single-image rows share one path: each picture path of the row
                        // is prefixed with a fixed host to form a full URL for the network image
                        // browser.
                        List<String> albumList = new ArrayList<>();
                        for (int i = 0; i<mDiaryList.get(position).getDy_detail_pic().size(); i++){
                            String pic = mDiaryList.get(position).getDy_detail_pic().get(i).getPic();
                            albumList.add("http://images.example"+pic);
                        }
                        Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                        // The browser always opens at the first picture, whichever thumbnail was
                        // tapped.
                        intent.putExtra("position",0);
                        intent.putExtra("albums", (Serializable) albumList);
                        intent.putExtra("source","network");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.zoom_enter,0);
                        break;

                    case R.id.item_diary_praise_img:
                        // The request is sent before the progress dialog is shown; both onError
                        // and onNext of praiseHandle dismiss it.
                        praiseHandle(mDiaryList.get(position).getDy_id(),position);
                        Progress.showProcessDialog(getActivity());
                        break;

                    case R.id.item_diary_concern_btn:
                        // The follow request targets the row's author (u_id), not the diary; the
                        // result may update several rows by that author.
                        concernHandle(mDiaryList.get(position).getU_id(),position);
                        Progress.showProcessDialog(getActivity());
                        break;

                    case R.id.item_diary_delete:
                        // Nothing is sent until the user confirms; the final position captured
                        // here is the row removed on success.
                        Dialog.showDialog(getActivity(), "确定删除吗？", null, new iDialogConfirmListener() {
                            @Override
                            public void onClick() {
                                diaryDelete(mDiaryList.get(position).getDy_id(),position);
                                Progress.showProcessDialog(getActivity());
                            }
                        });
                        break;

                    case R.id.item_diary_video_layout:
                        Intent videoInt = new Intent(getActivity(),VideoPlayerActivity.class);
                        // Plays the row's video, passing its cover picture as well.
                        videoInt.putExtra("uri",mDiaryList.get(position).getDy_video());
                        videoInt.putExtra("screen",mDiaryList.get(position).getDy_video_pic());
                        startActivity(videoInt);
                        break;
                }
            }
        });
    }

    /**
     * 监听删除日记事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiaryDeleteEvent(Event.DiaryDeleteEvent event){
        // Removal happens only when the event reports a delete and its position is in range. The
        // event's position is used directly as an index into mDiaryList, so it must follow the
        // same ordering as this list.
        if(event.isDelete() && event.getPosition() >= 0 && event.getPosition() < mDiaryList.size()){
            mDiaryList.remove(event.getPosition());
            mDiaryAdapter.notifyDataSetChanged();
            // The empty view is only shown here when the last row goes; it is hidden again by a
            // refresh that returns rows.
            if (mDiaryList.size() == 0) {
                diary_none.setVisibility(View.VISIBLE);
            }
        }
    }

    //获取头布局
    private View getHeaderView(){
        // Inflated with the RecyclerView's parent for layout parameters but not attached, since
        // the adapter adds it as a header.
        View view = getLayoutInflater().inflate(R.layout.header_diary_filter,(ViewGroup) diary_recycleview.getParent(),false);
        diary_filter = view.findViewById(R.id.diary_filter);
        diary_message = view.findViewById(R.id.diary_message);
        diary_message_prompt = view.findViewById(R.id.diary_message_prompt);
        return view;
    }

    /**
     * 刷新日记列表及界面
     */
    private void onDataRefresh(){
        // Location is re-read on each refresh; an empty string for either value means none is
        // stored.
        mLongitude = sharedPreferences.getString("lng","");
        mLatitude = sharedPreferences.getString("lat","");
        // Without both coordinates no request is made: the list keeps its current rows, the
        // spinner stops and load-more is re-enabled.
        if(mLatitude.equals("") || mLongitude.equals("")){
            mDiaryAdapter.setEnableLoadMore(true);
            diary_swiperefresh.setRefreshing(false);
            return;
        }
        Map<String,String> map = new HashMap<>();
        // User id and token from preferences are sent on every request; a missing value is sent as
        // an empty string.
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        map.put("lng", mLongitude);
        map.put("lat", mLatitude);
        map.put("type","1");
        map.put("sex",mFilterSex);
        map.put("concern",mFilterConcern);
        // Ages are sent as strings, e.g. 18 becomes "18".
        map.put("age1",mFilterAge1 + "");
        map.put("age2",mFilterAge2 + "");
        // A refresh always asks for page "0". Later pages come from mLoadPage, which
        // pull-to-refresh and a new filter result reset to 1 before calling here.
        map.put("page","0");
        // The request runs on the io scheduler and its callbacks on the main thread, which lets
        // them change views and the adapter.
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryDiaryList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        mDiaryAdapter.setEnableLoadMore(true);
                        diary_swiperefresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(DiaryEntity response) {
                        // A success with rows replaces the list and hides the empty view; a
                        // success with no rows or any other status clears the list and shows the
                        // empty view.
                        if (response.getStatus().equals("success")){
                            if(response.getData().getDiary().size() > 0) {
                                mDiaryList.clear();
                                // Passing true makes a short first page end load-more through
                                // loadMoreEnd(true) in showDiaryList.
                                showDiaryList(true, response.getData().getDiary());
                                diary_none.setVisibility(View.GONE);
                            }else{
                                mDiaryList.clear();
                                mDiaryAdapter.notifyDataSetChanged();
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        }else{
                            mDiaryList.clear();
                            mDiaryAdapter.notifyDataSetChanged();
                            diary_none.setVisibility(View.VISIBLE);
                        }
                        // Runs after every response, whatever its status, so pull-to-refresh never
                        // stays spinning after onNext.
                        mDiaryAdapter.setEnableLoadMore(true);
                        diary_swiperefresh.setRefreshing(false);
                    }
                });
    }

    private void onLoadMore(){
        Map<String,String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        // Uses the coordinates saved by the last onDataRefresh rather than reading preferences
        // again.
        map.put("lng", mLongitude);
        map.put("lat", mLatitude);
        map.put("type","1");
        map.put("sex",mFilterSex);
        map.put("concern",mFilterConcern);
        map.put("age1",mFilterAge1 + "");
        map.put("age2",mFilterAge2 + "");
        // e.g. after one successful load-more this sends "2".
        map.put("page",mLoadPage + "");
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryDiaryList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // mLoadPage is left unchanged on failure, so a retried load-more asks for
                        // the same page.
                        mDiaryAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(DiaryEntity diaryEntity) {
                        if(diaryEntity.getStatus().equals("success")){
                            // The page counter advances before appending, and only on a success
                            // status.
                            mLoadPage++;
                            showDiaryList(false,diaryEntity.getData().getDiary());
                        }else{
                            mDiaryAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 删除日记事件
     */
    private void diaryDelete(String diaryId, final int position){
        Map<String,String> map = new HashMap<>();
        // Identifies the diary to delete together with the current user's id and token.
        map.put("dy_id",diaryId);
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .diaryDelete(map)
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
                        if(response.getStatus().equals("success")){
                            ToastUtil.show("删除成功");
                            // Removes by the position captured when the delete button was tapped;
                            // a non-success status leaves the list unchanged and shows no message.
                            mDiaryAdapter.getData().remove(position);
                            mDiaryAdapter.notifyDataSetChanged();
                            if(mDiaryAdapter.getData().size() == 0){
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        }
                        // Dismissed for both success and non-success statuses; onError dismisses
                        // it too.
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 关注接口
     */
    private void concernHandle(final String userId, final int position){
        Map<String,String> map = new HashMap<>();
        map.put("cn_buid",userId);
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .concernHandel(map)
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
                        if (response.getStatus().equals("success")){
                            // The tapped row's is_concern decides the direction, then every row
                            // with the same author gets the new value: if it was "1", all rows
                            // whose u_id equals userId become "2"; any other value makes them "1".
                            DiaryEntity.DiaryModel.DiaryItem diaryItem = mDiaryAdapter.getData().get(position);
                            if(diaryItem.getIs_concern().equals("1")){
                                for (int i = 0; i<mDiaryAdapter.getData().size(); i++){
                                    DiaryEntity.DiaryModel.DiaryItem model = mDiaryAdapter.getData().get(i);
                                    if(model.getU_id().equals(userId)){
                                        model.setIs_concern("2");
                                    }
                                }
                            }else{
                                for (int i = 0; i<mDiaryAdapter.getData().size(); i++){
                                    DiaryEntity.DiaryModel.DiaryItem model = mDiaryAdapter.getData().get(i);
                                    if(model.getU_id().equals(userId)){
                                        model.setIs_concern("1");
                                    }
                                }
                            }
                            mDiaryAdapter.notifyDataSetChanged();
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 赞接口
     * @param diaryId 日记id
     */
    private void praiseHandle(String diaryId, final int position){
        Map<String,String> map = new HashMap<>();
        map.put("dy_id",diaryId);
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .praiseHandel(map)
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
                        if(response.getStatus().equals("success")){
                            DiaryEntity.DiaryModel.DiaryItem diaryItem = mDiaryAdapter.getData().get(position);
                            // Toggles is_support and adjusts the count: "2" with count "5" becomes
                            // "1" and "4"; any other value becomes "2" and the count goes up by
                            // one. Integer.valueOf needs a numeric count string.
                            if(diaryItem.getIs_support().equals("2")){
                                diaryItem.setIs_support("1");
                                int num = Integer.valueOf(diaryItem.getDy_support_num()) - 1;
                                diaryItem.setDy_support_num(num +"");
                            }else{
                                diaryItem.setIs_support("2");
                                int num = Integer.valueOf(diaryItem.getDy_support_num()) + 1;
                                diaryItem.setDy_support_num(num +"");
                            }
                            mDiaryAdapter.notifyDataSetChanged();
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 显示日记列表
     */
    private void showDiaryList(boolean isRefresh, List<DiaryEntity.DiaryModel.DiaryItem> diaryList){
        // Tags each incoming row before it is shown: self is true when its u_id matches the stored
        // user_id.
        for (int i = 0; i<diaryList.size(); i++){
            if(diaryList.get(i).getU_id().equals(sharedPreferences.getString("user_id",""))){
                diaryList.get(i).setSelf(true);
            }else{
                diaryList.get(i).setSelf(false);
            }
            // dy_type "1" maps to DIARY_TEXT and "3" to DIARY_VIDEO; "2" maps to DIARY_ALBUM for
            // more than one picture and DIARY_IMAGE for exactly one, while "2" with no pictures,
            // or any other dy_type, gets no setType call.
            if(diaryList.get(i).getDy_type().equals("1")){
                diaryList.get(i).setType(DiaryEntity.DIARY_TEXT);
            }else if(diaryList.get(i).getDy_type().equals("3")){
                diaryList.get(i).setType(DiaryEntity.DIARY_VIDEO);
            }else if(diaryList.get(i).getDy_type().equals("2")){
                if(diaryList.get(i).getDy_detail_pic().size() > 1){
                    //图片日记
                    diaryList.get(i).setType(DiaryEntity.DIARY_ALBUM);
                }else if(diaryList.get(i).getDy_detail_pic().size() == 1){
                    //图文日记
                    diaryList.get(i).setType(DiaryEntity.DIARY_IMAGE);
                }
            }
        }
        // Appends to the shared list; onDataRefresh clears it first, so a refresh replaces rows
        // while load-more adds to them.
        mDiaryList.addAll(diaryList);
        mDiaryAdapter.notifyDataSetChanged();
        // The size test uses the new page only: a refresh of 2 rows calls loadMoreEnd(true), a
        // load-more of 2 rows calls loadMoreEnd(false).
        if (diaryList.size() < PAGE_SIZE){
            mDiaryAdapter.loadMoreEnd(isRefresh);
        }else{
            mDiaryAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only RESULT_OK is handled, so leaving the filter screen any other way keeps the previous
        // filter.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case REQ_FILTER:
                    mFilterSex = data.getStringExtra("sex");
                    mFilterConcern = data.getStringExtra("concern");
                    // Ages fall back to 18 and 40 when the result does not carry them.
                    mFilterAge1 = data.getIntExtra("age1",18);
                    mFilterAge2 = data.getIntExtra("age2",40);
                    // Resets paging so the next load-more after this refresh asks for page 1
                    // again.
                    mLoadPage = 1;
                    onDataRefresh();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate so the bus holds no reference after the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
