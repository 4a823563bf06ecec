/*
 * Shows a paged, filterable list of nearby tasks and red packets, and lets a logged-in user grab
 * red packets or start publishing a task or red packet. A refresh, triggered by first display,
 * swipe, clearing the filter or returning from the filter screen, requests page "0" with the
 * current price and category filters and replaces mTaskList. The adapter's load-more callback then
 * requests mLoadPage and appends to the list. Each server item gets its row type from mo_type
 * before it is added. Tapping a grabbable red packet opens a popup that spins an image, calls one
 * of two grab endpoints by mo_type, and marks the row opened when the popup closes after a grab.
 */
package com.evlalin.user.nearby.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.login.LoginActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.nearby.redpacket.RPDetailActivity;
import com.evlalin.user.nearby.redpacket.RPSendActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.orelease.OrderDetailActivity;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.RotateY3DAdmin;
import com.evlalin.user.util.ToastUtil;
import com.evlalin.user.util.Validator;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NearbyTaskFragment extends Fragment {
    private static final int REQ_FILTER = 0;//筛选的requestCode
    /**
     * Expected page length: a response with fewer than 5 items is taken as the last page, so
     * load-more stops.
     */
    private static final int PAGE_SIZE = 5;

    private LinearLayout task_filter,//任务筛选
                         task_clear;//清空筛选条件
    private SwipeRefreshLayout task_swiperefresh;//任务列表下拉刷新
    private RecyclerView task_recycleview;//任务列表
    private FrameLayout task_none;//任务列表为空的提示
    private Button task_release;//发布任务与发红包

    /**
     * Read once when the fragment object is built; login state and user id/token are read from it
     * at each use, so a login made later is still seen.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Next page number for load-more; refreshes request page "0" themselves, and this is advanced
     * only after a successful load-more.
     */
    private int mLoadPage = 1;
    /**
     * Built over mTaskList in initView, so setListener must run after initView or it would find
     * this null.
     */
    private TaskListAdapter mTaskAdapter;
    /**
     * The same list object is handed to the adapter, so rows are changed by clearing or adding
     * here and then calling notify on the adapter.
     */
    private List<TaskEntity.TaskItem> mTaskList = new ArrayList<>();

    private PopupWindow popRelease,//发布任务与发红包的PopupWindow
                        popRedPacket;//红包的拆分与抢红包的PopupWindow

    /**
     * These four sections belong to the current red-packet popup and are reassigned each time
     * initRedPacketPop inflates a new layout; the grab callbacks toggle them to switch between the
     * closed, success and fail states.
     */
    LinearLayout pop_rp_grab,//点击后拆开红包
            pop_rp_open,//拆红包
            pop_grab_success,//拆后红包领取成功
            pop_grab_fail;//拆后红包领取失败

    /**
     * Created on each tap of the open button; the grab callbacks cancel it, so they rely on that
     * tap having set it.
     */
    RotateY3DAdmin rotateY3DAdmin;//红包拆时旋转动画

    TextView pop_grab_money;//领取的红包金额

    boolean hasGrabbed = false;//是否已经抢过该红包

    /**
     * Filter bounds sent as min and max; an empty string means no bound, and maxPrice can be the
     * literal "max" set in onActivityResult.
     */
    private String minPrice = "";
    private String maxPrice = "";
    /**
     * Category filter passed through unchanged from the filter screen's "skill" extra and sent as
     * cate_id.
     */
    private String mCateIds = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View setup, listener wiring and the first data request happen on each call, so a
        // recreated view starts with a fresh request while mTaskList keeps its old entries until
        // that request answers.
        View view = inflater.inflate(R.layout.fragment_task,container,false);
        initView(view);
        // Starts the first request before setListener runs; its answer arrives on the main thread
        // later, after this method has returned, so the listeners are in place by then.
        initData();
        setListener();
        return view;
    }

    private void initView(View view){
        task_filter = (LinearLayout) view.findViewById(R.id.task_filter);
        task_clear = (LinearLayout) view.findViewById(R.id.task_clear_all);
        task_swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.task_swiperefresh);
        task_recycleview = (RecyclerView) view.findViewById(R.id.task_recycleview);
        task_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Adds a 10-dimension-sized divider with side margins between rows, using the color
        // resource for the list background.
        task_recycleview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(getResources().getColor(R.color.main_bg_color2))
                .sizeResId(R.dimen.list_divider_10)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin).build());
        mTaskAdapter = new TaskListAdapter(mTaskList);
        task_recycleview.setAdapter(mTaskAdapter);
        task_release = (Button) view.findViewById(R.id.task_release);
        task_none = (FrameLayout) view.findViewById(R.id.task_none);
    }

    private void initData(){
        onDataRefresh();
    }

    private void setListener(){
        task_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),TaskFilterActivity.class);
                // Sends the current bounds joined by "-", so with no filter the screen receives
                // just "-", and with bounds 200 and 500 it receives "200-500".
                intent.putExtra("price",minPrice + "-" + maxPrice);
                intent.putExtra("skill",mCateIds);
                // The result comes back in onActivityResult under REQ_FILTER.
                startActivityForResult(intent,REQ_FILTER);
            }
        });

        task_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minPrice = "";
                maxPrice = "";
                mCateIds = "";
                mLoadPage = 1;
                onDataRefresh();
                // Shown after the request is started; the response is delivered on the main
                // thread, so it cannot run before this click handler returns, and the refresh
                // callbacks dismiss the dialog.
                Progress.showProcessDialog(getActivity());
            }
        });

        task_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is known only from this stored flag; any other value, including a missing
                // one, shows the login prompt instead.
                if (sharedPreferences.getString("is_login","").equals("logined")){
                    // A new popup is built on every tap, which also dims the window before it is
                    // shown.
                    initReleasePop();//初始化PopupWindow
                    popRelease.showAtLocation(v, Gravity.BOTTOM, 0, 0);//获取焦点并显示在底部
                } else {
                    toLogin();
                }
            }
        });

        task_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mLoadPage = 1;
                // Load-more is switched off while the refresh runs so the two requests do not
                // overlap; both refresh callbacks switch it back on.
                mTaskAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });

        mTaskAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });

        task_recycleview.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // Row type 1 is a red packet and 2 a task, as set in showTaskList; rows of any
                // other type ignore the tap.
                switch (mTaskList.get(position).getItemType()){
                    case 1://红包
                        // Opened "3" is the only state that offers a grab; every other value opens
                        // the red-packet detail screen for this mo_id.
                        if (mTaskList.get(position).getOpened().equals("3")){//抢红包
                            if (sharedPreferences.getString("is_login","").equals("logined")){
                                // Cleared before each popup so the dismiss listener marks the row
                                // only when this popup's grab succeeded.
                                hasGrabbed = false;
                                initRedPacketPop(position);//获取并初始化抢红包的PopupWindow
                                popRedPacket.showAtLocation(view, Gravity.CENTER, 0, 0);
                            } else {
                                toLogin();
                            }
                        } else {//查看红包情况
                            Intent intent = new Intent(getActivity(), RPDetailActivity.class);
                            intent.putExtra("id",mTaskList.get(position).getMo_id());
                            intent.putExtra("source","task");
                            getActivity().startActivity(intent);
                        }
                        break;

                    case 2://任务
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("id",mTaskList.get(position).getMo_id());
                        getActivity().startActivity(intent);
                        break;
                }
            }
        });

        // Handles taps on child views inside a row; unlike a whole-row tap, opened "1" here shows
        // a toast instead of opening the detail screen.
        mTaskAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (mTaskList.get(position).getItemType()){
                    case 1://红包
                        if (mTaskList.get(position).getOpened().equals("3")){//抢红包
                            if (sharedPreferences.getString("is_login","").equals("logined")){
                                hasGrabbed = false;
                                initRedPacketPop(position);//获取并初始化抢红包的PopupWindow
                                popRedPacket.showAtLocation(view, Gravity.CENTER, 0, 0);
                            } else {
                                toLogin();
                            }
                        } else {
                            if (mTaskList.get(position).getOpened().equals("1")){
                                ToastUtil.show("不能抢自己的红包哦～");
                            } else {//查看红包情况
                                Intent intent = new Intent(getActivity(), RPDetailActivity.class);
                                intent.putExtra("id",mTaskList.get(position).getMo_id());
                                intent.putExtra("source","task");
                                getActivity().startActivity(intent);
                            }
                        }
                        break;

                    case 2://任务
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("id",mTaskList.get(position).getMo_id());
                        getActivity().startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Always fetches the first page and, on success, replaces the whole list, so stale rows
     * disappear even when the new result is empty.
     */
    private void onDataRefresh(){
        Map<String,String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        map.put("cate_id",mCateIds);
        map.put("min",minPrice);
        map.put("max",maxPrice);
        // The first request always asks for page "0". Every refresh (swipe, clear, filter) resets
        // mLoadPage to 1, so load-more then reads pages 1, 2 and so on.
        map.put("page","0");

        // The request runs on an IO thread and results are delivered on the main thread, which the
        // callbacks need because they touch views.
        RetrofitManager.getInstance().createReq(ApiServer.class).queryTaskList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<TaskEntity>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // On failure the current rows stay as they were; only the loading state is
                        // undone so the user can swipe again.
                        mTaskAdapter.setEnableLoadMore(true);
                        task_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(TaskEntity response) {
                        // A non-success status is treated as an empty result: the list is cleared
                        // and the empty placeholder is shown.
                        if (response.getStatus().equals("success")){
                            if (response.getData().size() > 0){
                                // Cleared before showTaskList so the refresh replaces the list
                                // instead of appending to it.
                                mTaskList.clear();
                                showTaskList(true,response.getData());
                                task_none.setVisibility(View.GONE);
                            } else {
                                mTaskList.clear();
                                mTaskAdapter.notifyDataSetChanged();
                                task_none.setVisibility(View.VISIBLE);
                            }
                        } else {//无数据，置空
                            mTaskList.clear();
                            mTaskAdapter.notifyDataSetChanged();
                            task_none.setVisibility(View.VISIBLE);
                        }
                        // Done after every success outcome, including empty ones, to undo the
                        // state set by a swipe or the clear button.
                        mTaskAdapter.setEnableLoadMore(true);
                        task_swiperefresh.setRefreshing(false);
                        Progress.dismissProcessDialog();
                    }
                });
    }

    /**
     * 上拉加载更多
     */
    private void onLoadMore() {
        // Builds the same query as onDataRefresh, so the current filters carry over, with
        // mLoadPage as the page.
        Map<String,String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        map.put("cate_id",mCateIds);
        map.put("min",minPrice);
        map.put("max",maxPrice);
        // After a refresh mLoadPage is 1, so the first load-more asks for page "1"; success moves
        // it to 2, and so on.
        map.put("page",mLoadPage + "");

        RetrofitManager.getInstance().createReq(ApiServer.class).queryTaskList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<TaskEntity>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // Leaves mLoadPage unchanged so a retry asks for the same page again.
                        mTaskAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(TaskEntity response) {
                        if (response.getStatus().equals("success")){
                            // Advanced before the rows are added, so the next load-more asks for
                            // the following page; a failure below skips this step.
                            mLoadPage++;
                            showTaskList(false,response.getData());
                        } else {
                            mTaskAdapter.loadMoreFail();
                        }
                    }
                });
    }

    /**
     * 展示设置item类型后的任务列表
     */
    private void showTaskList(boolean isRefresh,List<TaskEntity.TaskItem> data){
        //设置item类型
        for (int i = 0; i < data.size(); i++) {
            //任务
            if (data.get(i).getMo_type().equals("1") || data.get(i).getMo_type().equals("4")){
                // mo_type "1" or "4" becomes a task row and "2" or "3" a red-packet row; any other
                // mo_type keeps whatever type the item already had.
                data.get(i).setType(2);
                //红包
            } else if (data.get(i).getMo_type().equals("2") || data.get(i).getMo_type().equals("3")){
                data.get(i).setType(1);
            }
        }
        //添加数据
        mTaskList.addAll(data);
        // Data is appended in both modes; the refresh caller has already cleared the list.
        mTaskAdapter.notifyDataSetChanged();
        //不足一页时结束加载更多
        if (data.size() < PAGE_SIZE) {
            // For example, 3 items on a refresh end paging with isRefresh true, which in this
            // adapter library hides the load-more footer, while 3 items from load-more end it with
            // the footer left showing.
            mTaskAdapter.loadMoreEnd(isRefresh);
        } else {
            // A full page of 5 means more may exist, so the adapter is told it may ask again.
            mTaskAdapter.loadMoreComplete();
        }
    }

    /**
     * 初始化点击红包后PopupWindow及其事件
     */
    private void initRedPacketPop(final int position) {
//      1.加载布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_rp_grab, null);
        // A new popup and layout are made on each call, so the section fields always point at the
        // popup now showing.
        popRedPacket = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the outside-touch dismissal set below takes effect.
        popRedPacket.setBackgroundDrawable(new ColorDrawable(0));//设置背景颜色为透明色，里面的控件要生效
//        2.控件初始化
        popRedPacket.setFocusable(true);
        popRedPacket.setOutsideTouchable(true);
        popRedPacket.update();

        // Dims the host window; the dismiss listener restores full opacity whichever way the popup
        // closes.
        backgroundAlpha(0.5f);

        // Starts in the closed state: the grab section visible and the opened section hidden.
        pop_rp_grab = (LinearLayout) view.findViewById(R.id.pop_rp_grab);
        pop_rp_grab.setVisibility(View.VISIBLE);
        final RoundImageView pop_headimg1 = (RoundImageView) view.findViewById(R.id.pop_headimg1);
        final TextView pop_nickname = (TextView) view.findViewById(R.id.pop_nickname);
        final ImageView pop_chai = (ImageView) view.findViewById(R.id.pop_chai);
        pop_rp_open = (LinearLayout) view.findViewById(R.id.pop_rp_open);
        pop_rp_open.setVisibility(View.GONE);
        RoundImageView pop_headimg2 = (RoundImageView) view.findViewById(R.id.pop_headimg2);
        pop_grab_success = (LinearLayout) view.findViewById(R.id.pop_grab_success);
        pop_grab_money = (TextView) view.findViewById(R.id.pop_grab_money);
        pop_grab_fail = (LinearLayout) view.findViewById(R.id.pop_grab_fail);
        ImageView pop_rp_cancel = (ImageView) view.findViewById(R.id.pop_rp_cancel);

        // Captured for the avatar listeners; the grab and dismiss code read the row again by
        // position later.
        final TaskEntity.TaskItem task = mTaskList.get(position);

        //头像设置
        Glide.with(getActivity()).load(task.getHeadimg()).crossFade().into(pop_headimg1);
//        用户名设置
        pop_nickname.setText(task.getUsername());
        // The opened section shows the same avatar as the closed one.
        Glide.with(getActivity()).load(task.getHeadimg()).crossFade().into(pop_headimg2);

        //头像点击跳转用户信息
        pop_headimg1.setOnClickListener(new View.OnClickListener() {
            // Both avatars open the profile screen of the user who posted this item.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                intent.putExtra("id",task.getU_id());
                startActivity(intent);
            }
        });

        pop_headimg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                intent.putExtra("id",task.getU_id());
                startActivity(intent);
            }
        });

        // Each tap starts a new spinning animation and a new grab request; nothing here blocks a
        // second tap while one is pending.
        pop_chai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //红包拆分Y轴动画设置
                float centerX = pop_chai.getWidth() / 2.0f;
                // Pivots at the image centre, one turn per 1000 ms, repeating until a grab
                // callback cancels it.
                float centerY = pop_chai.getHeight() / 2.0f;
                rotateY3DAdmin = new RotateY3DAdmin(centerX,centerY);
                rotateY3DAdmin.setDuration(1000);
                rotateY3DAdmin.setRepeatCount(Animation.INFINITE);
                pop_chai.startAnimation(rotateY3DAdmin);

                //普通红包或者拼手气红包
                if (mTaskList.get(position).getMo_type().equals("2")){
                    // mo_type "2" calls rpGrab and "3" calls rpDouGrab; the two callbacks handle
                    // replies the same way.
                    chaiQunRP(position);
                } else if (mTaskList.get(position).getMo_type().equals("3")){
                    chaiDouRP(position);
                }
            }
        });

        pop_rp_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRedPacket.dismiss();
            }
        });

