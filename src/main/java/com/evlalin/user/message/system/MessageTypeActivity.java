/*
 * Shows the user's messages from a server as a paged, filterable list, with an edit mode for
 * selecting and deleting messages and row actions that open detail screens or dialogs. The
 * handlers in setListener call the request methods (onDataRefresh, onLoadMore, messageDelete,
 * messageMultiDelete and chaiDouRP). Each of these subscribes on an io thread and updates the
 * adapter on the main thread. They share mType, mLoadPage, the isDelete and isSelect flags, and
 * mDeletePositions, which holds indexes into the adapter's data and must be rebuilt whenever rows
 * are replaced or removed. The red-packet dialog keeps its panels and animation in fields so that
 * chaiDouRP can switch them when its response arrives.
 */
package com.evlalin.user.message.system;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.nearby.redpacket.RPDetailActivity;
import com.evlalin.user.nearby.redpacket.RPDouActivity;
import com.evlalin.user.nearby.task.TaskReleaseActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.personal.orelease.OrderDetailActivity;
import com.evlalin.user.personal.wallet.IncomeFilterAdapter;
import com.evlalin.user.util.HorizontalDividerItemDecoration;
import com.evlalin.user.util.RotateY3DAdmin;
import com.evlalin.user.util.dialog.Dialog;
import com.evlalin.user.util.dialog.iDialogConfirmListener;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.RoundImageView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.internal.LinkedTreeMap;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Setup is split across three overrides: initView binds the views and creates the adapter, and
 * processLogic and setListener then use them. initView must therefore have run before either of
 * the other two.
 */
