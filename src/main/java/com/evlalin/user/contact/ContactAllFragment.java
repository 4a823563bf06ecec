/*
 * Shows the contact screen as a tab strip bound to a pager of four child list fragments, with tab
 * titles that carry relationship counts fetched from the server. onCreateView inflates the layout
 * and registers for EventBus, then runs initView, processLogic and setListener in that order,
 * because the later two use the views that initView looks up. queryRelationNum runs on every
 * resume and whenever a follow is added or cancelled elsewhere; it replaces the titles array and
 * asks the adapter to redraw the tabs. The add button toggles a popup menu that dims the activity
 * window while it is open and restores it on dismiss.
 */
package com.evlalin.user.contact;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evlalin.user.R;
import com.evlalin.user.contact.concern.ConcernFragment;
import com.evlalin.user.contact.fans.FansFragment;
import com.evlalin.user.contact.friend.FriendFragment;
import com.evlalin.user.contact.group.GroupFragment;
import com.evlalin.user.event.Event;
import com.evlalin.user.main.MyContext;
import com.evlalin.user.message.group.FriendSelectActivity;
import com.evlalin.user.okhttp.ApiServer;
import com.evlalin.user.okhttp.BaseResponse;
import com.evlalin.user.okhttp.RetrofitManager;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactAllFragment extends Fragment {

    private FrameLayout contact_add;
    private TabLayout contact_tablayout;
    private ViewPager contact_viewpager;

    /**
     * Pages in tab order; the indices must line up with titles, because the adapter reads both by
     * the same position.
     */
    private List<Fragment> list;

    /**
     * Read once when the fragment is constructed; queryRelationNum reads user_id and user_token
     * from it on each call.
     */
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    /**
     * Starting tab labels without counts. queryRelationNum replaces the whole array, so its length
     * must stay equal to the size of list.
     */
    private String[] titles = {"好友","关注","粉丝","社群"};

    @Override
    public void onResume() {
        super.onResume();

        // Refetches the counts each time the fragment becomes visible again, so the titles catch
        // up with changes made on other screens.
        queryRelationNum();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact,container,false);

        // Registering here lets onConcernCancelEvent and onConcernAddEvent receive events posted
        // by child pages, such as ConcernFragment after an unfollow.
        EventBus.getDefault().register(this);
        initView(view);
        processLogic();
        setListener();

        return view;
    }

    protected void initView(View view) {
        contact_add = (FrameLayout) view.findViewById(R.id.contact_add);
        contact_tablayout = (TabLayout) view.findViewById(R.id.contact_tablayout);
        contact_viewpager = (ViewPager) view.findViewById(R.id.contact_viewpager);
    }

    protected void processLogic() {

        //联系人分类页
        list = new ArrayList<>();
        list.add(new FriendFragment());
        list.add(new ConcernFragment());
        list.add(new FansFragment());
        list.add(new GroupFragment());

        // The child fragment manager is used because the pages are nested inside this fragment,
        // not attached directly to the activity.
        adapter = new MyAdapter(getChildFragmentManager());

        contact_viewpager.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle and rebuilds them
        // when the adapter reports a data change, which is how the counted titles appear.
        contact_tablayout.setupWithViewPager(contact_viewpager);
    }

    protected void setListener() {
        contact_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click while the popup is showing closes it. Otherwise a new popup is built
                // each time and anchored below the button.
                if(popMore != null && popMore.isShowing()){
                    popMore.dismiss();
                }else{
                    initMoreHandlePop();

                    popMore.showAsDropDown(contact_add);
                }
            }
        });
    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the instance built in processLogic; FragmentPagerAdapter only calls this
            // when it has no existing fragment for that position.
            return list.get(position);
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        /** * 此方法用来显示tab上的名字 */
        @Override
        public CharSequence getPageTitle(int position)
        {
            // Reads whatever array titles currently points to, so after queryRelationNum swaps it,
            // a notify is enough to show the counts.
            return titles[position];
        }
    }

    /**
     * Assigned in processLogic; the callback in queryRelationNum calls notifyDataSetChanged on it.
     */
    private MyAdapter adapter;

    /**
     * Delivered on the main thread; a recount happens only when the event reports true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConcernCancelEvent(Event.ConcernCancelEvent event) {
        if(event.isCancel()){
            queryRelationNum();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConcernAddEvent(Event.ConcernAddEvent event) {
        if(event.isAdd()){
            queryRelationNum();
        }
    }

    /**
     * Sends uid and token from preferences, using empty strings when they are missing. The result
     * is observed on the main thread, so the title swap and the adapter notify happen on the UI
     * thread.
     */
    private void queryRelationNum() {
        String uid = sharedPreferences.getString("user_id", "");
        String token = sharedPreferences.getString("user_token", "");
        RetrofitManager.getInstance().createReq(ApiServer.class).queryRelationNum(uid, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getStatus().equals("success")) {
                            // The data payload is cast to a string-keyed map of counts. Each title
                            // becomes its base label followed by the count in parentheses; for
                            // example, friends_count "5" yields 好友(5人).
                            LinkedTreeMap<String,String> responseMap = (LinkedTreeMap<String, String>) response.getData();
                            String friends = "好友" + "(" + responseMap.get("friends_count") + "人" + ")";
                            String concerns = "关注" + "(" + responseMap.get("follow_count") + "人" + ")";
                            String fans = "粉丝" + "(" + responseMap.get("follower_count") + "人" + ")";
                            String groups = "社群" + "(" + responseMap.get("group_count") + "人" + ")";

                            // A new array replaces the old one instead of editing it in place; the
                            // notify then makes the tab layout reread every title.
                            titles =new String[]{friends,concerns,fans,groups};
                            adapter.notifyDataSetChanged();

                        }
                    }
                });
    }

    private PopupWindow popMore;
    /**
     * Builds a new popup on each call, and popMore then points at the newest one, which the
     * add-button handler checks.
     */
    private void initMoreHandlePop(){
        View pop_view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_message_add, null);
        popMore = new PopupWindow(pop_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with the focusable and outside-touchable settings, lets
        // a touch outside the popup dismiss it.
        popMore.setBackgroundDrawable(new ColorDrawable(0));

        LinearLayout pop_create_group = (LinearLayout) pop_view.findViewById(R.id.pop_create_group);
        LinearLayout pop_add_friend = (LinearLayout) pop_view.findViewById(R.id.pop_add_friend);

        popMore.setFocusable(true);
        popMore.setOutsideTouchable(true);
        popMore.update();

        // Dims the window as soon as the popup is built. The dismiss listener below sets alpha
        // back to 1, so every way of closing the popup restores the screen.
        backgroundAlpha(0.5f);
        pop_create_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the friend picker to start a group, then dismisses the popup, which also
                // restores the background.
                startActivity(new Intent(getActivity(), FriendSelectActivity.class));
                popMore.dismiss();
            }
        });

        pop_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popMore.dismiss();
            }
        });

        //pop dismiss 对应背景色还原
        popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    //设置屏幕背景透明效果
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window: 0.5 while the popup is open and 1 for
        // fully opaque.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters from EventBus so the destroyed fragment stops receiving concern events.
        EventBus.getDefault().unregister(this);
    }
}
