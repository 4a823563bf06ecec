/*
 * Hosts the accepted-order lists as three swipeable tabs, one fragment per tab, labelled from
 * titles in the same order. processLogic creates the fragments, attaches MyAdapter to the
 * ViewPager and links the TabLayout to it. It then replaces each tab with a custom view and
 * selects the tab named by the KEY_INDEX extra.
 */
package com.evlalin.user.personal.oaccept;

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

//接取订单
public class OrderAcceptActivity extends BaseActivity {
    /**
     * Intent extra choosing the tab to open; it defaults to 0 and must be 0, 1 or 2, since
     * getTabAt returns null for any other index and select would then fail.
     */
    public static final String KEY_INDEX = "index";

    private List<Fragment> mList = new ArrayList<>();
    /**
     * Tab labels; index i names the fragment at index i of mList, so both lists must keep the same
     * order.
     */
    private String[] titles = {"待审核", "待确认",  "已完成"};

    private MyAdapter adapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private TextView order_title;
    private LinearLayout order_back;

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
        order_title.setText("接取订单");
        mList.add(new AReviewFragment());
        mList.add(new ASureFragment());
        mList.add(new AFinishFragment());
        adapter = new MyAdapter(getSupportFragmentManager(), OrderAcceptActivity.this);
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom tab views have to
        // be set after this call, not before.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

        int index = getIntent().getIntExtra(KEY_INDEX,0);
        tabLayout.getTabAt(index).select();
    }

    @Override
    protected void setListener() {
        order_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            // Returns the prebuilt fragments, so the pager shows the same instances that
            // processLogic added to mList.
            return mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        public View getTabView(int position) {
            // Inflated without a parent, because setCustomView attaches it to the tab. Reusing the
            // TabLayout's colour state list makes the label follow the tab's selected and
            // unselected colours.
            View v = LayoutInflater.from(context).inflate(R.layout.tab_order, null);
            TextView textView = (TextView) v.findViewById(R.id.tab_txt);
            DragPointView view = (DragPointView) v.findViewById(R.id.tab_num);
            textView.setText(titles[position]);
            textView.setTextColor(tabLayout.getTabTextColors());
            return v;
        }
    }
}
