/*
 * Keeps one page per tab in mFragments, indexed in step with TAB_IDS and mTabs, and keeps mIndex
 * as the tab on screen. setSelect is the one path for every switch, whether from the launch
 * intent, a new intent or a tab click. It hides every page already made, adds or shows the chosen
 * one under the tag main_tab_ plus its index, and recolours the tab labels. After recreation,
 * processLogic finds the existing pages again by those tags, so none is added twice.
 */
package com.evlalin.user.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.contact.ContactAllFragment;
import com.evlalin.user.discover.DiscoverFragment;
import com.evlalin.user.message.MessageFragment;
import com.evlalin.user.nearby.NearbyFragment;
import com.evlalin.user.personal.PersonalFragment;

/**
 * The tab screen: nearby, discover, message, contact and personal. The int extra "index" picks
 * the tab, also of a later intent that brings this one screen (singleTask) back to the front; each
 * page is added on its first selection and then shown or hidden.
 */
public class MainActivity extends BaseActivity {
    private static final int[] TAB_IDS = {R.id.main_tab_nearby, R.id.main_tab_discover,
            R.id.main_tab_message, R.id.main_tab_contact, R.id.main_tab_personal};

    private Fragment[] mFragments = new Fragment[TAB_IDS.length];
    private TextView[] mTabs = new TextView[TAB_IDS.length];
    /**
     * -1 means no tab has been selected yet, so the first setSelect always goes ahead, even for
     * index 0.
     */
    private int mIndex = -1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_IDS.length; i++) {
            mTabs[i] = getViewById(TAB_IDS[i]);
        }
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            for (int i = 0; i < TAB_IDS.length; i++) {
                // The fragment manager restores its pages itself; without this lookup mFragments
                // would stay null and setSelect would add a second copy of a restored page.
                mFragments[i] = getSupportFragmentManager().findFragmentByTag("main_tab_" + i);
            }
        }
        // With no extra, this opens tab 0, the nearby page.
        setSelect(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, so later reads see this intent's extras.
        setIntent(intent);
        setSelect(intent.getIntExtra("index", 0));
    }

    @Override
    protected void setListener() {
        for (TextView tab : mTabs) {
            // The activity itself is the listener, so onClick below handles every tab.
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            // Example: a click on the message tab's view matches TAB_IDS[2], so setSelect(2) runs.
            if (v.getId() == TAB_IDS[i]) {
                setSelect(i);
            }
        }
    }

    /** The page of a tab, made on its first selection. */
    private Fragment newFragment(int index) {
        switch (index) {
            case 0:
                return new NearbyFragment();
            case 1:
                return new DiscoverFragment();
            case 2:
                return new MessageFragment();
            case 3:
                return new ContactAllFragment();
            // Any index other than 0 to 3 gives the personal page; setSelect only ever passes 4
            // here.
            default:
                return new PersonalFragment();
        }
    }

    public void setSelect(int index) {
        // Ignores out-of-range indexes and the tab already shown, so a repeated click builds no
        // transaction.
        if (index < 0 || index >= TAB_IDS.length || index == mIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (mFragments[index] == null) {
            mFragments[index] = newFragment(index);
            // The tag ties the page to its index so it can be found again after recreation.
            transaction.add(R.id.main_container, mFragments[index], "main_tab_" + index);
        } else {
            transaction.show(mFragments[index]);
        }
        // Allows the commit even after state has been saved, for example from onNewIntent; the
        // change may then be lost if the activity is restored from saved state.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_color : R.color.gray87));
        }
        mIndex = index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment receives every result whatever its request code, so each one
        // must check the code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
