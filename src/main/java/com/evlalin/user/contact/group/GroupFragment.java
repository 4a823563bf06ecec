/*
 * Shows the user's groups in a list, filters it locally from a search box, and opens a RongIM
 * group chat when a row is tapped. On view creation and on each pull-to-refresh, the stored user
 * id and token go to the ApiServer group request. A successful reply refills mGroupList and
 * updates RongIM's group info cache. Filtering never removes entries: it sets each item's hidden
 * flag and shows the no-result frame when every item is hidden.
 */
package com.evlalin.user.contact.group;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.evlalin.user.R;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GroupFragment extends Fragment {

    private SwipeRefreshLayout group_swipe_refresh;
    private EditText search_input;
    private FrameLayout group_result;
    private ListView group_recycleview;

    /**
     * Shared by reference with mGroupAdapter; it is cleared and refilled in place, never replaced,
     * so the adapter always sees the current items.
     */
    private List<GroupItem.GroupInfo> mGroupList = new ArrayList<>();
    /**
     * Last text typed in the search box, null before any edit; showGroupList reads it so freshly
     * loaded groups get the same filter.
     */
    private String mSearchWords;
    private GroupListAdapter mGroupAdapter;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        // initView must assign the views and adapter before processLogic starts the request whose
        // callback uses them, and before setListener attaches handlers to those views.
        initView(view);
        processLogic();
        setListener();
        return view;
    }

    protected void initView(View view) {
        group_swipe_refresh = view.findViewById(R.id.group_swipe_refresh);
        search_input = view.findViewById(R.id.search_input);
        group_result = view.findViewById(R.id.search_result_layout);
        group_recycleview = view.findViewById(R.id.search_list);

        mGroupAdapter = new GroupListAdapter(getActivity(), mGroupList);
        group_recycleview.setAdapter(mGroupAdapter);
    }

    private void processLogic() {
        onDataRefresh();
    }

    private void setListener() {
        group_swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onDataRefresh();
            }
        });
        //群搜索框
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //实时给mSearchWords赋值
                mSearchWords = s.toString();
                // Empty text clears every hidden flag and hides the no-result frame, bringing back
                // the full list.
                if (TextUtils.isEmpty(s)) {
                    for (int i = 0; i < mGroupList.size(); i++) {
                        mGroupList.get(i).setHidden(false);
                    }
                    mGroupAdapter.notifyDataSetChanged();
                    group_result.setVisibility(View.GONE);
                } else {
                    //记录搜索不到的结果数
                    int num = 0;
                    // Counts the titles that lack the text, case-sensitive as String.contains is;
                    // e.g. titles "A", "AB", "C" with input "A" hide only "C", so num is 1 of 3
                    // and the frame stays gone, while input "Z" hides all three and shows it.
                    for (int i = 0; i < mGroupList.size(); i++) {
                        //如果没有包含要查找的内容则把item隐藏起来
                        if (!mGroupList.get(i).getGc_title().contains(s)) {
                            //设置原列表中第position个item的setHidden为true
                            mGroupList.get(i).setHidden(true);
                            num++;
                        } else {
                            mGroupList.get(i).setHidden(false);
                        }
                    }
                    mGroupAdapter.notifyDataSetChanged();
                    // With an empty list num and size are both 0, so any typed text shows the
                    // no-result frame.
                    if (num == mGroupList.size()) {
                        group_result.setVisibility(View.VISIBLE);
                    } else {
                        group_result.setVisibility(View.GONE);
                    }
                }
            }
        });

        //跳转群聊界面
        group_recycleview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String groupId = mGroupList.get(position).getGc_id();
                String groupName = mGroupList.get(position).getGc_title();
                RongIM.getInstance().startConversation(getActivity(), Conversation.ConversationType.GROUP, groupId, groupName);
            }
        });

    }

    /**
     * 获取用户群组列表
     */
    private void onDataRefresh() {
        // Missing keys fall back to the empty string, which is sent as is.
        String uid = sharedPreferences.getString("user_id","");
        String token = sharedPreferences.getString("user_token","");

        // The request runs on an io thread and its results arrive on the main thread, so the
        // callbacks can touch views directly.
        RetrofitManager.getInstance().createReq(ApiServer.class)
                .queryAllGroup(uid,token)
                .subscribeOn(Schedulers.io()) //网络请求放在io线程执行
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<GroupItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        group_swipe_refresh.setRefreshing(false);
                    }

                    @Override
                    public void onNext(GroupItem groupItem) {
                        // A status other than "success" leaves the list untouched. A non-empty
                        // reply is rebuilt through showGroupList, which sets the frame itself. An
                        // empty reply clears the list and shows the frame.
                        if (groupItem.getStatus().equals("success")) {
                            if (groupItem.getData().size()>0) {
                                group_result.setVisibility(View.GONE);
                                mGroupList.clear();
                                showGroupList(groupItem.getData());
                            }else{
                                mGroupList.clear();
                                mGroupAdapter.notifyDataSetChanged();
                                group_result.setVisibility(View.VISIBLE);
                            }
                        }
                        // Ends the pull-to-refresh indicator whatever the reply status was.
                        group_swipe_refresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Copies each received group's id, picture and title into a new GroupInfo and flags it against
     * mSearchWords as afterTextChanged does. Appends the copy to the already cleared mGroupList,
     * then refreshes RongIM's cached group info so chat screens show the same name and picture.
     */
    private void showGroupList(List<GroupItem.GroupInfo> data) {
        //搜索不到的群数
        int num = 0;
        for (int i = 0; i < data.size(); i++) {
            GroupItem.GroupInfo group = new GroupItem.GroupInfo();
            group.setGc_id(data.get(i).getGc_id());
            group.setGc_pic(data.get(i).getGc_pic());
            group.setGc_title(data.get(i).getGc_title());

            if (TextUtils.isEmpty(mSearchWords)) {
                group.setHidden(false);
            } else {
                if (!group.getGc_title().contains(mSearchWords)) {
                    group.setHidden(true);
                    num++;
                } else {
                    group.setHidden(false);
                }
            }

            mGroupList.add(group);

            RongIM.getInstance().refreshGroupInfoCache(new Group(data.get(i).getGc_id(),data.get(i).getGc_title(), Uri.parse(data.get(i).getGc_pic())));

        }
        mGroupAdapter.notifyDataSetChanged();
        // With no search text num stays 0, and since data is non-empty here, the frame is hidden.
        if (num == mGroupList.size()) {
            group_result.setVisibility(View.VISIBLE);
        }else {
            group_result.setVisibility(View.GONE);
        }
    }
}
