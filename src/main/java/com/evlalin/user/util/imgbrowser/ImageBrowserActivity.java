/*
 * Full-screen image viewer that reads a list of image references, a start position and a source
 * type from the launching Intent. It hands them to ImageBrowserAdapter inside a ScrollViewPager
 * and keeps a "current/total" counter in step with the pager. setListener attaches the photo tap
 * listener only when processLogic has already built the adapter. Tapping the container or any
 * photo closes the screen with a zoom exit animation.
 */
package com.evlalin.user.util.imgbrowser;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlalin.user.R;
import com.evlalin.user.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    //图片列表
    public static final String KEY_ALBUMS = "albums";
    //图片位置
    public static final String KEY_POSITION = "position";
    /**
     * Its value reaches the adapter as the type string, which acts only on "local" or "network".
     */
    public static final String KEY_SOURCE = "source";

    private LinearLayout mContainer;
    private ScrollViewPager mSvpPager;
    private ImageBrowserAdapter mAdapter;
    private List<String> mProfile = new ArrayList<>();

    private TextView mPtvPage;
    private int mPosition;
    private int mTotal;
    /**
     * Replaced in processLogic by the Intent extra.
     */
    String mSource = "local";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_imagebrowser);
        mContainer = (LinearLayout)findViewById(R.id.imagebrowser_container);
        mSvpPager = (ScrollViewPager)findViewById(R.id.imagebrowser_svp_pager);
        mPtvPage = (TextView)findViewById(R.id.imagebrowser_index);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mPosition = getIntent().getIntExtra(KEY_POSITION, 0);
        mProfile = getIntent().getStringArrayListExtra(KEY_ALBUMS);
        mSource = getIntent().getStringExtra(KEY_SOURCE);

        mTotal = mProfile.size();
        // A position past the end of the list is pulled back to the last index.
        if (mPosition>mTotal){
            mPosition = mTotal -1;
        }
        // With an empty list no adapter is created and the counter text is left unset.
        if (mTotal>0) {
            // Adding a multiple of mTotal moves the pager far from page 0 of the adapter's virtual
            // pages, so the user can also swipe backwards, and position % mTotal stays the same: 3
            // images at position 1 gives 3001, and 3001 % 3 = 1 shows "2/3".
            mPosition = mPosition + mTotal * 1000;
            mPtvPage.setText(((mPosition % mTotal) + 1) + "/" + mTotal);
            mAdapter = new ImageBrowserAdapter(this,mProfile,mSource);
            mSvpPager.setAdapter(mAdapter);
            mSvpPager.setCurrentItem(mPosition);
        }
    }

    @Override
    protected void setListener() {
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Every page change rewrites the counter through onPageSelected.
        mSvpPager.setOnPageChangeListener(this);
        if (mAdapter != null) {
            mAdapter.setOnPhotoClickListener(new ImageBrowserAdapter.OnPhotoClickListener() {
                @Override
                public void onClick(View view, float x, float y) {
                    onBackPressed();
                }
            });
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The pager reports the large virtual index, and the modulo maps it back to the list.
        mPosition = position;
        mPtvPage.setText(((mPosition % mTotal) + 1) + "/" + mTotal);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onBackPressed() {
        finish();
        // Applied after finish: no enter animation, and zoom_exit for the closing screen.
        overridePendingTransition(0,R.anim.zoom_exit);
    }
}
