/*
 * Shows a tab bar with four labelled tabs and swaps child fragments inside discover_container when
 * a tab is picked. Each page fragment is created on its first selection and added under a fixed
 * tag. After that it is only hidden or shown, so a page keeps its state while another is visible.
 * setSelect looks the tags up in the child fragment manager before using the fields, so a fresh
 * instance reuses fragments the manager already holds instead of adding duplicates.
 */
package com.evlalin.user.discover;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlalin.user.R;
import com.evlalin.user.discover.diary.DiaryConcernedFragment;
import com.evlalin.user.discover.diary.DiaryFragment;
import com.evlalin.user.discover.love.LoveFragment;
import com.evlalin.user.discover.notify.SystemNotifyFragment;
import com.evlalin.user.main.MyContext;

public class Discover2Fragment extends Fragment {
    private TabLayout nearby_tablayout;
    private Fragment mTab01;
    private Fragment mTab02;
    private Fragment mTab03;
    private Fragment mTab04;
    private SharedPreferences sharedPreferences = MyContext.getInstance().getSharedPreferences();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover2, container, false);
        initView(view);
        processLogic();
        setListener();
        return view;
    }

    protected void initView(View view) {
        nearby_tablayout = view.findViewById(R.id.discover_tabLayout);
    }

    protected void processLogic() {
        nearby_tablayout.addTab(nearby_tablayout.newTab().setText("全部"));
        nearby_tablayout.addTab(nearby_tablayout.newTab().setText("日记"));
        nearby_tablayout.addTab(nearby_tablayout.newTab().setText("表白"));
        nearby_tablayout.addTab(nearby_tablayout.newTab().setText("系统公告"));
        // No listener is attached yet, so the TabLayout's automatic selection of the first added
        // tab does not call setSelect; this explicit call shows page 0 instead.
        setSelect(0);

    }

    protected void setListener() {
        nearby_tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelect(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 设置点击一个tab时显示的fragment
     */
    private void setSelect(int i) {
        FragmentManager fm = getChildFragmentManager();
        // The fields are null in a newly created instance. Looking up the tags recovers fragments
        // the child manager already holds, e.g. after recreation, so the switch shows them rather
        // than adding a second copy.
        if (mTab01 == null) {
            mTab01 = fm.findFragmentByTag("tab01");
        }
        if (mTab02 == null) {
            mTab02 = fm.findFragmentByTag("tab02");
        }
        if (mTab03 == null) {
            mTab03 = fm.findFragmentByTag("tab03");
        }
        if (mTab04 == null) {
            mTab04 = fm.findFragmentByTag("tab04");
        }
        FragmentTransaction transaction = fm.beginTransaction();
        //这里是把之前的fragment全部隐藏掉
        hideFragment(transaction);
        // Positions follow tab order: 0 DiaryFragment, 1 DiaryConcernedFragment, 2 LoveFragment, 3
        // SystemNotifyFragment; any other index only hides all pages.
        switch (i) {
            case 0:
                if (mTab01 == null) {
                    mTab01 = new DiaryFragment();
                    transaction.add(R.id.discover_container, mTab01, "tab01");
                } else {
                    transaction.show(mTab01);
                }

                break;

            case 1:
                if (mTab02 == null) {
                    mTab02 = new DiaryConcernedFragment();
                    transaction.add(R.id.discover_container, mTab02, "tab02");
                } else {
                    transaction.show(mTab02);
                }
                break;
            case 2:
                if (mTab03 == null) {
                    mTab03 = new LoveFragment();
                    transaction.add(R.id.discover_container, mTab03, "tab03");
                } else {
                    transaction.show(mTab03);
                }

                break;
            case 3:
                if (mTab04 == null) {
                    mTab04 = new SystemNotifyFragment();
                    transaction.add(R.id.discover_container, mTab04, "tab04");
                } else {
                    transaction.show(mTab04);
                }

                break;
            default:
                break;
        }
        // commit schedules the transaction to run later on the main thread, not before this call
        // returns.
        transaction.commit();
    }

    /**
     * Skips pages whose field is still null, meaning they were never created or found.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
        if (mTab04 != null) {
            transaction.hide(mTab04);
        }
    }
}
