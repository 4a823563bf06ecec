/*
 * Lists the users the signed-in user has blocked and lets them unblock one. onDataRefresh posts
 * the stored user id and token to the server's blacklist query. It turns each returned entry into
 * a ConcernItem marked with list type "3", which the shared ConcernListAdapter renders, and a
 * placeholder frame shows when nothing is left. Unblocking takes two steps: the RongIM client
 * blacklist first, then the server record only if that succeeds. The row is then dropped locally
 * rather than refetched.
 */
package com.evlalin.user.personal.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evlalin.user.R;
import com.evlalin.user.contact.concern.ConcernListAdapter;
import com.evlalin.user.contact.concern.ConcernModel;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.progress.Progress;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BlacklistActivity extends BaseActivity {

    private LinearLayout blacklist_back;//返回按钮
    private RecyclerView blacklist_recycle_view;//列表
    private SwipeRefreshLayout blacklist_swipe_refresh;
    /**
     * This adapter is shared with the contact list, and rows here are told apart by list type "3".
     */
    private ConcernListAdapter mBlacklistAdapter;
    /**
     * This empty-state placeholder is made visible whenever the adapter ends up with no rows.
     */
    private FrameLayout blacklist_none;

    /**
     * The preferences are read on each request, so a changed user_id or user_token takes effect on
     * the next refresh without recreating the activity.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_blacklist);

        blacklist_back = (LinearLayout) findViewById(R.id.blacklist_back);
        blacklist_swipe_refresh = (SwipeRefreshLayout) findViewById(R.id.blacklist_swipe_refresh);
        blacklist_recycle_view = (RecyclerView) findViewById(R.id.blacklist_recycle_view);

        blacklist_recycle_view.setLayoutManager(new LinearLayoutManager(this));
        blacklist_recycle_view.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(getResources().getColor(R.color.main_bg_color)).sizeResId(R.dimen.list_divider_1).marginResId(R.dimen.list_divider_left_margin,R.dimen.list_divider_right_margin).build());
        mBlacklistAdapter = new ConcernListAdapter();
        blacklist_recycle_view.setAdapter(mBlacklistAdapter);

        blacklist_none = (FrameLayout)findViewById(R.id.blacklist_none);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {


        // The request returns at once and its callbacks run later on the main thread. So the
        // dialog shown next is already up when onNext or onError dismisses it.
        onDataRefresh();
        showProcessDialog();
    }

    @Override
    protected void setListener() {

        blacklist_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A pull reruns the full query and replaces the list, and the spinner is stopped in both
        // onNext and onError.
        blacklist_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onDataRefresh();
            }
        });

        mBlacklistAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()){
                    case R.id.item_concern_btn:
                        // Only rows of type "3" lead to removal. Every row built by onDataRefresh
                        // carries that type, so in this list each button tap asks for a removal.
                        String type = mBlacklistAdapter.getData().get(position).getListType();
                        final String uid = mBlacklistAdapter.getData().get(position).getCn_buid();
                        if(type.equals("3")){
                            //从黑名单里删除
                            removeBlackList(uid,position);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Missing credentials are sent as empty strings rather than left out of the request.
     */
    private void onDataRefresh(){

        Map<String, String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));

        RetrofitManager
                .getInstance()
                .createReq(ApiServer.class)
                .blacklistQuery(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BlacklistEntity>() {
                    @Override
                    public void onCompleted() { }

                    @Override
                    public void onError(Throwable e) {
                        // A network failure keeps whatever rows were already shown and only stops
                        // the spinner and dialog.
                        blacklist_swipe_refresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BlacklistEntity blacklistEntity) {
                        // Any status other than "success" is handled like an empty result: the
                        // rows are cleared and the placeholder is shown.
                        if(blacklistEntity.getStatus().equals("success")){
                            if(blacklistEntity.getData().size()>0){
                                List<ConcernModel.ConcernItem> list = new ArrayList<>();
                                // For example, two returned entries give two items, each with its
                                // u_id copied into cn_buid, which the remove button later uses as
                                // the key.
                                for(int i=0; i<blacklistEntity.getData().size(); i++){
                                    ConcernModel.ConcernItem item =new ConcernModel.ConcernItem();
                                    item.setCn_buid(blacklistEntity.getData().get(i).getU_id());
                                    item.setU_headimg(blacklistEntity.getData().get(i).getU_headimg());
                                    item.setU_name(blacklistEntity.getData().get(i).getU_name());
                                    item.setListType("3");
                                    list.add(item);
                                }
                                // setNewData swaps in the whole list, so rows from a previous load
                                // never linger.
                                showBlacklist(true,list);
                                blacklist_none.setVisibility(View.GONE);
                            }else{
                                //数据为空
                                mBlacklistAdapter.getData().clear();
                                mBlacklistAdapter.notifyDataSetChanged();
                                blacklist_none.setVisibility(View.VISIBLE);
                            }
                        }else{
                            mBlacklistAdapter.getData().clear();
                            mBlacklistAdapter.notifyDataSetChanged();
                            blacklist_none.setVisibility(View.VISIBLE);
                        }
                        // This is reached on every onNext branch, so the spinner and dialog end
                        // whatever the status.
                        blacklist_swipe_refresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * The server call is made only from the IM client's success callback, so a client failure
     * leaves the server record and the list untouched.
     */
    private void removeBlackList(final String uid, final int position){
        //从黑名单中删除
        RongIM.getInstance().removeFromBlacklist(uid, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {    //在自己的服务器缓存中删除该人

                Map<String, String> map = new HashMap<>();
                map.put("u_id",sharedPreferences.getString("user_id",""));
                map.put("token",sharedPreferences.getString("user_token",""));
                map.put("black_uid",uid);

                RetrofitManager
                        .getInstance()
                        .createReq(ApiServer.class)
                        .blacklistRemove(map)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<BaseResponse>() {
                            @Override
                            public void onCompleted() { }

                            @Override
                            public void onError(Throwable e) {
                                // This is a server failure after the IM client step succeeded;
                                // only a message is shown and the row stays in the list.
                                showToast("移除失败");
                                dismissProcessDialog();
                            }

                            @Override
                            public void onNext(BaseResponse baseResponse) {

                                if(baseResponse.getStatus().equals("success")){
                                    showToast("移除成功");
                                    // The row is found by uid rather than by the tapped position,
                                    // since positions can shift after earlier removals or a
                                    // refresh.
                                    removeRowByUid(uid);
                                    if(mBlacklistAdapter.getData().size()==0){
                                        blacklist_none.setVisibility(View.VISIBLE);
                                    }
                                }else{
                                    // On failure the data field holds a status string. For "404"
                                    // the toast says the user is no longer blacklisted and the row
                                    // is removed anyway, while "405" only reports failure and
                                    // keeps the row.
                                    String errorStatus = (String) baseResponse.getData();
                                    if(errorStatus.equals("404")){
                                        showToast("该用户不在黑名单中了");
                                        removeRowByUid(uid);
                                        if(mBlacklistAdapter.getData().size()==0){
                                            blacklist_none.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    if(errorStatus.equals("405")){
                                        showToast("移除黑名单失败");
                                    }
                                }
                                dismissProcessDialog();
                            }
                        });
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The IM client refused the removal, so the server is not contacted and the row
                // stays.
                showToast("移除失败");
            }
        });
    }

    /**
     * Removes only the first row whose cn_buid matches. A uid not in the list changes nothing and
     * triggers no redraw.
     */
    private void removeRowByUid(String uid){
        List<ConcernModel.ConcernItem> data = mBlacklistAdapter.getData();
        for(int i=0; i<data.size(); i++){
            if(uid.equals(data.get(i).getCn_buid())){
                data.remove(i);
                mBlacklistAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * With isRefresh false nothing happens, and the only caller passes true.
     */
    private void showBlacklist(boolean isRefresh, List<ConcernModel.ConcernItem> data){

        if (isRefresh){
            mBlacklistAdapter.setNewData(data);
        }
    }
}
