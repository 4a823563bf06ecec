/*
 * Wraps NumberPicker so it can be refilled with a new list of labels, and so listeners receive
 * this subclass as the picker.
 */
package com.evlalin.user.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A picker over a list of texts; values run from 0 to the list size - 1.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshByNewDisplayedValues(String[] display) {
        // The old labels are cleared before the range changes, so the old array is never paired
        // with the new bounds.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list gives the range 0 to 0 with no labels.
        setMaxValue(Math.max(display.length - 1, 0));
        setDisplayedValues(display.length > 0 ? display : null);
        setValue(0);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The inner picker argument is dropped and this instance is passed instead.
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
