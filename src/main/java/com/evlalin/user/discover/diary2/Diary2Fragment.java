/*
 * Shows the diary feed in a pull-to-refresh list. onCreateView builds the list, asks for page 0
 * when a saved location exists, and registers on EventBus for an event that removes a row;
 * swipe-to-refresh repeats the request. Each request goes through Retrofit with RxJava, doing
 * network work on the io scheduler and handling results on the main thread. There two lists are
 * kept in step: mDiaryList and the adapter's own data. showDiaryList marks each new item as own or
 * not and sets its view type before appending, and the delete, follow and praise handlers change
 * the lists only after a "success" status.
 */
package com.evlalin.user.discover.diary2;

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

import com.evlalin.user.R;
import com.evlalin.user.discover.diary.DiaryEntity;
import com.evlalin.user.event.Event;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.progress.Progress;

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

/**
 * 发现-日记
 */
public class Diary2Fragment extends Fragment {
    private SwipeRefreshLayout diary_swiperefresh;
    private RecyclerView diary_recycleview;
    private DiaryList2Adapter mDiaryAdapter;
    /**
     * Read once when the fragment object is constructed. It supplies user_id and user_token for
     * every request and the saved lng and lat for refreshes.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    /**
     * Holds the same entries as the adapter's data. Every add, clear and remove is done to both,
     * so follow updates and the empty check here match what is shown.
     */
    private List<DiaryEntity.DiaryModel.DiaryItem> mDiaryList = new ArrayList<>();
    /**
     * Next page number for onLoadMore. A refresh loads page 0 and resets this to 1, and each
     * successful load-more uses it and then adds one. After a refresh the calls therefore ask for
     * pages 1, 2, 3 and so on.
     */
    private int mLoadPage = 1;
    private FrameLayout diary_none;
    private ImageView diary_img_none;
    /**
     * Location of the last refresh, kept so onLoadMore pages through results for the same place.
     * Both stay empty until a refresh finds a saved location.
     */
    private String mLongitude = "";
    private String mLatitude = "";

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary, container, false);
        // The views must be found before initData, which sets the empty-state image and starts the
        // first request whose callbacks use them.
        initView(view);
        initData();
        setListener();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here, paired with the register in onCreateView, stops delete events from
        // reaching a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initView(View view) {
        diary_swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.diary_swiperefresh);
        diary_recycleview = (RecyclerView) view.findViewById(R.id.diary_recycleview);
        diary_recycleview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        diary_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        mDiaryAdapter = new DiaryList2Adapter(getActivity());
        diary_recycleview.setAdapter(mDiaryAdapter);
        //无日志时
        diary_none = (FrameLayout) view.findViewById(R.id.diary_none);
        diary_img_none = (ImageView) view.findViewById(R.id.diary_img_none);
    }

    private void initData() {
        diary_img_none.setImageResource(R.drawable.no_diary_other);
        onDataRefresh();
    }

    private void setListener() {
        diary_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page counter goes back to 1 before page 0 is reloaded, so paging restarts
                // from the fresh result.
                mLoadPage = 1;
                onDataRefresh();
            }
        });
    }

    /**
     * 删除动态事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiaryDeleteEvent(Event.DiaryDeleteEvent event) {
        // The position is an index into the adapter's list. Out-of-range positions are ignored.
        int position = event.getPosition();
        if (event.isDelete() && position >= 0 && position < mDiaryAdapter.getData().size()) {
            // remove(position) returns the entry taken out of the adapter's data. That same object
            // is then removed from mDiaryList by equality, so both lists lose the same entry.
            mDiaryList.remove(mDiaryAdapter.getData().remove(position));
            mDiaryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取动态列表
     */
    private void onDataRefresh() {
        // The location is re-read from preferences on every refresh and cached for onLoadMore.
        mLongitude = sharedPreferences.getString("lng", "");
        mLatitude = sharedPreferences.getString("lat", "");

        //没有位置信息时不请求
        if (mLatitude.equals("") || mLongitude.equals("")) {
            // Without a location, no request is made and only the refresh spinner is stopped, so
            // the list keeps whatever it showed.
            diary_swiperefresh.setRefreshing(false);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("lng", mLongitude);
        map.put("lat", mLatitude);
        // A refresh asks for type "1" and page "0" whatever mLoadPage holds.
        map.put("type", "1");
        map.put("page", "0");
        RetrofitManager.getInstance().createReq(ApiServer.class).queryDiaryList(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed request only the spinner stops; the current list and the
                        // empty view stay as they were.
                        diary_swiperefresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(DiaryEntity response) {
                        // A non-"success" status and an empty result are treated alike: both lists
                        // are cleared and the empty-state view is shown.
                        if (response.getStatus().equals("success")) {
                            if (response.getData().getDiary().size() > 0) {
                                // The list is cleared first, and showDiaryList clears both lists on a refresh.
                                mDiaryList.clear();
                                showDiaryList(true, response.getData().getDiary());
                                diary_none.setVisibility(View.GONE);
                            } else {
                                mDiaryList.clear();
                                mDiaryAdapter.getData().clear();
                                mDiaryAdapter.notifyDataSetChanged();
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mDiaryList.clear();
                            mDiaryAdapter.getData().clear();
                            mDiaryAdapter.notifyDataSetChanged();
                            diary_none.setVisibility(View.VISIBLE);
                        }
                        // The spinner is stopped after every response, whatever its status.
                        diary_swiperefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Requests the page held in mLoadPage using the location cached by the last refresh, and
     * appends the result without clearing. It makes no location check, so before any refresh the
     * lng and lat sent are empty strings.
     */
    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("lng", mLongitude);
        map.put("lat", mLatitude);
        map.put("type", "1");
        map.put("page", "" + mLoadPage);
        RetrofitManager.getInstance().createReq(ApiServer.class).queryDiaryList(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<DiaryEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are dropped without feedback. mLoadPage is not advanced, so the next
                    // call asks for the same page again.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(DiaryEntity diaryEntity) {
                        if (diaryEntity.getStatus().equals("success")) {
                            // The page counter moves only on a "success" status. Example: after a
                            // refresh it is 1, and this call fetches page 1 and leaves it at 2.
                            mLoadPage = mLoadPage + 1;
                            showDiaryList(false, diaryEntity.getData().getDiary());
                        }
                    }
                });
    }

    /**
     * 删除日记
     * @param diaryId
     */
    private void diaryDelete(String diaryId, final int position) {
        // position must still point at the same entry when the response arrives, since the removal
        // uses it directly.
        Map<String, String> map = new HashMap<>();
        map.put("dy_id", diaryId);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).diaryDelete(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only closes the progress dialog; nothing is removed.
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            ToastUtil.show("删除成功");
                            // The row is removed from both lists by the position captured
                            // at click time. The empty check reads mDiaryList.
                            mDiaryList.remove(mDiaryAdapter.getData().remove(position));
                            mDiaryAdapter.notifyDataSetChanged();
                            // Deleting the last entry shows the empty-state view.
                            if (mDiaryList.size() == 0) {
                                diary_none.setVisibility(View.VISIBLE);
                            }
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 关注
     * @param userId
     */
    private void concernHandle(final String userId, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("cn_buid", userId);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance()
                .createReq(ApiServer.class).concernHandel(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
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
                        if (response.getStatus().equals("success")) {
                            // The clicked entry's is_concern, read before any change, decides the
                            // direction: "1" turns into "2" and anything else into "1". Every
                            // entry in mDiaryList with the same u_id gets the new value. With
                            // three posts by one user in the list, following from one post updates
                            // all three rows.
                            DiaryEntity.DiaryModel.DiaryItem item = mDiaryAdapter.getData().get(position);
                            if (item.getIs_concern().equals("1")) {
                                for (int i = 0;i<mDiaryList.size();i++) {
                                    DiaryEntity.DiaryModel.DiaryItem item2 = mDiaryList.get(i);
                                    if (item2.getU_id().equals(userId)) {
                                        item2.setIs_concern("2");
                                    }
                                }
                            } else {
                                for (int i = 0;i<mDiaryList.size();i++) {
                                    DiaryEntity.DiaryModel.DiaryItem item2 = mDiaryList.get(i);
                                    if (item2.getU_id().equals(userId)) {
                                        item2.setIs_concern("1");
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
     * 点赞
     * @param diaryId
     */
    private void praiseHandle(String diaryId, final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("dy_id", diaryId);
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        RetrofitManager.getInstance().createReq(ApiServer.class).praiseHandel(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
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
                        if (response.getStatus().equals("success")) {
                            // Praise is toggled on the clicked entry. An is_support of "2" becomes
                            // "1" with the count lowered by one; any other value becomes "2" with
                            // the count raised by one. Example: "1" with count "4" becomes "2"
                            // with "5". The count must parse as an integer.
                            DiaryEntity.DiaryModel.DiaryItem item = mDiaryAdapter.getData().get(position);
                            if (item.getIs_support().equals("2")) {
                                item.setIs_support("1");
                                int support = Integer.valueOf(item.getDy_support_num()) - 1;
                                item.setDy_support_num(support + "");
                            } else {
                                item.setIs_support("2");
                                int support = Integer.valueOf(item.getDy_support_num()) + 1;
                                item.setDy_support_num(support + "");
                            }
                            mDiaryAdapter.notifyDataSetChanged();
                        }
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 根据不同类型展示动态类别
     *
     * @param isRefresh  是否重新加载数据
     * @param data
     */
    private void showDiaryList(boolean isRefresh, List<DiaryEntity.DiaryModel.DiaryItem> data) {
        //根据不同类别显示
        for (int i = 0; i < data.size(); i++) {
            //根据id设置自己
            if (data.get(i).getU_id().equals(sharedPreferences.getString("user_id", ""))) {
                // An entry is marked as own exactly when its u_id equals the stored user_id.
                data.get(i).setSelf(true);
            } else {
                data.get(i).setSelf(false);
            }
            //dy_ type  1 文字  2 图片  3 视频
            if (data.get(i).getDy_type().equals("1")) {
                data.get(i).setType(DiaryEntity.DIARY_TEXT);
            } else if (data.get(i).getDy_type().equals("3")) {
                data.get(i).setType(DiaryEntity.DIARY_VIDEO);
            } else if (data.get(i).getDy_type().equals("2")) {
                //图片个数大于1则是图片分享  否则为单张图片分享
                if (data.get(i).getDy_detail_pic().size() > 1) {
                    // The picture count decides the picture layout: more than one gives the album
                    // type and exactly one gives the single-image type. A dy_type of "2" with no
                    // pictures, or a dy_type other than "1", "2" or "3", leaves the item's type as
                    // it was.
                    data.get(i).setType(DiaryEntity.DIARY_ALBUM);
                } else if (data.get(i).getDy_detail_pic().size() == 1) {
                    data.get(i).setType(DiaryEntity.DIARY_IMAGE);
                }
            }
        }
        // A refresh clears both lists before the items are appended.
        if (isRefresh) {
            mDiaryList.clear();
            mDiaryAdapter.getData().clear();
        }
        // New entries go to the end of both lists, after the refresh clear when there is one, and
        // the adapter redraws every row.
        mDiaryList.addAll(data);
        mDiaryAdapter.addList(data);
        mDiaryAdapter.notifyDataSetChanged();
    }

}
