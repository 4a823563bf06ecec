/*
 * Shows the clear icon as the right compound drawable and toggles it from a text watcher on every
 * edit. onTouchEvent treats a finger lift over that icon's area as a clear request.
 */
package com.evlalin.user.message.group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An input with a clear icon at its right end while it holds text; tapping the icon empties it.
 */
public class ClearWriteEditText extends EditText {

    private Drawable mClear;

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        // setCompoundDrawables draws only with bounds set, so the icon is sized to the text: 42px
        // text gives a 42×42 icon.
        mClear.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the new length on every change, so the icon disappears as soon as the
                // text is emptied, including by the tap below.
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Index 2 is the right drawable; the left, top and bottom ones are kept as they are.
        setCompoundDrawables(d[0], d[1], visible ? mClear : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A hit needs a finger lift, a visible icon, and x past width minus right padding minus
        // icon width: with width 600, padding 20 and icon 42, that means x > 538.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - mClear.getBounds().width()) {
            setText("");
            // Returning true consumes the lift, so the EditText does not also handle it as a
            // normal touch.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
