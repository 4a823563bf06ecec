/*
 * A ViewPager built from layout attributes, with no behaviour added to the platform class.
 */
package com.evlalin.user.util.imgbrowser;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the image browser.
 */
public class ScrollViewPager extends ViewPager {

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
