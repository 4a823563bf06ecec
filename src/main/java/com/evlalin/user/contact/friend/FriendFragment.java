/*
 * Shows the user's friends in a list sorted by first letter, with a side bar that jumps to the
 * first friend under a touched letter. The list is fetched on every onResume and again whenever a
 * ConcernAddEvent or ConcernCancelEvent arrives while the view is registered. Each response is
 * turned into FriendModel rows whose firstName holds an index letter. The rows are sorted with
 * PinyinComparator and handed to the adapter, and mSortFriendList keeps the same ordered rows so a
 * tap can find its friend by list position.
 */
package com.evlalin.user.contact.friend;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.event.Event;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.nearby.person.PersonInfoActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.RetrofitManager;
import com.evlalin.user.util.CharacterParser;
import com.evlalin.user.util.progress.Progress;
import com.evlalin.user.util.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendFragment extends Fragment {

    private final static String TAG = FriendFragment.class.getSimpleName();

    private ListView friend_list;
    private ImageView friend_none;
    private TextView friend_select_prompt;
    private SideBar friend_sidebar;

    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Rows in display order; item clicks index into it, so it has to match what the adapter shows.
     */
    private List<FriendModel> mSortFriendList = new ArrayList<>();

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    private SortFriendAdapter mSortAdapter;


    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display, after onCreateView, as well as on each return to the fragment, so
        // the list is fetched on every resume.
        queryFriendList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        // Pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        initView(view);
        initData();
        initListener();

        return view;
    }

    private void initView(View view) {
        friend_list = (ListView) view.findViewById(R.id.friend_list);
        mSortAdapter = new SortFriendAdapter(getActivity(), mSortFriendList);
        friend_list.setAdapter(mSortAdapter);

        friend_select_prompt = (TextView) view.findViewById(R.id.friend_select_prompt);
        friend_sidebar = (SideBar) view.findViewById(R.id.friend_sidebar);
        // The side bar shows the touched letter in this prompt view.
        friend_sidebar.setTextView(friend_select_prompt);
        friend_none = (ImageView) view.findViewById(R.id.friend_none);
    }

    private void initData() {
    }

    private void initListener() {
        // 点击item获取数据
        friend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                // The position maps straight into mSortFriendList because the adapter was handed
                // the same sorted list.
                intent.putExtra("id", mSortFriendList.get(position).getFriendId());

                startActivity(intent);
            }
        });

        // 根据侧边字母定位列表
        friend_sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    friend_list.setSelection(position);
                }
            }
        });
    }



    /**
     * Delivered on the main thread; a cancel event with a true flag fetches the whole list again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConcernCancelEvent(Event.ConcernCancelEvent event) {
        if (event.isCancel()) {
            queryFriendList();
        }
    }

    /**
     * Delivered on the main thread; a follow event with a true flag fetches the whole list again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConcernAddEvent(Event.ConcernAddEvent event) {
        if (event.isAdd()) {
            queryFriendList();
        }
    }



    /**
     * Fetches all friends in one request, with no paging. A non-empty success rebuilds, sorts and
     * shows the rows, while an empty list or a non-success status clears the rows and shows the
     * empty image. Any open progress dialog is dismissed on every response and on error.
     */
    private void queryFriendList() {
        String uid = sharedPreferences.getString("user_id", "");
        String token = sharedPreferences.getString("user_token", "");
        RetrofitManager.getInstance()
                .createReq(ApiServer.class)
                .queryFriendList(uid, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<FriendResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Progress.dismissProcessDialog();
                    }

                    @Override
                    public void onNext(FriendResponse response) {
                        if (response.getStatus().equals("success")) {
                            if (response.getData().size() > 0) {
                                pinyinComparator = new PinyinComparator();
                                // A new list object replaces the old one, and updateListView below
                                // is given this new object.
                                mSortFriendList = getFriendList(response.getData());
                                if (null != mSortFriendList) {
                                    // Collections.sort is stable, so friends under the same letter
                                    // keep the order the server sent.
                                    Collections.sort(mSortFriendList, pinyinComparator);
                                    mSortAdapter.updateListView(mSortFriendList);
                                }
                                friend_none.setVisibility(View.GONE);
                            } else {
                                mSortFriendList.clear();
                                mSortAdapter.notifyDataSetChanged();
                                friend_none.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mSortFriendList.clear();
                            mSortAdapter.notifyDataSetChanged();
                            friend_none.setVisibility(View.VISIBLE);
                        }
                        Progress.dismissProcessDialog();


                    }
                });
    }


    /**
     * 为ListView填充数据
     */
    private List<FriendModel> getFriendList(List<FriendResponse.FriendItem> data) {

        // Builds one FriendModel per item, copying id, avatar and name, and files it under the
        // upper-cased first letter of the name's spelling from CharacterParser.
        CharacterParser cs = new CharacterParser();
        List<FriendModel> mLists = new ArrayList<FriendModel>();
        for (int i = 0; i < data.size(); i++) {
            FriendResponse.FriendItem item = data.get(i);
            FriendModel friend = new FriendModel();
            friend.setFriendId(item.getU_id());
            friend.setHeadImg(item.getU_headimg());
            String name = item.getU_name();
            friend.setName(name);
            // 汉字转换成拼音
            String pinyin = cs.getSpelling(name);
            String trimmedPinyin = pinyin.trim();
            // For example, a spelling of " li si" trims to "li si" and is filed under "L". An
            // empty or blank spelling is filed under "#", which PinyinComparator puts last.
            String sortString = trimmedPinyin.isEmpty() ? "#" : trimmedPinyin.substring(0, 1).toUpperCase();

            friend.setFirstName(sortString);
            mLists.add(friend);
        }
        return mLists;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView; no events reach the fragment while it has no
        // view, although onResume still refreshes the list.
        EventBus.getDefault().unregister(this);
    }
}