//        点击消失后置为点击前
        popRedPacket.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // hasGrabbed is true after a success or after server codes "405" and "406", so in each
            // of those cases the row becomes opened "2" and later taps go to the detail screen
            // instead of this popup.
            @Override
            public void onDismiss() {
                //领取到了红包
                if (hasGrabbed){
                    //数据设置为已抢过该红包
                    mTaskAdapter.getData().get(position).setOpened("2");
                    //更新单条数据
                    mTaskAdapter.notifyItemChanged(position);
                }
                // Restores the dimming applied when the popup opened.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 拆普通红包获取红包金额
     */
    private void chaiQunRP(final int position){
        // Sends the logged-in user's id and token with this item's mo_id; the reply either has a
        // data map holding money or a string code in data.
        Map<String,String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        map.put("mo_id",mTaskList.get(position).getMo_id());

        RetrofitManager.getInstance().createReq(ApiServer.class).rpGrab(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only stops the spinning, leaving the popup in its
                        // closed state so the user can tap again.
                        rotateY3DAdmin.cancel();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // On success the popup switches to its opened, success state and shows the
                        // money value from the reply's data map.
                        if (response.getStatus().equals("success")){
                            hasGrabbed = true;
                            pop_rp_grab.setVisibility(View.GONE);
                            pop_rp_open.setVisibility(View.VISIBLE);
                            pop_grab_success.setVisibility(View.VISIBLE);
                            pop_grab_fail.setVisibility(View.GONE);
                            // Relies on Gson having parsed the data object into a LinkedTreeMap;
                            // money is shown as text via string concatenation.
                            LinkedTreeMap<Object,Object> responseMap = (LinkedTreeMap) response.getData();
                            pop_grab_money.setText(responseMap.get("money") + "");
                        } else {
                            // On non-success, data is read as a string code and compared with the
                            // codes below; a code matching none of them leaves the animation
                            // running and the popup unchanged.
                            String data = (String) response.getData();
                            // "403" and "40006" show the same failure toast and stop the spin,
                            // leaving the popup open.
                            if (data.equals("403") || data.equals("40006")){
                                ToastUtil.show("领取失败");
                                rotateY3DAdmin.cancel();
                            }
                            // "404" shows the same toast as a tap on an opened "1" row, without
                            // marking the row.
                            if (data.equals("404")){
                                ToastUtil.show("不能抢自己的红包哦～");
                                rotateY3DAdmin.cancel();
                            }
                            // "405" marks hasGrabbed before dismissing, so the dismiss listener
                            // marks this row as opened.
                            if (data.equals("405")){
                                ToastUtil.show("已经抢过该红包了");
                                hasGrabbed = true;
                                rotateY3DAdmin.cancel();
                                popRedPacket.dismiss();
                            }
                            // "406" shows the opened popup in its fail state and still marks
                            // hasGrabbed, so the row is marked opened on dismiss.
                            if (data.equals("406")){
                                hasGrabbed = true;
                                pop_rp_grab.setVisibility(View.GONE);
                                pop_rp_open.setVisibility(View.VISIBLE);
                                pop_grab_success.setVisibility(View.GONE);
                                pop_grab_fail.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * 拆拼手气红包获取红包金额
     */
    private void chaiDouRP(final int position){
        // Same flow as chaiQunRP but sends the request to rpDouGrab.
        Map<String,String> map = new HashMap<>();
        map.put("u_id",sharedPreferences.getString("user_id",""));
        map.put("token",sharedPreferences.getString("user_token",""));
        map.put("mo_id",mTaskList.get(position).getMo_id());

        // Replies are handled the same way as in chaiQunRP: a money map on success, string codes
        // otherwise.
        RetrofitManager.getInstance().createReq(ApiServer.class).rpDouGrab(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // Stops the spin and leaves the popup in its closed state.
                        rotateY3DAdmin.cancel();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Success shows the opened state with the money from the data map, and the
                        // row is marked on dismiss.
                        if (response.getStatus().equals("success")){
                            hasGrabbed = true;
                            pop_rp_grab.setVisibility(View.GONE);
                            pop_rp_open.setVisibility(View.VISIBLE);
                            pop_grab_success.setVisibility(View.VISIBLE);
                            pop_grab_fail.setVisibility(View.GONE);
                            LinkedTreeMap<Object,Object> responseMap = (LinkedTreeMap) response.getData();
                            pop_grab_money.setText(responseMap.get("money") + "");
                        } else {
                            // Same code handling as in chaiQunRP; a code outside these leaves the
                            // popup and animation as they are.
                            String data = (String) response.getData();
                            if (data.equals("403") || data.equals("40006")){
                                ToastUtil.show("领取失败");
                                rotateY3DAdmin.cancel();
                            }
                            if (data.equals("404")){
                                ToastUtil.show("不能抢自己的红包哦～");
                                rotateY3DAdmin.cancel();
                            }
                            if (data.equals("405")){
                                ToastUtil.show("已经抢过该红包了");
                                hasGrabbed = true;
                                rotateY3DAdmin.cancel();
                                popRedPacket.dismiss();
                            }
                            if (data.equals("406")){
                                hasGrabbed = true;
                                pop_rp_grab.setVisibility(View.GONE);
                                pop_rp_open.setVisibility(View.VISIBLE);
                                pop_grab_success.setVisibility(View.GONE);
                                pop_grab_fail.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * 初始化发布任务、发布红包的PopupWindow及其点击事件
     */
    private void initReleasePop() {
        //        1.加载布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_task_release, null);
        // Rebuilt on every tap of the release button.
        popRelease = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popRelease.setBackgroundDrawable(new ColorDrawable(0));//设置背景颜色为透明色，里面的控件要生效
//        2.控件初始化
        TextView pop_release_task = (TextView) view.findViewById(R.id.pop_release_task);
        TextView pop_release_rp = (TextView) view.findViewById(R.id.pop_release_rp);
        LinearLayout pop_cancel = (LinearLayout) view.findViewById(R.id.pop_cancel);

        // Focusable and outside-touchable so a tap outside or back closes it, which runs the
        // dismiss listener.
        popRelease.setFocusable(true);
        popRelease.setOutsideTouchable(true);
        popRelease.update();

        // Dimmed here and restored by the dismiss listener.
        backgroundAlpha(0.5f);
//        3.控件触事件处理
        pop_release_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the release screen with source "task" and an empty uid, then closes the
                // popup so the window is undimmed.
                Intent intent = new Intent(getActivity(), TaskReleaseActivity.class);
                intent.putExtra("source","task");
                intent.putExtra("uid","");
                startActivity(intent);
                popRelease.dismiss();
            }
        });

        pop_release_rp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the red-packet send screen with no extras and closes the popup.
                startActivity(new Intent(getActivity(), RPSendActivity.class));
                popRelease.dismiss();
            }
        });

        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popRelease.dismiss();
            }
        });

//        点击消失后置为点击前
        popRelease.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every way the popup closes, including the option buttons above.
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Shown wherever an action needs the stored login flag; it only offers to open the login
     * screen and does not retry the action.
     */
    private void toLogin(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("登录后才能使用此功能");
        builder.setPositiveButton("快速登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the login screen with an empty source extra.
                Intent intent = new Intent(getActivity(),LoginActivity.class);
                intent.putExtra("source","");
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the filter screen applies; a cancelled filter keeps the
        // current filter and list.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_FILTER){
            String price = data.getStringExtra("price");
            mCateIds = data.getStringExtra("skill");

            // When Validator.isStringNULL returns false for the price text, both bounds are set
            // from it; otherwise both are cleared.
            if (!Validator.isStringNULL(price)){
                if (price.contains("以上")){
                    // Price text containing "以上" sets min to "1000" and max to the literal "max"
                    // sent to the server.
                    minPrice = "1000";
                    maxPrice = "max";
                } else {
                    // Otherwise the text must hold two parts joined by "-": "200-500" gives min
                    // "200" and max "500".
                    String [] prices = price.split("-");
                    minPrice = prices[0];
                    maxPrice = prices[1];
                }
            } else {
                minPrice = "";
                maxPrice = "";
            }
            // The page is reset, then the list reloads from page "0" with the new filter.
            mLoadPage = 1;
            onDataRefresh();
        }
    }

    /**
    * 设置添加屏幕的背景透明度
    */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole host window, not just this fragment's view, so every
        // caller needs a matching call with 1f.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;  //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
}
