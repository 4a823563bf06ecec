/*
 * Screen showing a five-tab pager of order lists, one fragment per status tab, with a back control
 * that closes it. processLogic fills the fragment list and attaches the pager adapter. It then
 * lets the tab bar build tabs from the pager, swaps each tab for a custom view and selects the tab
 * named by the launching intent.
 */
package com.evlalin.user.personal.orelease;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;
import com.evlalin.user.util.DragPointView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布订单
 */

public class OrderReleaseActivity extends BaseActivity {
    private LinearLayout order_back;
    private TextView order_title;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Fragments in tab order; their positions must match titles, because getTabView labels tab i
     * with titles[i].
     */
    private List<Fragment> mList = new ArrayList<>();
    private MyAdapter adapter;
    private String[] titles = {"待接取", "待审核", "待确认", "待评价", "已完成"};

    /**
     * Intent extra holding the tab to open; it defaults to 0 and must lie within 0 to 4, since
     * getTabAt returns null for any other index and select would then fail.
     */
    public static final String KEY_INDEX = "index";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order);

        order_back = (LinearLayout) findViewById(R.id.order_back);
        order_title = (TextView) findViewById(R.id.order_title);
        tabLayout = (TabLayout) findViewById(R.id.order_tab_Layout);
        viewPager = (ViewPager) findViewById(R.id.order_viewpager);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        order_title.setText("发布订单");

        mList.add(new RAcceptFragment());
        mList.add(new RReviewFragment());
        mList.add(new RSureFragment());
        mList.add(new REvaluateFragment());
        mList.add(new RFinishFragment());

        adapter = new MyAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);

        // setupWithViewPager creates one tab per adapter page, so custom views can only be set
        // after it; the loop then replaces each default tab view.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        int index = getIntent().getIntExtra(KEY_INDEX, 0);
        tabLayout.getTabAt(index).select();
    }

    @Override
    protected void setListener() {
        order_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    class MyAdapter extends FragmentPagerAdapter {
        private Context context;

        public MyAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        /**
         * Builds a tab view labeled from titles. The label takes the tab bar's text color list, so
         * selected and unselected tabs keep the bar's color states.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.tab_order, null);
            TextView textView = (TextView) v.findViewById(R.id.tab_txt);
            DragPointView view = (DragPointView) v.findViewById(R.id.tab_num);

            textView.setText(titles[position]);
            textView.setTextColor(tabLayout.getTabTextColors());
            return v;
        }

    }

}