public class MessageTypeActivity extends BaseActivity {
    /**
     * Read once, when the activity is constructed, so MyContext's instance must already exist.
     * Every request reads user_id and user_token from it, with an empty fallback passed to
     * getString.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();
    private LinearLayout message_back;
    private TextView message_title;
    private LinearLayout message_filter;
    private TextView message_edit;
    private SwipeRefreshLayout message_swiperefresh;
    private RecyclerView message_list;
    private FrameLayout message_none;
    private MessageTypeAdapter mMessageAdapter;
    private FrameLayout message_delete_layout;
    private LinearLayout message_select_all;
    private ImageView message_select_img;
    private Button message_delete_btn;
    private PopupWindow popFilter;
    /**
     * Labels for the filter popup, loaded in processLogic. The index of the clicked label becomes
     * mType.
     */
    private String[] mFilters;
    /**
     * Next page number for onLoadMore. A refresh always asks for page "0", so the first load-more
     * asks for page 1. The swipe and filter handlers reset this to 1 before refreshing, and only a
     * successful load-more increments it.
     */
    private int mLoadPage = 1;
    /**
     * Indexes into mMessageAdapter.getData() of the rows chosen for deletion. They go stale as
     * soon as rows are removed or replaced, which is why each such path clears or rebuilds this
     * list.
     */
    private List<Integer> mDeletePositions = new ArrayList<>();
    /**
     * A page with fewer rows than this ends paging. For example, 7 rows is below 10, so
     * loadMoreEnd is called. A page of exactly 10 rows keeps load-more enabled.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Filter index, as a string, sent as the "type" parameter. It starts at "0", the first filter
     * entry, and is set by the filter popup.
     */
    private String mType = "0";
    /**
     * The four tag strings below are stored as view tags on message_edit and message_select_all.
     * setEditTag and setSelectTag use them to decide which way to toggle.
     */
    private static final String TAG_DELETE = "delete";
    private static final String TAG_FINISH = "finish";
    private static final String TAG_SELECTED = "selected";
    private static final String TAG_UNSELECTED = "unselect";
    public static final String KEY_SOURCE = "source";
    public static final String SOURCE_NOTIFY = "notify";
    public static final String SOURCE_MEET = "meet";
    public static final String SOURCE_ORDER = "order";
    /**
     * True while edit mode is on. It is copied onto each row so the adapter can show selectors,
     * and showMessageList copies it onto newly loaded rows.
     */
    private boolean isDelete = false;
    /**
     * Select-all state. Like isDelete, it is stamped onto every row, including rows that arrive in
     * later pages.
     */
    private boolean isSelect = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or they all return null.
        setContentView(R.layout.activity_message2);
        message_back = (LinearLayout) findViewById(R.id.message_back);
        message_title = (TextView) findViewById(R.id.message_title);
        message_filter = (LinearLayout) findViewById(R.id.message_filter);
        message_edit = (TextView) findViewById(R.id.message_edit);
        // Starting with TAG_DELETE makes the first edit click enter edit mode.
        message_edit.setTag(TAG_DELETE);
        message_swiperefresh = (SwipeRefreshLayout) findViewById(R.id.message_swiperefresh);
        message_list = (RecyclerView) findViewById(R.id.message_recycleview);
        // A RecyclerView lays out nothing without a layout manager.
        message_list.setLayoutManager(new LinearLayoutManager(this));
        message_list.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(this)
                .color(getResources().getColor(R.color.main_bg_color))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        // The adapter is created here, before setListener runs, because setListener attaches the
        // load-more and child-click listeners to it.
        mMessageAdapter = new MessageTypeAdapter();
        message_list.setAdapter(mMessageAdapter);
        message_none = (FrameLayout) findViewById(R.id.message_none);
        message_delete_layout = (FrameLayout) findViewById(R.id.message_delete_layout);
        message_select_all = (LinearLayout) findViewById(R.id.message_select_all);
        // Select-all starts unselected, which matches isSelect being false.
        message_select_all.setTag(TAG_UNSELECTED);
        message_select_img = (ImageView) findViewById(R.id.message_select_img);
        message_delete_btn = (Button) findViewById(R.id.message_delete_btn);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Loaded before any popup can be opened, because initFilterPop passes this array to its
        // list adapter.
        mFilters = getResources().getStringArray(R.array.message_filter);
        // First fetch, with mType "0". Both the success and error paths of onDataRefresh dismiss
        // the progress dialog shown on the next line.
        onDataRefresh();
        showProcessDialog();

    }

    @Override
    protected void setListener() {
        //返回
        message_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //选择
        message_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new PopupWindow is built on every click, so each opening starts from a fresh
                // list and listeners. It is then anchored just below the filter bar.
                initFilterPop();
                popFilter.showAsDropDown(message_filter);
            }
        });
        //编辑
        message_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit mode can only be toggled while the list has rows. The current tag decides
                // whether it turns on or off.
                if (mMessageAdapter.getData().size() > 0) {
                    setEditTag(message_edit.getTag().toString());
                }
            }
        });
        message_swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 matches a refresh that loads page 0. Load-more is disabled so a
                // scroll to the bottom cannot start onLoadMore while the refresh is pending.
                // onDataRefresh re-enables it on both success and error.
                mLoadPage = 1;
                mMessageAdapter.setEnableLoadMore(false);
                onDataRefresh();
            }
        });
        mMessageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                onLoadMore();
            }
        });
        message_list.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row is routed by its m_type, m_cate and mo_status strings. For example, type
                // "2" with cate "6" and status "1" opens the grab dialog for o_id, while status
                // "5" opens RPDetailActivity. Cate "7" opens RPDetailActivity whatever the status.
                // Type "4" opens the user card and type "1" opens OrderDetailActivity. Any other
                // combination does nothing.
                String oid = mMessageAdapter.getData().get(position).getO_id();
                String type = mMessageAdapter.getData().get(position).getM_type();
                String cate = mMessageAdapter.getData().get(position).getM_cate();
                if (type.equals("2")) {
                    //红包
                    String moStatus = mMessageAdapter.getData().get(position).getMo_status();
                    if (cate.equals("6")) {
                        //抢红包
                        if (moStatus.equals("1")) {
                            //抢红包
                            showRedPacket(oid, mMessageAdapter.getData().get(position).getUser());
                        } else if (moStatus.equals("5")) {
                            //领取详情
                            Intent intent = new Intent(MessageTypeActivity.this, RPDetailActivity.class);
                            // RPDetailActivity receives the id together with source "task". The
                            // same pair is sent at the cate "7" branch and from chaiDouRP.
                            intent.putExtra("id", oid);
                            intent.putExtra("source", "task");
                            startActivity(intent);
                        }
                    } else if (cate.equals("7")) {
                        //领取详情
                        Intent intent = new Intent(MessageTypeActivity.this, RPDetailActivity.class);
                        intent.putExtra("id", oid);
                        intent.putExtra("source", "task");
                        startActivity(intent);
                    }
                }
                // These are separate ifs rather than else-if, but they test distinct type values,
                // so at most one branch runs for a click.
                if (type.equals("4")) {
                    //搬遇
                    showEncounter(mMessageAdapter.getData().get(position).getUser());
                }

                if (type.equals("1")) {
                    //领走的订单详情
                    Intent intent = new Intent(MessageTypeActivity.this, OrderDetailActivity.class);
                    intent.putExtra("id", oid);
                    startActivity(intent);
                }
            }
        });
        mMessageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // Deselecting rebuilds the index list from the row flags, while selecting only
                    // appends. If rows 0 and 2 are selected, the list is [0,2], and deselecting 0
                    // rebuilds it to [2]. Selecting 2 and then 0 gives [2,0], so the order follows
                    // the clicks. The select-all icon is not touched here.
                    case R.id.item_message_select_layout:
                        //选择某一个
                        if (mMessageAdapter.getData().get(position).isSelect()) {
                            mMessageAdapter.getData().get(position).setSelect(false);
                            mDeletePositions.clear();
                            for (int i = 0; i < mMessageAdapter.getData().size(); i++) {
                                if (mMessageAdapter.getData().get(i).isSelect()) {
                                    mDeletePositions.add(i);
                                }
                            }
                        } else {
                            mMessageAdapter.getData().get(position).setSelect(true);
                            mDeletePositions.add(position);
                        }
                        mMessageAdapter.notifyDataSetChanged();
                        break;
                    case R.id.message_delete:
                        //删除
                        messageDelete(mMessageAdapter.getData().get(position).getM_id(), position);
                        showProcessDialog();
                        break;
                }

            }
        });
        //全选
        message_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current tag decides whether the click selects every row or clears the
                // selection.
                setSelectTag(message_select_all.getTag().toString());
            }
        });
        //删除
        message_delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens without a selection. Otherwise the user must confirm before the
                // batch request is sent.
                if (mDeletePositions.size() > 0) {
                    Dialog.showDialog(MessageTypeActivity.this, "确定删除这些消息吗？", null, new iDialogConfirmListener() {
                        @Override
                        public void onClick() {
                            messageMultiDelete();
                            showProcessDialog();
                        }
                    });
                }

            }
        });
    }

    //获取最新的消息列表
    private void onDataRefresh() {
        // The refresh always asks for page 0 with the current filter. On success the rows replace
        // the adapter's data. An empty or failed result clears the list and shows the empty view.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", mType);
        map.put("page", "0");
        // The request runs on an io thread and the results are observed on the main thread, which
        // is why the subscriber can touch views directly.
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryMessageList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<MessageModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the old rows stay. The spinner stops and load-more is
                        // re-enabled so the list is not left locked.
                        message_swiperefresh.setRefreshing(false);
                        mMessageAdapter.setEnableLoadMore(true);
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(MessageModel response) {
                        // Cleared before any branch because every branch replaces or empties the
                        // rows. If select-all is on, showMessageList rebuilds the list from the
                        // new rows.
                        mDeletePositions.clear();
                        if (response.getStatus().equals("success")) {
                            if (response.getData().size() > 0) {
                                showMessageList(true, response.getData());
                                message_none.setVisibility(View.GONE);
                            } else {
                                mMessageAdapter.getData().clear();
                                message_none.setVisibility(View.VISIBLE);
                                mMessageAdapter.notifyDataSetChanged();
                            }
                        } else {
                            message_none.setVisibility(View.VISIBLE);
                            mMessageAdapter.getData().clear();
                            mMessageAdapter.notifyDataSetChanged();
                        }
                        // Every onNext outcome ends the same way, so the swipe spinner and
                        // progress dialog never outlive the response.
                        message_swiperefresh.setRefreshing(false);
                        mMessageAdapter.setEnableLoadMore(true);
                        Progress.dismissProcessDialog();
                    }
                });
    }

    //加载下一页消息数据
    private void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("type", mType);
        // After a refresh the first load-more sends "1". On success mLoadPage becomes 2, so the
        // next scroll asks for page 2.
        map.put("page", "" + mLoadPage);
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryMessageList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<MessageModel>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // mLoadPage is left unchanged on failure, so a retry asks for the same
                        // page again.
                        mMessageAdapter.loadMoreFail();
                    }

                    @Override
                    public void onNext(MessageModel response) {
                        if (response.getStatus().equals("success")) {
                            // The page counter moves forward only after a successful response,
                            // before the rows are appended.
                            mLoadPage++;
                            showMessageList(false, response.getData());
                        } else {
                            mMessageAdapter.loadMoreFail();
                        }
                    }
                });
    }

    //点击删除，切换状态标签
    private void setEditTag(String tag) {
        // Entering edit mode leaves isSelect as it is: false at start and after every exit.
        // Leaving edit mode also resets select-all, its icon and the index list, so the next
        // session starts empty.
        if (tag.equals(TAG_DELETE)) {
            message_edit.setTag(TAG_FINISH);
            message_edit.setText("完成");
            message_delete_layout.setVisibility(View.VISIBLE);
            isDelete = true;
        } else if (tag.equals(TAG_FINISH)) {
            message_edit.setTag(TAG_DELETE);
            message_edit.setText("编辑");
            message_delete_layout.setVisibility(View.GONE);
            isDelete = false;
            isSelect = false;
            mDeletePositions.clear();
            message_select_all.setTag(TAG_UNSELECTED);
            message_select_img.setImageResource(R.drawable.sex_unchecked);
        }
        // Every row mirrors isDelete and isSelect, so the adapter shows or hides its selector and
        // no stale check survives.
        for (int i = 0; i < mMessageAdapter.getData().size(); i++) {
            mMessageAdapter.getData().get(i).setDelete(isDelete);
            mMessageAdapter.getData().get(i).setSelect(isSelect);
        }
        mMessageAdapter.notifyDataSetChanged();
    }

    //修改全选状态
    private void setSelectTag(String tag) {
        // Select-all adds every index in order. For example, 3 rows give [0,1,2]. Unselecting
        // leaves the list empty, because it is cleared first and nothing is added.
        if (tag.equals(TAG_UNSELECTED)) {
            message_select_all.setTag(TAG_SELECTED);
            message_select_img.setImageResource(R.drawable.sex_female_hook);
            isSelect = true;
        } else if (tag.equals(TAG_SELECTED)) {
            message_select_all.setTag(TAG_UNSELECTED);
            message_select_img.setImageResource(R.drawable.sex_unchecked);
            isSelect = false;
        }
        mDeletePositions.clear();
        for (int i = 0; i < mMessageAdapter.getData().size(); i++) {
            mMessageAdapter.getData().get(i).setSelect(isSelect);
            if (isSelect) {
                mDeletePositions.add(i);
            }
        }
        mMessageAdapter.notifyDataSetChanged();
    }

    //单个消息删除
    private void messageDelete(String mid, int position) {
        // Deletes one message by m_id. On success the row at the captured position is removed, and
        // selected indexes are rebuilt because later rows shift down by one. For example, with
        // rows 1 and 3 selected, removing row 2 leaves the selections at 1 and 2.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("m_id", mid);
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .messageDelete(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the list is left as it was, and only the progress dialog is
                        // closed.
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getStatus().equals("success")) {
                            mMessageAdapter.getData().remove(position);
                            mDeletePositions.clear();
                            for (int i = 0; i < mMessageAdapter.getData().size(); i++) {
                                if (mMessageAdapter.getData().get(i).isSelect()) {
                                    mDeletePositions.add(i);
                                }
                            }
                            mMessageAdapter.notifyDataSetChanged();
                            // The empty view appears when the last row is deleted.
                            if (mMessageAdapter.getData().size() == 0) {
                                message_none.setVisibility(View.VISIBLE);
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    //多个消息删除
    private void messageMultiDelete() {
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        // The ids come from getDeleteIds, so mDeletePositions must still match the current rows
        // when this request is built.
        map.put("ids", getDeleteIds());
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .messageMultiDelete(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProcessDialog();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getStatus().equals("success")) {
                            // Positions are turned into ids first, and rows are then removed by
                            // id, because removing by index would shift every later position. For
                            // example, in [A,B,C] with [0,2] selected, the ids are [A,C]. Removing
                            // A gives [B,C], and removing C gives [B].
                            List<String> ids = new ArrayList<>();
                            for (int position :
                                    mDeletePositions) {
                                String id = mMessageAdapter.getData().get(position).getM_id();
                                ids.add(id);
                            }
                            for (String id :
                                    ids) {
                                for (int i = 0; i < mMessageAdapter.getData().size(); i++) {
                                    if (mMessageAdapter.getData().get(i).getM_id().equals(id)) {
                                        mMessageAdapter.getData().remove(i);
                                    }
                                }
                            }
                            // Remaining rows drop their delete flag. The lines after this reset
                            // the same state as leaving edit mode in setEditTag.
                            for (int i = 0; i < mMessageAdapter.getData().size(); i++) {
                                mMessageAdapter.getData().get(i).setDelete(false);
                            }
                            mMessageAdapter.notifyDataSetChanged();
                            mDeletePositions.clear();
                            message_edit.setTag(TAG_DELETE);
                            message_edit.setText("编辑");
                            message_delete_layout.setVisibility(View.GONE);
                            isDelete = false;
                            isSelect = false;
                            message_select_all.setTag(TAG_UNSELECTED);
                            message_select_img.setImageResource(R.drawable.sex_unchecked);
                            // Shows the empty view if the batch removed every row.
                            if (mMessageAdapter.getData().size() == 0) {
                                message_none.setVisibility(View.VISIBLE);
                            }
                        }
                        dismissProcessDialog();
                    }
                });
    }

    //获取要删除消息的id
    private String getDeleteIds() {
        // Builds a JSON array of m_id strings in the order of mDeletePositions, so positions [2,0]
        // produce row 2's id and then row 0's id. It reads the current rows, so it must run before
        // any of them are removed.
        JSONArray array = new JSONArray();
        for (int i = 0; i < mDeletePositions.size(); i++) {
            array.put(mMessageAdapter.getData().get(mDeletePositions.get(i)).getM_id());
        }
        return array.toString();
    }

    //选择标签pop
    private void initFilterPop() {
        // The popup content is inflated without a parent, and its size comes from the width and
        // height passed to PopupWindow.
        View view = LayoutInflater.from(this).inflate(R.layout.pop_message_filter, null);

        popFilter = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background drawable works with setOutsideTouchable so that a touch
        // outside the popup dismisses it on older Android versions.
        popFilter.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popFilter.setAnimationStyle(R.anim.down_in);

        ListView pop_filter = (ListView) view.findViewById(R.id.pop_zjmx_filter);
        IncomeFilterAdapter adapter = new IncomeFilterAdapter(this, mFilters);
        pop_filter.setAdapter(adapter);

        popFilter.setFocusable(true);
        popFilter.setOutsideTouchable(true);
        popFilter.update();
        // Dims the activity window to half while the popup is open. The dismiss listener below
        // sets it back to fully opaque.
        backgroundAlpha((float) 0.5);
        pop_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked index becomes the filter, so the third entry gives "2". The page
                // resets to 1 because the refresh reloads page 0.
                mType = "" + i;
                mLoadPage = 1;
                onDataRefresh();
                showProcessDialog();
                popFilter.dismiss();
            }
        });
        popFilter.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });
    }

    //展示数据内容
    private void showMessageList(boolean isRefresh, List<MessageModel.Message> data) {
        // Each incoming row is stamped with the current modes so new rows match the screen. In
        // select-all mode, a loaded page arrives already selected, and the rebuild at the end adds
        // its rows to mDeletePositions.
        for (int i = 0; i < data.size(); i++) {
            //修改选择状态和删除状态
            data.get(i).setDelete(isDelete);
            data.get(i).setSelect(isSelect);
        }
        int size = data.size();
        if (isRefresh) {
            // A refresh replaces the data. A load-more appends, and only when the page is not
            // empty.
            mMessageAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mMessageAdapter.addData(data);
            }
        }
        // A full page keeps paging open. A short page ends it. The flag passed to loadMoreEnd is
        // true only for a refresh.
        if (size < PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mMessageAdapter.loadMoreEnd(isRefresh);
        } else {
            mMessageAdapter.loadMoreComplete();
        }
        // The index list is rebuilt only in select-all mode, because that is the only mode in
        // which new rows arrive selected.
        if (isSelect) {
            mDeletePositions.clear();
            for (int i = 0; i < mMessageAdapter.getData().size(); i++) {
                if (mMessageAdapter.getData().get(i).isSelect()) {
                    mDeletePositions.add(i);
                }
            }
        }
    }

    //搬遇
    private void showEncounter(MessageModel.Message.User user) {
        // Builds a transparent-themed dialog showing the user's card with four actions. uid and
        // nickname are captured as finals for the click handlers.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        View dialogView = Dialog.getView(this, R.layout.pop_encounter);
        FrameLayout pop_cancel = (FrameLayout) dialogView.findViewById(R.id.pop_cancel);
        RoundImageView pop_headimg = (RoundImageView) dialogView.findViewById(R.id.pop_headimg);
        TextView pop_nickname = (TextView) dialogView.findViewById(R.id.pop_nickname);
        LinearLayout pop_sex_layout = (LinearLayout) dialogView.findViewById(R.id.pop_sex_layout);
        ImageView pop_sex_symbol = (ImageView) dialogView.findViewById(R.id.pop_sex_symbol);
        TextView pop_age = (TextView) dialogView.findViewById(R.id.pop_age);
        TextView pop_grade = (TextView) dialogView.findViewById(R.id.pop_grade);
        Button pop_rp_btn = (Button) dialogView.findViewById(R.id.pop_rp_btn);
        Button pop_help_btn = (Button) dialogView.findViewById(R.id.pop_help_btn);
        Button pop_chat_btn = (Button) dialogView.findViewById(R.id.pop_chat_btn);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        final String uid = user.getU_id();
        final String nickname = user.getU_name();
        Glide.with(this).load(user.getU_headimg()).into(pop_headimg);
        pop_nickname.setText(nickname);
        // Only the value "2" gets the female background and symbol. Any other value gets the male
        // ones.
        if (user.getU_sex().equals("2")) {
            pop_sex_layout.setBackgroundResource(R.drawable.bg_sex_female);
            pop_sex_symbol.setImageResource(R.drawable.sex_female_white);
        } else {
            pop_sex_layout.setBackgroundResource(R.drawable.bg_sex_male);
            pop_sex_symbol.setImageResource(R.drawable.sex_male_white);
        }
        // The birth and score values are shown as the server sends them, without formatting.
        pop_age.setText(user.getU_birth());
        pop_grade.setText(user.getU_score());
        pop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the cancel button closes the dialog. The other actions start a screen and
                // leave it open underneath.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        pop_headimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageTypeActivity.this, PersonInfoActivity.class);
                intent.putExtra("id", uid);
                startActivity(intent);
            }
        });
        pop_rp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageTypeActivity.this, RPDouActivity.class);
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
        pop_help_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageTypeActivity.this, TaskReleaseActivity.class);
                intent.putExtra("source", "person");
                intent.putExtra("uid", uid);
                startActivity(intent);
            }
        });
        pop_chat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only ActivityNotFoundException is caught and printed, so the dialog stays up if
                // the chat screen cannot start.
                try {
                    RongIM.getInstance().startPrivateChat(MessageTypeActivity.this, uid, nickname);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //有红包
    private void showRedPacket(String mid, MessageModel.Message.User user) {
        // Stores the dialog's panels in fields so chaiDouRP can change them when its response
        // arrives. Each call overwrites those fields, so they always refer to the most recently
        // opened dialog. The dialog starts on the grab panel, with the opened panel hidden.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);
        View dialogView = Dialog.getView(this, R.layout.pop_rp_grab);
        pop_rp_grab = (LinearLayout) dialogView.findViewById(R.id.pop_rp_grab);
        pop_rp_grab.setVisibility(View.VISIBLE);
        final RoundImageView pop_headimg1 = (RoundImageView) dialogView.findViewById(R.id.pop_headimg1);
        final TextView pop_nickname = (TextView) dialogView.findViewById(R.id.pop_nickname);
        final ImageView pop_chai = (ImageView) dialogView.findViewById(R.id.pop_chai);
        pop_rp_open = (LinearLayout) dialogView.findViewById(R.id.pop_rp_open);
        pop_rp_open.setVisibility(View.GONE);
        final RoundImageView pop_headimg2 = (RoundImageView) dialogView.findViewById(R.id.pop_headimg2);
        pop_grab_success = (LinearLayout) dialogView.findViewById(R.id.pop_grab_success);
        pop_grab_money = (TextView) dialogView.findViewById(R.id.pop_grab_money);
        pop_grab_fail = (LinearLayout) dialogView.findViewById(R.id.pop_grab_fail);
        ImageView pop_rp_cancel = (ImageView) dialogView.findViewById(R.id.pop_rp_cancel);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The same head image is loaded twice, once for the grab panel and once for the opened
        // panel.
        Glide.with(this).load(user.getU_headimg()).crossFade().into(pop_headimg1);
        pop_nickname.setText(user.getU_name());
        Glide.with(this).load(user.getU_headimg()).crossFade().into(pop_headimg2);
        pop_headimg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageTypeActivity.this, PersonInfoActivity.class);
                intent.putExtra("id", user.getU_id());
                startActivity(intent);
            }
        });
        pop_headimg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageTypeActivity.this, PersonInfoActivity.class);
                intent.putExtra("id", user.getU_id());
                startActivity(intent);
            }
        });
        pop_chai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The open button spins about its own centre. A repeat count of -1 means the
                // animation repeats until it is cancelled, which chaiDouRP does on its failure
                // paths.
                final float centerX = pop_chai.getWidth() / 2.0f;
                final float centerY = pop_chai.getHeight() / 2.0f;
                rotateY3DAdmin = new RotateY3DAdmin(centerX, centerY);
                rotateY3DAdmin.setDuration(1000L);
                rotateY3DAdmin.setRepeatCount(-1);
                pop_chai.startAnimation(rotateY3DAdmin);
                // The o_id passed in from the row click is what chaiDouRP sends as mo_id.
                chaiDouRP(mid);
            }
        });
        pop_rp_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shared between showRedPacket and chaiDouRP's callbacks. They stay null until showRedPacket
     * has run once.
     */
    RotateY3DAdmin rotateY3DAdmin;
    LinearLayout pop_rp_grab;
    LinearLayout pop_rp_open;
    LinearLayout pop_grab_success;
    TextView pop_grab_money;
    LinearLayout pop_grab_fail;

    //拆豆平
    private void chaiDouRP(final String mid) {
        // Sends a grab request for one red packet. On success the dialog switches to the opened
        // panel and shows the "money" field of the response data.
        Map<String, String> map = new HashMap<>();
        map.put("u_id", sharedPreferences.getString("user_id", ""));
        map.put("token", sharedPreferences.getString("user_token", ""));
        map.put("mo_id", mid);
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .rpDouGrab(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport error only stops the spin, and the dialog stays on the grab
                        // panel.
                        rotateY3DAdmin.cancel();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getStatus().equals("success")) {
                            pop_rp_grab.setVisibility(View.GONE);
                            pop_rp_open.setVisibility(View.VISIBLE);
                            pop_grab_success.setVisibility(View.VISIBLE);
                            pop_grab_fail.setVisibility(View.GONE);
                            // The data is cast to Gson's LinkedTreeMap, the map type Gson uses
                            // when it decodes an untyped JSON object, and "money" is shown through
                            // string concatenation.
                            LinkedTreeMap<Object, Object> responseMap = (LinkedTreeMap<Object, Object>) baseResponse.getData();
                            pop_grab_money.setText("" + responseMap.get("money"));
                        } else {
                            // On failure, data is expected to be a string code. "403" and "40006"
                            // open the claim detail, "404" and "405" show a toast, and "406" shows
                            // the failed panel. Every failure stops the animation.
                            rotateY3DAdmin.cancel();
                            String data = (String) baseResponse.getData();
                            // The cast above requires the data to be a String on failure. Any code
                            // not listed in the comment only stops the animation and leaves the
                            // grab panel showing.
                            if (data.equals("404")) {
                                showToast("不能抢自己的红包哦～");
                            }
                            if (data.equals("405")) {
                                showToast("已经抢过该红包了");
                            }
                            if (data.equals("403") || data.equals("40006")) {
                                rotateY3DAdmin.cancel();
                                // Opens the same claim-detail screen, with the same extras, as a
                                // row click with cate "7".
                                Intent intent = new Intent(MessageTypeActivity.this, RPDetailActivity.class);
                                intent.putExtra("id", mid);
                                intent.putExtra("source", "task");
                                startActivity(intent);
                            }
                            // The dialog stays open and switches to the opened panel, showing the
                            // failure view instead of an amount.
                            if (data.equals("406")) {
                                rotateY3DAdmin.cancel();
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
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    public void backgroundAlpha(float bgAlpha) {
        // The whole activity window's alpha is changed, not just the popup's. setAttributes is
        // what applies the edited value to the window. initFilterPop passes 0.5 to dim and 1 to
        // restore.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
