package com.evlalin.user.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The count badge of a tab.
 */
public class DragPointView extends TextView {

    public DragPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
